/*
 * Tests SaveListActivity, the list of saved tags. It also holds two helpers the other main-screen
 * tests use: service() builds and binds a BluetoothLeService with Bluetooth on, and confirm()
 * accepts the latest dialog. The test checks one saved tag's row, a connect-state broadcast,
 * delete by long press, and the search button's path through location settings and the permission
 * request to the scan screen. Local broadcasts are reset before each test, so every test starts
 * from the same receivers.
 */
package com.dallarex.mytag.activity.main;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallarex.mytag.R;
import com.dallarex.mytag.beans.SwDevice;
import com.dallarex.mytag.service.BluetoothLeService;
import com.dallarex.mytag.storage.RecordManager;

import com.dallarex.mytag.LocalBroadcasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveListActivityTest {
    @Before
    public void freshLocalBroadcasts() {
        LocalBroadcasts.reset();
    }

    /** The connection service the screens bind, with Bluetooth on and its startup sync done. */
    static BluetoothLeService service() {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is switched on before the service is created, so its startup sees an enabled
        // adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // AsyncTasks started from here on run on the calling thread instead of being queued, so
        // their results are posted before the loopers are idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BluetoothLeService s = Robolectric.buildService(BluetoothLeService.class).create().get();
        // Any bind to BluetoothLeService gets this instance's binder, so the screens and the test
        // share one service and its device map.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), s.onBind(new Intent()));
        ShadowLooper.idleMainLooper();
        // Let the sync's reconnect pass on the service's own thread finish before tags are added.
        for (Looper l : ShadowLooper.getAllLoopers()) if (l.getThread().isAlive()) shadowOf(l).idle();
        return s;
    }

    /** Clicks OK on the latest (support) alert dialog and returns its message. */
    static String confirm() {
        // The cast needs a support AlertDialog. The message is read before OK is clicked, because
        // the click dismisses the dialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work posted by the OK click runs before the caller asserts.
        ShadowLooper.idleMainLooper();
        return msg;
    }

    @Test
    public void savedListShowsRefreshesDeletesAndOpensScan() {
        Application app = RuntimeEnvironment.getApplication();
        String mac = "11:22:33:44:55:01";
        BluetoothLeService service = service();
        // Storage and service each get their own SwDevice with the same MAC, and deleting must
        // clear both.
        new RecordManager().saveDevice(new SwDevice(mac, "Keys", false, null));
        service.addDevice(new SwDevice(mac, "Keys", false, null));
        SaveListActivity a = Robolectric.buildActivity(SaveListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        TextView state = list.getChildAt(0).findViewById(R.id.mTvItemState);
        assertEquals("Keys", ((TextView) list.getChildAt(0).findViewById(R.id.mTvItemName)).getText().toString());
        assertEquals("Disconnected", state.getText().toString());

        // A connect_state broadcast for this MAC with connected set to true must turn the row to
        // "Connected".
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.dallarex.mytag.android.bluetooth.action.action_connect_state")
                        .putExtra("swDevice", new SwDevice(mac, "Keys", true, null)));
        ShadowLooper.idleMainLooper();
        // After the update the row is looked up again through its view holder, rather than reusing
        // the view read earlier.
        state = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mTvItemState);
        assertEquals("Connected", state.getText().toString());

        // A long press asks to delete. OK must remove the tag from RecordManager, the service map
        // and the adapter.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("Delete this tag and its records?", confirm());
        assertTrue(new RecordManager().queryAllDevice().isEmpty());
        assertFalse(service.getSwDeviceMap().containsKey(mac));
        assertEquals(0, list.getAdapter().getItemCount());

        // Search: both location providers off -> asked to turn location on.
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        a.findViewById(R.id.mImgRight).performClick();
        assertEquals("Scanning needs location services. Turn them on?", confirm());
        // Accepting the dialog opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Location on, no permission -> permission asked; granted -> scan screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS alone being on passes the location check. No permission is granted yet, so the click
        // must start a permission request that includes fine location.
        a.findViewById(R.id.mImgRight).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(perms).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(perms);
        // The permissions are granted in the shadow app first. The result callback is then called
        // by hand with request code 1 and every entry granted, after which ScanListActivity must
        // be started.
        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
