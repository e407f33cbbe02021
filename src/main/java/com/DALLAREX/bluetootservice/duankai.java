/*
 * Records where a device was lost: on start it requests location fixes, and the first non-null fix
 * stops the client and asks for a reverse geocode of that point. A successful lookup stores column
 * 1 of the device's StudentDB row, the address, the current time and the coordinates in GpsDB,
 * then returns to DeviceScanActivity. The "aaa" preferences give the device address under "dkdz",
 * and onCreate clears "ZX" there.
 */
package com.DALLAREX.bluetootservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.DALLAREX.bluetoothapp.DeviceScanActivity;
import com.DALLAREX.bluetoothapp.R;
import com.DALLAREX.excep.CatchExcep;
import com.DALLAREX.mysqlite.GpsDB;
import com.DALLAREX.mysqlite.StudentDB;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class duankai extends Activity implements OnGetGeoCoderResultListener {
/**
 * Static, assigned in onCreate and read by the reverse-geocode callback.
 */
static SharedPreferences sp ;
	
	public String mDeviceAddress;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Last fix, set by the listener before the geocode request and saved as "lat,lon", such as
	 * "12.5,34.25".
	 */
	Double lat;
	Double lon;
	GeoCoder mSearch = null; 	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duankai);
		
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for bd09ll coordinates every 1000 ms until the listener stops the client after the
		// first fix, or onDestroy stops it.
		option.setCoorType("bd09ll");
		// Fixes keep coming every 1000 ms until the listener stops the client.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		CatchExcep MyExcep = new CatchExcep();
		MyExcep.init();
		MyExcep.addActivity(this);
		sp = this.getSharedPreferences("aaa", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// Clearing "ZX" here lets E_Test's camera button open its screen again.
		ed.putString("ZX", "");
		ed.commit();
		
		Button but = (Button)findViewById(R.id.qr_but); 
		
		but.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		
		mSearch = GeoCoder.newInstance();  
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		mSearch.destroy();
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		 
		 
		 // A failed or empty lookup returns silently; the client is already stopped, so nothing is
		 // recorded for this screen.
		 if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {		  	      
			 		return;
		 	}
		 else{
			
			 Date date = new Date();
			 // Looks up the device stored under "dkdz"; column 1 of its row is saved with a
			 // yyyy-MM-dd HH:mm:ss time stamp.
			 Cursor c = StudentDB.queryStudent(this, sp.getString("dkdz", ""));
			 c.moveToNext();
			 SimpleDateFormat timeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 try{
					GpsDB.addstu(this, c.getString(1), result.getAddress(), timeFormat.format(date), lat+","+lon);
					// On success the screen hands over to DeviceScanActivity and closes; on
					// failure it stays open. The cursor is closed in both cases.
					Toast.makeText(duankai.this, "Loss of address has been recorded", 1000).show();
					
						Intent intent = new Intent(duankai.this,DeviceScanActivity.class);
						startActivity(intent);
						finish();
				}catch(Exception e){
					Toast.makeText(duankai.this, "Loss of address could not be recorded", 1000).show();
				}
			 c.close();
		 }
		
	}
	
	public class MyLocationListenner implements BDLocationListener {


		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix only shows a toast; the client keeps running, so the next fix is tried.
			if (location == null)
			{     					
				Toast.makeText(duankai.this, "Are records lost the address", 1000).show();		
			}
			else
			{			
				// Stopping at the first fix means one reverse geocode per screen.
				mLocClient.stop();
				lat = location.getLatitude();
				lon = location.getLongitude();
				LatLng ptCenter = new LatLng(lat,lon);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			}

		}
		@Override
		public void onReceivePoi(BDLocation arg0) {
		}
	}
}
