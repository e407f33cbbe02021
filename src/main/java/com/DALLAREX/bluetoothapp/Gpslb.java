/*
 * Lists stored GPS records from GpsDB, one inflated row per cursor entry, and lets the user delete
 * the rows they select. Each row's first column is kept in xx at the same index as that row's
 * radio button in mRadioButton, and deletion relies on that pairing. The button switches between
 * view mode and edit mode; edit mode shows the radio buttons and the delete text, and lets a row
 * tap toggle its selection. Confirming a deletion removes every checked record and calls onStart
 * to rebuild the list.
 */
package com.DALLAREX.bluetoothapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.DALLAREX.mysqlite.GpsDB;

import java.util.ArrayList;
import java.util.Locale;

public class Gpslb extends Activity implements View.OnClickListener {
	LinearLayout lin;
	TextView text;
	Button but_set;
	/**
	 * True means view mode, where row taps do nothing until the edit button sets it false.
	 */
	Boolean setxz = true;
	/**
	 * Record keys from the cursor's first column, indexed like mRadioButton so that xx[y] is the
	 * key of the y-th row.
	 */
	String[] xx = new String[1024];
	int id = 0;
	Boolean set = false;

	private ArrayList<RadioButton> mRadioButton;
	private ArrayList<LinearLayout> mLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the layout and both lists from the database on every start, so the index
		// pairing restarts at zero and the new layout is in view mode.
		id = 0;
		setxz = true;
		setContentView(R.layout.gpslb);
		mLinearLayout = new ArrayList<LinearLayout>();
		mRadioButton = new ArrayList<RadioButton>();
		lin = (LinearLayout) findViewById(R.id.lin);
		text = (TextView) findViewById(R.id.textView1);
		text.setOnClickListener(this);
		but_set = (Button) findViewById(R.id.button1);
		but_set.setOnClickListener(this);
		Cursor c = GpsDB.queryStudentAll(this);
		while (c.moveToNext()) {
			xx[id++] = c.getString(0);
			lin.addView(setlin(c.getString(1), c.getString(2), c.getString(3)));
		}
		c.close();
	}

	/**
	 * Clears and refills the row container from the database, restarting the key index at zero so
	 * the keys and the new radio buttons line up again.
	 */
	public void sxlin() {
		id = 0;
		mRadioButton = new ArrayList<RadioButton>();
		lin.removeAllViews();
		Cursor c = GpsDB.queryStudentAll(this);
		while (c.moveToNext()) {
			xx[id++] = c.getString(0);
			lin.addView(setlin(c.getString(1), c.getString(2), c.getString(3)));
		}
		c.close();
	}

	public LinearLayout setlin(String name, String site, String time) {
		LinearLayout lin_w = (LinearLayout) LayoutInflater.from(Gpslb.this)
				.inflate(R.layout.gpslbw, null);
		final LinearLayout lino = (LinearLayout) lin_w.findViewById(R.id.lin0);
		mLinearLayout.add(lino);
		TextView text1 = (TextView) lin_w.findViewById(R.id.textView1);
		text1.setText(name);
		TextView text2 = (TextView) lin_w.findViewById(R.id.textView2);
		text2.setText(time);
		TextView text3 = (TextView) lin_w.findViewById(R.id.textView3);
		// The site text is shown only when the device language is Chinese; otherwise the field is
		// left blank.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			text3.setText(site);
		} else {
			text3.setText("");
		}
		final RadioButton radioButton = (RadioButton) lin_w
				.findViewById(R.id.radioButton);
		mRadioButton.add(radioButton);

		radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (radioButton.isChecked()) {
					radioButton.setChecked(false);
				}
			}
		});
		lino.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Selection toggles only in edit mode, so tapping a row in view mode leaves its
				// radio button unchanged.
				if (!setxz) {
					if (radioButton.isChecked()) {
						radioButton.setChecked(false);
					} else {
						radioButton.setChecked(true);
					}
				}
			}
		});
		return lin_w;
	}

	@Override
	public void onClick(View v) {
		if (v == but_set) {
			// Entering edit mode reveals the delete text and each row's radio button; the else
			// branch hides them again and restores white backgrounds.
			if (setxz) {
				text.setVisibility(View.VISIBLE);
				setxz = false;
				but_set.setText(R.string.accomplish);
				for (int i = 0; i < mRadioButton.size(); i++) {
					mRadioButton.get(i).setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < mLinearLayout.size(); i++) {
					mLinearLayout.get(i).setBackgroundResource(R.drawable.lin_but);
				}
			} else {
				text.setVisibility(View.GONE);
				setxz = true;
				but_set.setText(R.string.Edit);
				for (int i = 0; i < mRadioButton.size(); i++) {
					mRadioButton.get(i).setVisibility(View.GONE);
				}
				for (int i = 0; i < mLinearLayout.size(); i++) {
					mLinearLayout.get(i).setBackgroundColor(Color.WHITE);
				}
			}
		}
		if (v == text) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Gpslb.this);
			builder.setTitle(R.string.Whether_you_want_to_delete_the_selected_record);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index y maps each checked button to its key xx[y], so if the rows at
							// positions 0 and 2 are checked, keys xx[0] and xx[2] are deleted.
							for (int y = 0; y < mRadioButton.size(); y++) {
								if (mRadioButton.get(y).isChecked()) {
									GpsDB.delstu(Gpslb.this, xx[y]);
								}
							}
							// Rebuilding through onStart reloads the remaining rows and switches
							// back to view mode.
							onStart();
						}
			});
			builder.setNeutralButton("NO", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
			}); 
			builder.show();
		}
	}
}
