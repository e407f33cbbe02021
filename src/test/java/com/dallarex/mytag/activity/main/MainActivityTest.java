/*
 * Tests MainActivity, the screen for one tag, against a BluetoothLeService built and bound by
 * SaveListActivityTest.service(). open() saves the tag to RecordManager and to the service before
 * the screen starts, so renames and head changes can be checked in the view, the storage and the
 * service map. The first test drives a shadow GATT link by hand: services, CCCD write, RSSI poll
 * and notifications. It then checks what the screen shows and the bytes it writes. The other tests
 * send the service's local broadcasts directly. Each step idles the main looper because the screen
 * updates from posted work.
 */
package com.dallarex.mytag.activity.main;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.blelibrary.BleUuids;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void freshLocalBroadcasts() {
        LocalBroadcasts.reset();
    }

    /**
     * open() and frame() share this MAC, so data broadcasts built with it match the opened screen.
     */
    private static final String MAC = "11:22:33:44:55:07";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity a;

    private void open(BluetoothLeService service) {
        SwDevice tag = new SwDevice(MAC, "Keys", false, null);
        // The tag is saved and added to the service before the activity is built, so both already
        // hold it when the screen starts.
        new RecordManager().saveDevice(tag);
        service.addDevice(tag);
        Bundle b = new Bundle();
        b.putParcelable("swDevice", tag);
        a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("bundle", b)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String icon(int id) {
        // Maps the drawable back to its resource entry name, for example "ic_sign5", so icons
        // compare by name. This only works for drawables created from a resource.
        return a.getResources().getResourceEntryName(shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    private void broadcast(String action, Intent extras) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                extras.setAction("com.dallarex.mytag.android.bluetooth.action." + action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deviceScreenShowsTheTagAndControlsIt() throws Exception {
        BluetoothLeService service = SaveListActivityTest.service();
        open(service);
        assertEquals("Keys", text(R.id.mTvTitle));
        assertEquals("Disconnected", text(R.id.mTvConnectState));
        BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // While not connected, the click asks the service to connect again. The device's GATT list
        // grows to two, and index 1, the newest, is the link used below.
        a.findViewById(R.id.mImgHead).performClick(); // not connected: the service connects again
        assertEquals("Connecting, please wait", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(dev).getBluetoothGatts().size());

        // The tag: its GATT service (known without running the discovery callback), then the CCCD write.
        BluetoothGatt gatt = shadowOf(dev).getBluetoothGatts().get(1);
        BluetoothGattCallback cb = shadowOf(gatt).getGattCallback();
        BluetoothGattService svc = new BluetoothGattService(BleUuids.SERVICE_UUID, 0);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUuids.NOTIFY_UUID, 16, 0);
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(BleUuids.DESCRIPTOR_UUID, 0);
        notify.addDescriptor(cccd);
        svc.addCharacteristic(notify);
        svc.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.WRITE_UUID, 4, 0));
        shadowOf(gatt).addDiscoverableService(svc);
        // With the callback cleared, discoverServices fills the shadow GATT's service list without
        // firing any callback. The callback is put back right after, so the descriptor write and
        // notifications below reach the app.
        shadowOf(gatt).setGattCallback(null);
        gatt.discoverServices();
        shadowOf(gatt).setGattCallback(cb);
        // A status-0 write on the notify characteristic's CCCD is the event after which the screen
        // must show Connected.
        cb.onDescriptorWrite(gatt, cccd, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Connected", text(R.id.mTvConnectState));

        shadowOf(gatt).setRssi(-72); // read by the 2 s poll
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowLooper.idleMainLooper();
        // Bands are 5 dBm wide below -60: -65..-61 is ic_sign7 and -70..-66 is ic_sign6, so -72
        // falls in -75..-71, which is ic_sign5.
        assertEquals("ic_sign5", icon(R.id.mImgRssi));

        String[] shown = {"80%", "21℃", "45%"};
        int[] views = {R.id.mTvPower, R.id.mTvTemperature, R.id.mTvHumidity};
        for (int i = 0; i < 3; i++) {
            // Each notification is a type byte 7, 8 or 9 for power, temperature and humidity, then
            // the digits of the expected text. For example "21℃" sends {8, 21}.
            notify.setValue(new byte[]{(byte) (7 + i), (byte) Integer.parseInt(shown[i].replaceAll("\\D", ""))});
            cb.onCharacteristicChanged(gatt, notify);
            ShadowLooper.idleMainLooper();
            assertEquals(shown[i], text(views[i]));
        }

        a.findViewById(R.id.mImgHead).performClick(); // connected: the find frame
        // getLatestWrittenBytes holds only the last write, so each frame is checked right after
        // its own action. The switch-off frame below is written only once confirm() has clicked
        // OK.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x05, (byte) 0xAF}, shadowOf(gatt).getLatestWrittenBytes());
        a.findViewById(R.id.mImgCloseDevice).performClick();
        assertEquals("Switch the tag off?", SaveListActivityTest.confirm());
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x07, (byte) 0xB1}, shadowOf(gatt).getLatestWrittenBytes());

        a.findViewById(R.id.mImgModifyName).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.mEtName)).setText("Bag");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bag", text(R.id.mTvTitle));
        // A rename must reach the title, the stored record and the service's copy of the tag.
        assertEquals("Bag", new RecordManager().queryAllDevice().get(0).getDeviceName());
        assertEquals("Bag", service.getSwDeviceMap().get(MAC).getDeviceName());

        a.findViewById(R.id.mImgModifyHead).performClick();
        // The head picker opens with ACTION_PICK. The result is a real 8x8 PNG in the cache dir,
        // so the screen has an image file to load.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = new File(app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The chosen file's path is stored in both places. The head view then shows a bitmap that
        // was not made from a resource, so getCreatedFromResId is -1.
        assertEquals(f.getPath(), new RecordManager().queryAllDevice().get(0).getHeadPath());
        assertEquals(f.getPath(), service.getSwDeviceMap().get(MAC).getHeadPath());
        assertEquals(-1, shadowOf(((ImageView) a.findViewById(R.id.mImgHead)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rssiBandsAndDataFrames() {
        open(SaveListActivityTest.service());
        // 5 dBm bands: -60 and up ic_sign8 ... below -95 ic_sign0; the value just under each band's top edge, then the edge
        for (int k = 0; k < 8; k++) {
            for (int d = 1; d >= 0; d--) { // neighbours differ, so a missed band shows
                // For k = 2: r = -71 (d = 1) expects ic_sign5 and r = -70 (d = 0) expects
                // ic_sign6, so each band's top edge belongs to the higher icon.
                int r = -60 - 5 * k - d;
                broadcast("action_read_rssi_device", new Intent().putExtra("rssi", r));
                assertEquals("rssi " + r, "ic_sign" + (8 - k - d), icon(R.id.mImgRssi));
            }
        }
        // type byte, value byte -> shown text; power outside 0..100 shows 50%
        Object[][] frames = {{0x07, 100, R.id.mTvPower, "100%"}, {0x07, 101, R.id.mTvPower, "50%"},
                {0x07, 0x96, R.id.mTvPower, "50%"}, {0x08, 0xFB, R.id.mTvTemperature, "-5℃"},
                {0x09, 0, R.id.mTvHumidity, "0%"}, {0x0A, 33, R.id.mTvHumidity, "0%"}};
        // The value byte is signed. 0x96 is -106, outside 0..100, so power shows 50%, as it does
        // for 101. 0xFB is -5 and shows "-5℃". Type 0x0A does not change humidity, which keeps the
        // "0%" of the frame before it.
        for (Object[] f : frames) {
            frame(MAC, (int) f[0], (int) f[1]);
            assertEquals(f[3], text((int) f[2]));
        }
    }

    /**
     * Sends a data broadcast as if from the tag with this MAC. Name and connected flag are fixed,
     * so only the MAC decides which screen takes the reading.
     */
    private void frame(String mac, int type, int value) {
        broadcast("action_read_data_device", new Intent().putExtra("data", new byte[]{(byte) type, (byte) value})
                .putExtra("swDevice", new SwDevice(mac, "Tag", true, null)));
    }

    /** Two tags connected: the screen shows only its own tag's readings. */
    @Test
    public void dataFramesOfAnotherTagAreNotShown() {
        open(SaveListActivityTest.service());
        frame(MAC, 0x07, 80);
        // Another tag's 30% must not overwrite the opened tag's 80%.
        frame("11:22:33:44:55:08", 0x07, 30);
        assertEquals("80%", text(R.id.mTvPower));
    }
}
