// Stand-in for Google Play services' GoogleApiClient: connects when the phone has a location provider (GPS or network) enabled.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * Never called by this stub, while the library calls it when the Play services connection
         * drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) throw new IllegalStateException("must call addApi() to add at least one API");
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable attempt = this::attemptConnect;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    /** On the main thread, calls onConnected, or onConnectionFailed when no location provider is enabled. */
    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        handler.post(attempt);
    }

    /** Drops the connection or a pending attempt. */
    public void disconnect() {
        handler.removeCallbacks(attempt);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    private void attemptConnect() {
        connecting = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // This stub connects only while GPS or network location is enabled, and otherwise fails
        // with API_UNAVAILABLE; the library's client connects to Play services whatever the
        // location settings are.
        if (lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            connected = true;
            for (ConnectionCallbacks callback : callbacks) callback.onConnected(null);
        } else {
            ConnectionResult result = new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
            for (OnConnectionFailedListener listener : failedListeners) listener.onConnectionFailed(result);
        }
    }
}
