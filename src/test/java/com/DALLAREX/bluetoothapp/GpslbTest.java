/*
 * Tests Tab, which shows one row per GpsDB record and has an edit mode toggled by button1. In view
 * mode a row tap checks nothing. In edit mode the tap checks the row's radio button. The delete
 * text asks for confirmation before removing the checked records from the database and the list.
 * In these dialogs the negative button is the one that confirms.
 */
package com.DALLAREX.bluetoothapp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.DALLAREX.mysqlite.GpsDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GpslbTest {
	@Test
	public void lossRecords() {
		Context app = RuntimeEnvironment.getApplication();
		GpsDB.addstu(app, "Keys", "Road 1", "2024-01-01 10:00:00", "22.5,113.9");
		GpsDB.addstu(app, "Bag", "Road 2", "2024-01-02 10:00:00", "22.6,114.0");
		Tab a = Robolectric.setupActivity(Tab.class);
		ViewGroup list = a.findViewById(R.id.lin);
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		row.findViewById(R.id.lin0).performClick(); // view mode: a tap checks nothing
		assertFalse(((RadioButton) row.findViewById(R.id.radioButton)).isChecked());

		Button edit = a.findViewById(R.id.button1);
		edit.performClick();
		// In edit mode button1 shows the accomplish text.
		assertEquals(a.getString(R.string.accomplish), edit.getText().toString());
		row.findViewById(R.id.lin0).performClick();
		assertTrue(((RadioButton) row.findViewById(R.id.radioButton)).isChecked());
		a.text.performClick(); // the delete text
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs any work the delete posted before the database is read.
		ShadowLooper.idleMainLooper();
		Cursor c = GpsDB.queryStudentAll(app);
		assertTrue(c.moveToNext());
		// Column 1 holds the name. Only the unchecked Bag record is left.
		assertEquals("Bag", c.getString(1));
		assertFalse(c.moveToNext());
		// The deleted row is gone from the view as well.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.lin)).getChildCount());
	}

	/** After a delete the list is in view mode: one Edit tap shows the check buttons. */
	@Test
	public void editAfterDelete() {
		GpsDB.addstu(RuntimeEnvironment.getApplication(), "Keys", "Road 1", "2024-01-01 10:00:00", "22.5,113.9");
		Tab a = Robolectric.setupActivity(Tab.class);
		a.findViewById(R.id.button1).performClick();
		a.text.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.button1).performClick();
		// Edit mode shows each row's radio button.
		assertEquals(View.VISIBLE, ((ViewGroup) a.findViewById(R.id.lin)).getChildAt(0).findViewById(R.id.radioButton).getVisibility());
	}
}
