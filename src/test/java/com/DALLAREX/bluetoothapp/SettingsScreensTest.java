/*
 * Tests the tag settings screens Set_name and SetAll against the StudentDB row that env saves for
 * MAC, reading columns back through col. A pref, setname or setall, holding the MAC tells each
 * screen which row to edit. SetAll's sound choices go into column 3, and a slot-4 recording's file
 * name goes into prefs too.
 */
package com.DALLAREX.bluetoothapp;

import static com.DALLAREX.bluetoothapp.CameraScreensTest.MAC;
import static com.DALLAREX.bluetoothapp.CameraScreensTest.env;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.DALLAREX.mysqlite.StudentDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	static String col(int i) {
		// Reads the row env saved. Without that row the cursor is empty and getString throws.
		Cursor c = StudentDB.queryStudent(RuntimeEnvironment.getApplication(), MAC);
		c.moveToNext();
		return c.getString(i);
	}

	@Test
	public void rename() throws Exception {
		env(null, "setname", MAC);
		Set_name a = Robolectric.setupActivity(Set_name.class);
		a.findViewById(R.id.tp_but).performClick();
		// An empty name is refused with a toast, and the screen stays open.
		assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.editText1)).setText("Bag");
		a.findViewById(R.id.tp_but).performClick();
		// Column 1 holds the name.
		assertEquals("Bag", col(1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void tagSettings() throws Exception {
		// The recordings folder now holds rec1.amr, the one entry slot 4's picker lists.
		new File(env(new File("/storage/sdcard0/Myrecord"), "setall", MAC), "rec1.amr").createNewFile();
		SetAll a = Robolectric.setupActivity(SetAll.class);
		assertTrue(((RadioButton) a.findViewById(R.id.radio0)).isChecked()); // row's connect1.mp3
		a.findViewById(R.id.wiperSwitch3).performClick(); // shown on, so a tap turns it off
		// Turned off, the switch is stored as "f" in column 6.
		assertEquals("f", col(6));
		a.findViewById(R.id.radi42).performClick();
		// radi42 stores far under juli in SetAll's prefs.
		assertEquals("far", a.sp.getString("juli", ""));

		a.findViewById(R.id.button1).performClick(); // slot 4 picker: the recordings
		ViewGroup rows = a.findViewById(R.id.yy_lin);
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.lin).performClick();
		// Choosing a recording hides the picker.
		assertEquals(View.GONE, a.findViewById(R.id.yy_rel).getVisibility());
		a.findViewById(R.id.radio3).performClick();
		// Slot 4 stores the key connect4 in column 3, and the file name under that key in prefs.
		assertEquals("connect4", col(3));
		assertEquals("rec1.amr", a.sp.getString("connect4", ""));
	}

	@Test
	public void soundNamesFromAssetsOrRecordings() throws Exception {
		env(null, "setall", MAC, "connect4", "rec1.amr");
		// The row already points at slot 4, so SetAll opens with that slot checked and labelled
		// with the recording's name.
		StudentDB.editstuconnect(RuntimeEnvironment.getApplication(), MAC, "connect4");
		SetAll a = Robolectric.setupActivity(SetAll.class);
		RadioButton slot = a.findViewById(R.id.radio3);
		assertTrue(slot.isChecked());
		assertEquals("rec1.amr", slot.getText().toString());
		a.findViewById(R.id.radio4).performClick(); // slot 5 holds no recording: refused
		assertEquals("NULL", ShadowToast.getTextOfLatestToast());
		// The refusal leaves column 3 unchanged.
		assertEquals("connect4", col(3));
		a.findViewById(R.id.radio1).performClick();
		// Asset slots store the file name with .mp3, unlike slot 4's key.
		assertEquals("connect2.mp3", col(3));
		assertFalse(slot.isChecked());
	}
}
