/*
 * Hub screen for three tag slots. A slot is an index into the parallel arrays SLOTS, NUMS,
 * SERVICES and SCREENS, its blu lives in a static field, and its state lives in the "aaa" prefs:
 * Address, Name and the slot's lj flag, which is "t" once connected. The list shows the StudentDB
 * rows first and then tags found by the scan. onItemClick fills a free slot by saving the tag,
 * creating a blu, registering its receiver and binding the slot's service. The static hub lets dk
 * and lj, which are called from outside, refresh the list on screen.
 */
package com.DALLAREX.bluetoothapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.DALLAREX.bluetootservice.A_BluetoothLeService;
import com.DALLAREX.bluetootservice.A_Test;
import com.DALLAREX.bluetootservice.B_BluetoothLeService;
import com.DALLAREX.bluetootservice.B_Test;
import com.DALLAREX.bluetootservice.E_BluetoothLeService;
import com.DALLAREX.bluetootservice.E_Test;
import com.DALLAREX.bluetootservice.blu;
import com.DALLAREX.bluetootservice.duankai;
import com.DALLAREX.mysqlite.StudentDB;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The older app's start: lists the saved tags and the ones a scan finds, and puts a chosen tag in
 * a free slot (A, B or E), each slot with its own blu, service and device screen. A slot is taken
 * while its Address pref in "aaa" is set (Address1 for A, Address2 for B, Address5 for E).
 */
