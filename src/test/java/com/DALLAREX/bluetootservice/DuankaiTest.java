/*
 * Tests duankai, the screen that records where a lost tag was. env stores the tag's address under
 * "dkdz" before the screen is built. A faked fix at 22.5,113.9 is delivered, and the geocoder
 * returns a chosen address line. On success one GpsDB row (name, road, time, coordinates) is
 * written, a toast is shown and the screen returns to DeviceScanActivity. AsyncTasks run inline,
 * so geocoding finishes within the looper idle.
 */
package com.DALLAREX.bluetootservice;

import static com.DALLAREX.bluetoothapp.CameraScreensTest.MAC;
import static com.DALLAREX.bluetoothapp.CameraScreensTest.env;
import static com.DALLAREX.bluetoothapp.CameraScreensTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.DALLAREX.bluetoothapp.DeviceScanActivity;
import com.DALLAREX.bluetoothapp.R;
import com.DALLAREX.mysqlite.GpsDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DuankaiTest {
	/**
	 * Defaults to MAC; a test may reassign it before calling lose.
	 */
	String lost = MAC;

	/** The hub's dk opens duankai; the phone finds itself at 22.5,113.9, which geocodes to road (none if null). */
	duankai lose(String road) throws Exception {
		env(null, "dkdz", lost);
		// Runs AsyncTask work on the calling thread, so the geocode result is ready without
		// waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		duankai a = Robolectric.setupActivity(duankai.class);
		// The geocoder is a private field of mSearch; its shadow is given the single result to
		// return.
		Field f = a.mSearch.getClass().getDeclaredField("geocoder");
		f.setAccessible(true);
		Address ad = new Address(Locale.CHINA);
		// With a null road, the Address carries no line, which must record nothing.
		if (road != null) ad.setAddressLine(0, road);
		shadowOf((Geocoder) f.get(a.mSearch)).setFromLocation(Collections.singletonList(ad));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(22.5);
		l.setLongitude(113.9);
		// simulateLocation hands the fix to the registered listeners; idling runs what they post.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void lossRecorded() throws Exception {
		duankai a = lose("1 Shennan Road");
		Cursor c = GpsDB.queryStudentAll(a);
		assertTrue(c.moveToNext());
		// Columns 1, 2 and 4 hold name, road and "lat,lng"; a fix at 22.5,113.9 is stored as
		// "22.5,113.9".
		assertEquals("Keys|1 Shennan Road|22.5,113.9", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(4));
		// Column 3 is a timestamp such as 2000-01-01 00:00:00 in yyyy-MM-dd HH:mm:ss form.
		assertTrue(c.getString(3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertFalse(c.moveToNext());
		assertEquals("Loss of address has been recorded", ShadowToast.getTextOfLatestToast());
		next(a, DeviceScanActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedGeocodeRecordsNothing() throws Exception {
		duankai a = lose(null);
		assertEquals(0, GpsDB.queryStudentAll(a).getCount());
		// A failed geocode starts nothing and leaves the screen open.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	/** The lost tag has no stored row: nothing is recorded and the failure is shown. */
	@Test
	public void unknownTagShowsTheFailure() throws Exception {
		// An address with no stored row, so no tag name can be looked up.
		lost = "11:22:33:44:55:00";
		duankai a = lose("1 Shennan Road");
		assertEquals(0, GpsDB.queryStudentAll(a).getCount());
		assertEquals("Loss of address could not be recorded", ShadowToast.getTextOfLatestToast());
	}

	/** Closed before the first fix: the location updates stop with the screen. */
	@Test
	public void closedBeforeTheFixStopsLocating() throws Exception {
		env(null, "dkdz", MAC);
		ActivityController<duankai> c = Robolectric.buildActivity(duankai.class).setup();
		LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
		// Setup registers a location listener; the click on qr_but and then destroy must remove
		// it.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		c.get().findViewById(R.id.qr_but).performClick();
		c.destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
