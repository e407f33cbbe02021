/*
 * Owns at most one BluetoothGatt at a time: connect opens or reuses it, close releases it, and
 * onUnbind calls close. The GATT callback sets the connected and rssi fields from binder threads
 * and turns each event into a broadcast; a connect event also starts service discovery. Once
 * services are discovered, enableLostNoti and LostWriteData find their characteristics in the
 * tag's service, and they do nothing while that service is missing. initialize must run before
 * connect, or connect returns false.
 */
package com.DALLAREX.bluetootservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dallarex.blelibrary.BleUuids;

import java.util.List;
import java.util.UUID;

/**
 * The body shared by A_ to E_BluetoothLeService: one GATT link to one tag. A subclass only names
 * itself as S and keeps the last notification in its own static data_s. Every broadcast ends in
 * the first letter of the subclass name, as blu.makeGattUpdateIntentFilter expects.
 */
public abstract class LeService<S extends LeService<S>> extends Service {
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private String mBluetoothDeviceAddress;
	/**
	 * volatile because the GATT callback writes these on its own thread while connect and getrssi
	 * read them on the caller's thread.
	 */
	private volatile boolean connected = false;
	private volatile int rssi = 0;

	public class LocalBinder extends Binder {
		@SuppressWarnings("unchecked")
		public S getService() {
			// The unchecked cast holds because every subclass passes itself as S.
			return (S) LeService.this;
		}
	}

	/** Stores a notification in the subclass's static data_s. */
	abstract void keep(byte[] data);

	// e.g. "GATT_CONNECTED" from A_BluetoothLeService sends com.example.bluetooth.le.ACTION_GATT_CONNECTED_A
	private void broadcast(String what) {
		// Only the first character is used, so each subclass needs a distinct first letter to get
		// broadcasts of its own.
		sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_" + what + "_"
				+ getClass().getSimpleName().charAt(0)));
	}

	private void notified(byte[] data) {
		// The data is stored before the broadcast, so a receiver that reads data_s sees this value
		// or a newer one.
		keep(data);
		broadcast("DATA_AVAILABLE");
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connected = true;
				broadcast("GATT_CONNECTED");
				// Discovery starts as soon as the link is up, and its result arrives in
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The link object stays open after a drop, so connect with the same address calls
				// gatt.connect instead of opening a new link.
				connected = false;
				broadcast("GATT_DISCONNECTED");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends nothing, so listeners never get services-discovered for it.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast("GATT_SERVICES_DISCOVERED");
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			notified(c.getValue());
		}

		// Android 13 and later deliver the value here instead.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
			notified(value);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int value, int status) {
			// A failed read keeps the previous value.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				rssi = value;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	// The last binding going away ends the link.
	@Override
	public boolean onUnbind(Intent intent) {
		// close releases the link and clears connected; the address is kept, but with
		// mBluetoothGatt null the next connect opens a new link.
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// false on a device without a Bluetooth manager or adapter; connect then always returns
		// false.
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * A new address opens a new link. The same address while linked does nothing (blu asks again on
	 * every connected broadcast); while not linked it reconnects the existing link.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Example: connect with the same address returns true at once while linked, and after a
		// drop it returns the result of gatt.connect.
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			return connected || mBluetoothGatt.connect();
		}
		// A different address, or no link at all, closes any old link first, so only one link
		// exists.
		close();
		// autoConnect is false, so this is a direct attempt; getRemoteDevice throws for an address
		// that is not a valid Bluetooth address.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		// Stored even when connectGatt returned null; that case is reported as false.
		mBluetoothDeviceAddress = address;
		return mBluetoothGatt != null;
	}

	private void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		connected = false;
	}

	/** Returns the last RSSI read (0 before the first) and asks the tag for a new one. */
	public int getrssi() {
		// A local copy, so a close that sets the field to null in between cannot break the check
		// below.
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt != null && connected) {
			// The new value arrives later in onReadRemoteRssi, so this call returns the value read
			// before.
			gatt.readRemoteRssi();
		}
		return rssi;
	}

	private BluetoothGattCharacteristic characteristic(UUID uuid) {
		// null when there is no link, when services are not discovered yet, or when the tag lacks
		// the service.
		BluetoothGattService s = mBluetoothGatt == null ? null : mBluetoothGatt.getService(BleUuids.SERVICE_UUID);
		return s == null ? null : s.getCharacteristic(uuid);
	}

	/** Writes a command frame such as AA 05 AF (find) to the tag. */
	public void LostWriteData(byte[] data) {
		BluetoothGattCharacteristic c = characteristic(BleUuids.WRITE_UUID);
		if (c != null) {
			c.setValue(data);
			mBluetoothGatt.writeCharacteristic(c);
		}
	}

	/** Switches on the tag's notifications (local flag and the tag's CCCD). */
	public void enableLostNoti() {
		BluetoothGattCharacteristic c = characteristic(BleUuids.NOTIFY_UUID);
		if (c == null) {
			return;
		}
		// The local flag only routes notifications to the callback; writing the descriptor tells
		// the tag to send them.
		mBluetoothGatt.setCharacteristicNotification(c, true);
		BluetoothGattDescriptor d = c.getDescriptor(BleUuids.DESCRIPTOR_UUID);
		if (d != null) {
			d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(d);
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		// null before any link exists; the list stays empty until discovery has finished.
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}
}