public class DeviceScanActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * One blu per slot, index 0 to 2 through getBlu and setBlu; they are static so that the static
	 * dk and end can reach them.
	 */
	public static blu a_blu, b_blu, e_blu;
	/** Shared by all slots: the vibration toggled by tag button 3. */
	public static Vibrator vibrator;
	public static boolean vib = false;
	/** The camera held for the flashlight; boo_sg is true while none is held. */
	public static Camera camera;
	public static boolean boo_sg = true;

	/**
	 * Parallel arrays: index 1 means slot B, pref suffix 2, B_BluetoothLeService and B_Test. Keep
	 * them the same length and order.
	 */
	static final String[] SLOTS = { "A", "B", "E" };
	static final String[] NUMS = { "1", "2", "5" };
	static final Class<?>[] SERVICES = { A_BluetoothLeService.class, B_BluetoothLeService.class, E_BluetoothLeService.class };
	static final Class<?>[] SCREENS = { A_Test.class, B_Test.class, E_Test.class };

	/** The hub on screen, for dk and lj. */
	static DeviceScanActivity hub;

	SharedPreferences sp;
	BluetoothAdapter adapter;
	Button scan_but;
	boolean scanning = false;
	/**
	 * Created on the main thread, so the stopScan timeout also runs there.
	 */
	Handler handler = new Handler();
	/**
	 * Kept parallel to the list: row p shows rows[p] for the tag addrs[p] named names[p], and rows
	 * backs listAdapter.
	 */
	final List<String> addrs = new ArrayList<String>(), names = new ArrayList<String>(), rows = new ArrayList<String>();
	/** Tags found by the scan, address to name. */
	final LinkedHashMap<String, String> found = new LinkedHashMap<String, String>();
	ArrayAdapter<String> listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicescan);
		SysApplication.getInstance().addActivity(this);
		// The newest instance becomes hub; onDestroy clears the slots only while it is still the
		// hub.
		hub = this;
		sp = getSharedPreferences("aaa", Context.MODE_PRIVATE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// adapter stays null on a device without Bluetooth, and scan checks for that before any
		// use.
		adapter = manager == null ? null : manager.getAdapter();
		// A slot left over from an ended process has no blu any more: it is free.
		for (int i = 0; i < SLOTS.length; i++) {
			if (getBlu(i) == null) {
				free(i);
			}
		}
		// rows is handed over as the list object itself, so refresh edits it in place and then
		// only notifies the adapter.
		listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);
		scan_but = (Button) findViewById(R.id.scan_but);
		scan_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles: a running scan is stopped, otherwise scan tries to start one after its
				// checks.
				scan(!scanning);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list on every return, so slot states that changed while another screen was
		// in front show up.
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Stops a running scan and removes its pending timeout, so neither outlives the screen.
		scan(false);
		// The slots' links are bound to this screen: they end with it.
		if (hub == this) {
			for (int i = 0; i < SLOTS.length; i++) {
				if (getBlu(i) != null) {
					// end runs before setBlu(i, null), because end needs the blu to call del on
					// it.
					end(getBlu(i));
					setBlu(i, null);
					free(i);
				}
			}
			hub = null;
		}
		super.onDestroy();
	}

	/** A blu ends once: it has already del()ed itself (connection null) after a drop, switch off or timeout. */
	static void end(blu b) {
		// Accepts null, so callers can pass an empty slot's blu without a check.
		if (b != null && b.mServiceConnection != null) {
			b.del();
		}
	}

	static blu getBlu(int i) {
		// Any index other than 0 or 1 gives e_blu, so callers keep i within 0 to 2.
		return i == 0 ? a_blu : i == 1 ? b_blu : e_blu;
	}

	static void setBlu(int i, blu b) {
		if (i == 0) {
			a_blu = b;
		} else if (i == 1) {
			b_blu = b;
		} else {
			e_blu = b;
		}
	}

	void free(int i) {
		// Stores empty strings rather than removing the keys: slotOf("") finds a free slot by
		// matching the empty address.
		take(i, "", "");
	}

	/** Puts a tag in slot i, not yet connected; empty address and name free the slot. */
	void take(int i, String address, String name) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("Address" + NUMS[i], address);
		ed.putString("Name" + NUMS[i], name);
		// Every take resets the lj flag to "f", so a slot that was just filled or freed never
		// shows as connected.
		ed.putString(SLOTS[i] + "lj", "f");
		ed.commit();
	}

	/** The slot (0 A, 1 B, 2 E) holding this address, or -1. */
	int slotOf(String address) {
		// The first match wins. With address "" this returns the lowest free slot: with A and E
		// free it returns 0.
		for (int i = 0; i < SLOTS.length; i++) {
			if (address.equals(sp.getString("Address" + NUMS[i], ""))) {
				return i;
			}
		}
		return -1;
	}

	/** Rebuilds the rows: saved tags first, then new ones from the scan, each with its state. */
	void refresh() {
		addrs.clear();
		names.clear();
		rows.clear();
		// Column 0 is read as the address and column 1 as the name.
		Cursor c = StudentDB.queryStudentAll(this);
		while (c.moveToNext()) {
			addRow(c.getString(0), c.getString(1), R.string.hub_saved);
		}
		c.close();
		// found is a LinkedHashMap, so new tags appear in the order they were found; an address
		// already listed as saved is skipped, so each address shows once.
		for (String a : found.keySet()) {
			if (!addrs.contains(a)) {
				addRow(a, found.get(a), R.string.hub_new);
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	void addRow(String address, String name, int state) {
		// Slot membership overrides the given state: lj "t" shows connected, and any other value
		// shows connecting.
		int i = slotOf(address);
		if (i >= 0) {
			state = sp.getString(SLOTS[i] + "lj", "").equals("t") ? R.string.hub_connected : R.string.hub_connecting;
		}
		addrs.add(address);
		names.add(name);
		// The row reads: name, two spaces, address, a line break, then the state label.
		rows.add(name + "  " + address + "\n" + getString(state));
	}

	/**
	 * start may equal the current state; then neither branch below runs, and only the flag and
	 * button text are set again.
	 */
	void scan(boolean start) {
		// With no adapter, or with Bluetooth off, nothing starts and scanning keeps its old value.
		if (start && adapter == null) {
			Toast.makeText(this, R.string.hub_no_bluetooth, Toast.LENGTH_SHORT).show();
			return;
		}
		if (start && !adapter.isEnabled()) {
			// Only asks the user to turn Bluetooth on; no scan starts, and pressing scan again
			// after that starts one.
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
			return;
		}
		if (start && !scanning) {
			// A scan stops by itself after 10 s.
			handler.postDelayed(stopScan, 10000);
			// startLeScan and stopLeScan get the same scanCallback object, which is how the stop
			// finds this scan.
			adapter.startLeScan(scanCallback);
		} else if (!start && scanning) {
			// Drops the pending timeout, so it cannot fire after a manual stop.
			handler.removeCallbacks(stopScan);
			adapter.stopLeScan(scanCallback);
		}
		// Set last, so the checks above compare against the previous state.
		scanning = start;
		scan_but.setText(start ? R.string.hub_stop : R.string.hub_scan);
	}

	final Runnable stopScan = new Runnable() {
		@Override
		public void run() {
			scan(false);
		}
	};

	final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Scan results come in off the main thread; found and the list are only touched on the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String name = device.getName();
					// Each address is added once; later advertisements from it neither rename it
					// nor rebuild the list.
					if (!found.containsKey(device.getAddress())) {
						found.put(device.getAddress(), name == null ? device.getAddress() : name);
						refresh();
					}
				}
			});
		}
	};

	/** A tag in a slot opens its screen; any other is saved when new and put in a free slot. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes addrs and names exactly as the last refresh filled them.
		String address = addrs.get(position), name = names.get(position);
		int i = slotOf(address);
		if (i >= 0) {
			open(i, address, name);
			return;
		}
		// An address of "" matches a free slot; -1 means all three slots are in use.
		i = slotOf("");
		if (i < 0) {
			Toast.makeText(this, R.string.hub_no_slot, Toast.LENGTH_SHORT).show();
			return;
		}
		scan(false);
		Cursor c = StudentDB.queryStudent(this, address);
		// moveToNext is true when a row with this address already exists.
		boolean saved = c.moveToNext();
		c.close();
		// Example: address AA:BB:CC:DD:EE:FF is saved with the file name AABBCCDDEEFF.jpg.
		try {
			if (!saved) {
				// The head picture file of this tag, under A_Test's folder.
				StudentDB.addstu(this, address, name, address.replace(":", "") + ".jpg");
			}
		} catch (Exception e) {
			// A failed insert shows the exception and leaves the slot free, since take has not run
			// yet.
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			return;
		}
		take(i, address, name);
		// Ends the slot's old blu, if there is one, before the new one takes its place.
		end(getBlu(i));
		final blu b = new blu(address, this, SLOTS[i]);
		setBlu(i, b);
		// The receiver is registered on this screen's context.
		registerReceiver(b.mGattUpdateReceiver, b.makeGattUpdateIntentFilter());
		Intent service = new Intent(this, SERVICES[i]);
		// BIND_AUTO_CREATE creates the slot's service if needed, and b.mServiceConnection receives
		// its binder.
		bindService(service, b.mServiceConnection, Context.BIND_AUTO_CREATE);
		// Bound after blu's connection, so blu has its service when this one opens the screen.
		final int slot = i;
		bindService(service, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName cn, IBinder binder) {
				// This connection only waits for the service to come up; unbinding at once leaves
				// blu's own binding to hold it.
				unbindService(this);
				// If the slot got another blu in the meantime, no screen is opened for the old
				// one.
				if (getBlu(slot) == b) {
					open(slot, address, name);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName cn) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Shows the new slot as connecting right away, because take has just set its lj flag to
		// "f".
		refresh();
	}

	/** The three screens read the same extra names. */
	void open(int i, String address, String name) {
		// SCREENS[i] picks A_Test, B_Test or E_Test for slots 0, 1 and 2.
		Intent intent = new Intent(this, SCREENS[i]);
		intent.putExtra(A_Test.EXTRAS_DEVICE_ADDRESS, address);
		intent.putExtra(A_Test.EXTRAS_DEVICE_NAME, name);
		startActivity(intent);
	}

	/**
	 * Slot's tag dropped: its disconnect sound plays when switched on, the slot is free again and
	 * duankai records where it was lost.
	 */
	public static void dk(String slot, String address) {
		DeviceScanActivity h = hub;
		// With no hub on screen, nothing below runs, and the slot stays taken in the prefs.
		if (h == null) {
			return;
		}
		for (int i = 0; i < SLOTS.length; i++) {
			// slot is a letter matched against SLOTS; a letter that is not in SLOTS frees nothing.
			if (SLOTS[i].equals(slot)) {
				// Column 4 is the disconnect sound, column 7 its switch.
				Cursor c = StudentDB.queryStudent(h, address);
				if (c.moveToNext() && c.getString(7).equals("t")) {
					getBlu(i).playNamed(c.getString(4));
				}
				c.close();
				// The slot is freed whether or not a row exists for the address, so it can be
				// filled again.
				h.free(i);
			}
		}
		// duankai reads the lost tag's address from "dkdz".
		h.sp.edit().putString("dkdz", address).commit();
		// commit has finished writing dkdz before duankai starts.
		h.startActivity(new Intent(h, duankai.class));
		h.refresh();
	}

	/** Slot's services found: blu has stored its lj pref as "t", so the row shows it connected. */
	public static void lj(String slot) {
		// With no hub nothing happens here; the next onResume refresh shows the state.
		if (hub != null) {
			hub.refresh();
		}
	}
}
