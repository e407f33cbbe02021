// Stand-in for Baidu's GeoCoder: reverse geocoding hands on to android.location.Geocoder, with SDKInitializer's context.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GeoCoder {
    private final Geocoder geocoder;
    private final List<Lookup> lookups = new ArrayList<>();
    private OnGetGeoCoderResultListener listener;

    private GeoCoder(Context context) {
        geocoder = new Geocoder(context);
    }

    public static GeoCoder newInstance() {
        return new GeoCoder(SDKInitializer.getContext());
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Looks up the point's address off the main thread; false if the phone has no geocoder. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) throw new IllegalArgumentException("option or location can not be null");
        if (!Geocoder.isPresent()) return false;
        Lookup lookup = new Lookup(this, geocoder, option.location);
        lookups.add(lookup);
        lookup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /** Cancels pending lookups; no result is delivered afterwards. */
    public void destroy() {
        listener = null;
        for (Lookup lookup : lookups) lookup.cancel(false);
        lookups.clear();
    }

    private static final class Lookup extends AsyncTask<Void, Void, ReverseGeoCodeResult> {
        private final GeoCoder owner;
        private final Geocoder geocoder;
        private final LatLng point;

        Lookup(GeoCoder owner, Geocoder geocoder, LatLng point) {
            this.owner = owner;
            this.geocoder = geocoder;
            this.point = point;
        }

        @Override
        protected ReverseGeoCodeResult doInBackground(Void... params) {
            try {
                // The point goes to the platform geocoder with its coordinates unchanged; Baidu's
                // search reads a reverse-geocode point as BD09LL coordinates unless told
                // otherwise.
                List<Address> found = geocoder.getFromLocation(point.latitude, point.longitude, 1);
                StringBuilder text = new StringBuilder();
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                    }
                }
                return text.length() == 0 ? new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null)
                        : new ReverseGeoCodeResult(ERRORNO.NO_ERROR, text.toString());
            } catch (IOException e) {
                return new ReverseGeoCodeResult(ERRORNO.NETWORK_ERROR, null);
            }
        }

        @Override
        protected void onPostExecute(ReverseGeoCodeResult result) {
            owner.lookups.remove(this);
            if (owner.listener != null) owner.listener.onGetReverseGeoCodeResult(result);
        }
    }
}
