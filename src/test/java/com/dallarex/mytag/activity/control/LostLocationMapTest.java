/*
 * Runs GoogleMapActivity and GaoDeMapActivity through the same scenarios, since both take a
 * SwDevice inside a "bundle" extra. A loss at 22.5, 114.1 is saved before a screen opens. The
 * screen then shows it as a marker line and can delete it through a confirm dialog. AsyncTasks run
 * inline and the main looper is idled after each step, so loading and deleting finish before the
 * asserts. markers() reads each screen's map view in its own way, so one expected string serves
 * both screens.
 */
package com.dallarex.mytag.activity.control;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallarex.mytag.R;
import com.dallarex.mytag.beans.LoseDevice;
import com.dallarex.mytag.beans.SwDevice;
import com.dallarex.mytag.service.LoseDeviceServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GoogleMapActivity and GaoDeMapActivity: same extras, same jobs. */
@RunWith(RobolectricTestRunner.class)
public class LostLocationMapTest {
    /**
     * Records are saved and looked up through this instance; findByMac after a screen has run
     * shows what that screen did to the stored loss.
     */
    private final LoseDeviceServiceImpl store = new LoseDeviceServiceImpl();
    @SuppressWarnings("unchecked")
    private final Class<? extends AppCompatActivity>[] screens = new Class[]{GoogleMapActivity.class, GaoDeMapActivity.class};

    @Before
    public void runTasksInline() {
        // Runnable::run makes AsyncTask work run on the calling thread, so a task's result is
        // already posted when the looper is next idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private String storeLoss(String mac) {
        LoseDevice loss = new LoseDevice(mac);
        loss.setLatitude(22.5);
        loss.setLongitude(114.1);
        store.save(loss);
        // The loss time is read back after save() rather than made here, because the marker text
        // must contain exactly the time the store recorded.
        return store.findByMac(mac).getLoseTime();
    }

    private Activity open(Class<? extends AppCompatActivity> screen, SwDevice tag) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("swDevice", tag);
        Activity activity = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", bundle)).setup().get();
        // Idles the main looper so work the screen posted during setup is done before the caller
        // reads its views.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The marker lines the map stand-in shows: a text view (Google) or rows after the status row (AMap). */
    private static String markers(Activity activity) {
        if (activity instanceof GoogleMapActivity) {
            String text = ((TextView) ((AppCompatActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.map).getView()).getText().toString();
            // For GoogleMapActivity only the text after the first "\n* " counts. For example
            // "...\n* Keys - t (…)" gives "Keys - t (…)", and text with no marker gives "".
            return text.contains("\n* ") ? text.substring(text.indexOf("\n* ") + 3) : "";
        }
        // For the other screen, child 0 of mapView holds the rows. Row 0, the status row, is
        // skipped and the rest are joined with no separator, so no markers gives "".
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mapView)).getChildAt(0);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < rows.getChildCount(); i++) text.append(((TextView) rows.getChildAt(i)).getText());
        return text.toString();
    }

    @Test
    public void showsTheLossAndDeletesIt() {
        for (int i = 0; i < screens.length; i++) {
            Class<? extends AppCompatActivity> screen = screens[i];
            // The MAC ends in the screen's index, so each screen gets its own record: …:03:00 for
            // GoogleMapActivity and …:03:01 for GaoDeMapActivity.
            String mac = "AA:00:00:00:03:0" + i;
            String time = storeLoss(mac);
            Activity activity = open(screen, new SwDevice(mac, "Keys", false, null));
            // Coordinates appear with five decimals, so 22.5 shows as 22.50000; the screen name is
            // the failure message.
            assertEquals(screen.getSimpleName(), "Keys - " + time + " (22.50000, 114.10000)", markers(activity));

            // mImgRight asks for confirmation. Its positive button deletes the loss, after which
            // both the store and the marker list must be empty.
            activity.findViewById(R.id.mImgRight).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertNull(store.findByMac(mac));
            assertEquals("", markers(activity));
        }
    }

    @Test
    public void connectedTagsRecordIsClearedFirst() {
        for (int i = 0; i < screens.length; i++) {
            String mac = "AA:00:00:00:04:0" + i;
            // The tag is passed as connected (third argument true), so merely opening the screen
            // must remove the stored loss and show no marker.
            storeLoss(mac);
            Activity activity = open(screens[i], new SwDevice(mac, "Keys", true, null));
            assertNull(store.findByMac(mac));
            assertEquals(screens[i].getSimpleName(), "", markers(activity));
        }
    }

    /** Opened without a device: nothing to show, and resuming or closing the screen does not crash. */
    @Test
    public void screenWithoutDeviceResumesAndCloses() {
        for (Class<? extends AppCompatActivity> screen : screens) {
            Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("bundle", new Bundle())).setup().pause().resume().pause().stop().destroy();
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The Google map shows the own location only once a location permission is granted. */
    @Test
    public void ownLocationOnlyWithLocationPermission() {
        SwDevice tag = new SwDevice("AA:00:00:00:05:00", "Keys", false, null);
        // The first instance opens without location permission and must not show "My location".
        // After coarse location is granted, a second instance must show it; the grant stays in
        // place for the rest of this test.
        assertFalse(((TextView) ((AppCompatActivity) open(GoogleMapActivity.class, tag)).getSupportFragmentManager()
                .findFragmentById(R.id.map).getView()).getText().toString().contains("My location"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(((TextView) ((AppCompatActivity) open(GoogleMapActivity.class, tag)).getSupportFragmentManager()
                .findFragmentById(R.id.map).getView()).getText().toString().contains("My location"));
    }
}
