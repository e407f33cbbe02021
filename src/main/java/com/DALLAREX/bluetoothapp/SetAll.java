/*
 * A settings screen that edits one stored row, whose key sits under "setall" in the "aaa"
 * preferences. For each of three groups (connect, break and find) the user picks which sound is
 * used and whether it is enabled. Each group offers three bundled asset sounds plus three custom
 * slots, and a slot's label holds the name of a file in the folder at dizi. onCreate reads the row
 * once through StudentDB.queryStudent and reflects its columns in the views; later clicks write
 * changes back through the StudentDB edit methods or the preferences. A hidden picker panel,
 * filled once from the folder listing, writes a chosen file name into whichever slot a pick button
 * last armed.
 */
package com.DALLAREX.bluetoothapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLAREX.excep.SwitchButton;
import com.DALLAREX.mysqlite.StudentDB;

import java.io.File;

public class SetAll extends Activity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * Folder whose entries fill the picker and against which custom slot labels are resolved in
	 * play(File); onCreate creates it with mkdir when absent, which makes only the last level, not
	 * missing parents.
	 */
	String dizi = "/storage/sdcard0/Myrecord";
	File fileFolder = new File(dizi);
	TextView textView1;
	RadioGroup connect, brea, find;
	/**
	 * Per group, the first three buttons stand for bundled assets "connect1.mp3" to "connect3.mp3"
	 * and so on, and the last three are custom slots whose text is a file name under dizi.
	 */
	RadioButton connect1, connect2, connect3, connect4, connect5, connect6,
			break1, break2, break3, break4, break5, break6, find1, find2, find3,
			find4, find5, find6;
	RadioButton near, centre, far, NO;
	ImageView im1, im2, im3, im4;
	/**
	 * Pick buttons: but1 to but3 arm the picker for connect4 to connect6, but4 to but6 for break4
	 * to break6, and but7 to but9 for find4 to find6.
	 */
	Button but1, but2, but3, but4, but5, but6, but7, but8, but9;
	LinearLayout yy_lin;
	RelativeLayout yy_rel;
	/**
	 * Target slot for the picker, set by a pick button just before yy_rel is shown; row clicks
	 * built in solyname write the chosen name into it.
	 */
	RadioButton ra_yy;

	SharedPreferences sp;
	/**
	 * True while the picker panel is showing, so onKeyDown can close the panel on Back instead of
	 * finishing the activity.
	 */
	Boolean yy_xz = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// These preferences hold the row key under "setall", the nine slot labels, the "setzd" and
		// "setsg" flags and the "juli" choice, all stored as strings.
		sp = getSharedPreferences("aaa", MODE_PRIVATE);
		if (!fileFolder.exists()) {
			fileFolder.mkdir();
		}
		setContentView(R.layout.setall);
		textView1 = (TextView) findViewById(R.id.textView1);
		SysApplication.getInstance().addActivity(this);
		// Created before any click can reach play(), and released in onDestroy.
		this.player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.reset();
		im1 = (ImageView) findViewById(R.id.imageView1);
		im2 = (ImageView) findViewById(R.id.imageView2);
		im3 = (ImageView) findViewById(R.id.imageView3);
		im4 = (ImageView) findViewById(R.id.imageView4);

		yy_lin = (LinearLayout) findViewById(R.id.yy_lin);
		yy_rel = (RelativeLayout) findViewById(R.id.yy_rel);

		yy_rel.setOnClickListener(this);
		// solyname must run after yy_lin and yy_rel are found. It fills the picker only here, so
		// files added to the folder later appear only on the next onCreate.
		solyname();

		connect = (RadioGroup) findViewById(R.id.radioGroup1);
		connect1 = (RadioButton) findViewById(R.id.radio0);
		connect2 = (RadioButton) findViewById(R.id.radio1);
		connect3 = (RadioButton) findViewById(R.id.radio2);
		connect4 = (RadioButton) findViewById(R.id.radio3);
		connect5 = (RadioButton) findViewById(R.id.radio4);
		connect6 = (RadioButton) findViewById(R.id.radio5);
		but1 = (Button) findViewById(R.id.button1);
		but2 = (Button) findViewById(R.id.button2);
		but3 = (Button) findViewById(R.id.button3);
		but1.setOnClickListener(this);
		but2.setOnClickListener(this);
		but3.setOnClickListener(this);
		connect1.setOnClickListener(this);
		connect2.setOnClickListener(this);
		connect3.setOnClickListener(this);
		connect4.setOnClickListener(this);
		connect5.setOnClickListener(this);
		connect6.setOnClickListener(this);
		// Slot labels are restored from earlier saves; the empty default leaves a slot blank, and
		// clicking a blank slot later only shows a toast.
		connect4.setText(sp.getString("connect4", ""));
		connect5.setText(sp.getString("connect5", ""));
		connect6.setText(sp.getString("connect6", ""));

		brea = (RadioGroup) findViewById(R.id.radioGroup2);
		break1 = (RadioButton) findViewById(R.id.radio10);
		break2 = (RadioButton) findViewById(R.id.radio11);
		break3 = (RadioButton) findViewById(R.id.radio12);
		break4 = (RadioButton) findViewById(R.id.radio13);
		break5 = (RadioButton) findViewById(R.id.radio14);
		break6 = (RadioButton) findViewById(R.id.radio15);
		but4 = (Button) findViewById(R.id.button4);
		but5 = (Button) findViewById(R.id.button5);
		but6 = (Button) findViewById(R.id.button6);
		but4.setOnClickListener(this);
		but5.setOnClickListener(this);
		but6.setOnClickListener(this);
		break1.setOnClickListener(this);
		break2.setOnClickListener(this);
		break3.setOnClickListener(this);
		break4.setOnClickListener(this);
		break5.setOnClickListener(this);
		break6.setOnClickListener(this);
		break4.setText(sp.getString("break4", ""));
		break5.setText(sp.getString("break5", ""));
		break6.setText(sp.getString("break6", ""));

		find = (RadioGroup) findViewById(R.id.radioGroup3);
		find1 = (RadioButton) findViewById(R.id.radio20);
		find2 = (RadioButton) findViewById(R.id.radio21);
		find3 = (RadioButton) findViewById(R.id.radio22);
		find4 = (RadioButton) findViewById(R.id.radio23);
		find5 = (RadioButton) findViewById(R.id.radio24);
		find6 = (RadioButton) findViewById(R.id.radio25);
		but7 = (Button) findViewById(R.id.button7);
		but8 = (Button) findViewById(R.id.button8);
		but9 = (Button) findViewById(R.id.button9);
		but7.setOnClickListener(this);
		but8.setOnClickListener(this);
		but9.setOnClickListener(this);
		find1.setOnClickListener(this);
		find2.setOnClickListener(this);
		find3.setOnClickListener(this);
		find4.setOnClickListener(this);
		find5.setOnClickListener(this);
		find6.setOnClickListener(this);
		find4.setText(sp.getString("find4", ""));
		find5.setText(sp.getString("find5", ""));
		find6.setText(sp.getString("find6", ""));

		// Appending "" leaves the key unchanged. moveToNext moves onto the first row of the
		// result. Column 1 is shown in textView1, columns 3 to 5 hold each group's chosen sound,
		// and columns 6 to 8 hold "t" or "f" enable flags.
		Cursor c = StudentDB
				.queryStudent(this, sp.getString("setall", "") + "");
		c.moveToNext();
		textView1.setText(c.getString(1));

		// Bundled choices are stored by asset name such as "connect2.mp3", custom ones by slot
		// name such as "connect4"; the file a slot plays comes from its label, not from the row.
		// Any other value leaves the group's buttons as the layout set them.
		if (c.getString(3).equals("connect1.mp3"))
			connect1.setChecked(true);
		else if (c.getString(3).equals("connect2.mp3"))
			connect2.setChecked(true);
		else if (c.getString(3).equals("connect3.mp3"))
			connect3.setChecked(true);
		else if (c.getString(3).equals("connect4")) {
			// The group is cleared before the custom slot is checked so no bundled button stays
			// checked beside it; the click handlers also uncheck the other slots by hand.
			connect.clearCheck();
			connect4.setChecked(true);
		} else if (c.getString(3).equals("connect5")) {
			connect.clearCheck();
			connect5.setChecked(true);
		} else if (c.getString(3).equals("connect6")) {
			connect.clearCheck();
			connect6.setChecked(true);
		}

		if (c.getString(4).equals("break1.mp3"))
			break1.setChecked(true);
		else if (c.getString(4).equals("break2.mp3"))
			break2.setChecked(true);
		else if (c.getString(4).equals("break3.mp3"))
			break3.setChecked(true);

		else if (c.getString(4).equals("break4")) {
			brea.clearCheck();
			break4.setChecked(true);
		} else if (c.getString(4).equals("break5")) {
			brea.clearCheck();
			break5.setChecked(true);
		} else if (c.getString(4).equals("break6")) {
			brea.clearCheck();
			break6.setChecked(true);
		}

		if (c.getString(5).equals("find1.mp3"))
			find1.setChecked(true);
		else if (c.getString(5).equals("find2.mp3"))
			find2.setChecked(true);
		else if (c.getString(5).equals("find3.mp3"))
			find3.setChecked(true);

		else if (c.getString(5).equals("find4")) {
			find.clearCheck();
			find4.setChecked(true);
		} else if (c.getString(5).equals("find5")) {
			find.clearCheck();
			find5.setChecked(true);
		} else if (c.getString(5).equals("find6")) {
			find.clearCheck();
			find6.setChecked(true);
		}

		SwitchButton sbzd = (SwitchButton) findViewById(R.id.wiperSwitch1);
		// "setzd" and "setsg" are app-wide "true"/"false" strings in preferences, unlike the three
		// per-row flags further down, which go to the database as "t" or "f".
		if (sp.getString("setzd", "false").equals("true")) {
			sbzd.setmSwitchOn(true);
		}
		sbzd.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state)
					Toast.makeText(SetAll.this, R.string.open, 1000).show();
				else
					Toast.makeText(SetAll.this, R.string.close, 1000).show();

				// commit writes synchronously, so the new state is saved before the listener
				// returns.
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("setzd", state + "");
				ed.commit();
			}
		});
		SwitchButton sbsg = (SwitchButton) findViewById(R.id.wiperSwitch2);
		if (sp.getString("setsg", "false").equals("true")) {
			sbsg.setmSwitchOn(true);
			// im4 mirrors this switch, showing the on or off flash drawable.
			im4.setBackgroundResource(R.drawable.c_base_btn_onflash_press);
		}
		sbsg.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					Toast.makeText(SetAll.this, R.string.open, 1000).show();
					im4.setBackgroundResource(R.drawable.c_base_btn_onflash_press);
				} else {
					Toast.makeText(SetAll.this, R.string.close, 1000).show();
					im4.setBackgroundResource(R.drawable.c_base_btn_offflash_press);
				}

				SharedPreferences.Editor ed = sp.edit();
				ed.putString("setsg", state + "");
				ed.commit();
			}
		});

		SwitchButton conf = (SwitchButton) findViewById(R.id.wiperSwitch3);
		// Only "t" turns the switch on; "f" or any other value leaves the switch and im1 as the
		// layout set them.
		if (c.getString(6).equals("t")) {
			im1.setBackgroundResource(R.drawable.c_pane_btn_soundon_on);
			conf.setmSwitchOn(true);
		}
		conf.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					// The database row is updated at once, before the icon changes; switching off
					// stores "f" and shows the sound-off drawable.
					StudentDB.editstuconf(SetAll.this,
							sp.getString("setall", ""), "t");
					Toast.makeText(SetAll.this, R.string.open, 1000).show();
					im1.setBackgroundResource(R.drawable.c_pane_btn_soundon_on);
				} else {
					StudentDB.editstuconf(SetAll.this,
							sp.getString("setall", ""), "f");
					Toast.makeText(SetAll.this, R.string.close, 1000).show();
					im1.setBackgroundResource(R.drawable.c_pane_btn_soundoff_on);
				}
			}
		});

		SwitchButton bref = (SwitchButton) findViewById(R.id.wiperSwitch4);
		if (c.getString(7).equals("t")) {
			im2.setBackgroundResource(R.drawable.c_pane_btn_soundon_on);
			bref.setmSwitchOn(true);
		}
		bref.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					StudentDB.editstubref(SetAll.this,
							sp.getString("setall", ""), "t");
					Toast.makeText(SetAll.this, R.string.open, 1000).show();
					im2.setBackgroundResource(R.drawable.c_pane_btn_soundon_on);
				} else {
					StudentDB.editstubref(SetAll.this,
							sp.getString("setall", ""), "f");
					Toast.makeText(SetAll.this, R.string.close, 1000).show();
					im2.setBackgroundResource(R.drawable.c_pane_btn_soundoff_on);
				}
			}
		});
		SwitchButton fif = (SwitchButton) findViewById(R.id.wiperSwitch5);
		if (c.getString(8).equals("t")) {
			im3.setBackgroundResource(R.drawable.c_pane_btn_soundon_on);
			fif.setmSwitchOn(true);
		}
		fif.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					StudentDB.editstufif(SetAll.this,
							sp.getString("setall", ""), "t");
					Toast.makeText(SetAll.this, R.string.open, 1000).show();
					im3.setBackgroundResource(R.drawable.c_pane_btn_soundon_on);
				} else {
					StudentDB.editstufif(SetAll.this,
							sp.getString("setall", ""), "f");
					Toast.makeText(SetAll.this, R.string.close, 1000).show();
					im3.setBackgroundResource(R.drawable.c_pane_btn_soundoff_on);
				}
			}
		});
		// Closed only after every column has been read; the listeners above read the key from
		// preferences when they fire, so they do not use the cursor.
		c.close();
		near = (RadioButton) findViewById(R.id.radi40);
		centre = (RadioButton) findViewById(R.id.radi41);
		far = (RadioButton) findViewById(R.id.radi42);
		NO = (RadioButton) findViewById(R.id.radi43);
		// "juli" defaults to "NO", and any stored value other than near, centre or far also checks
		// NO. Each radio button below commits its own value when clicked.
		if (sp.getString("juli", "NO").equals("near")) {
			near.setChecked(true);
		} else if (sp.getString("juli", "NO").equals("centre")) {
			centre.setChecked(true);
		} else if (sp.getString("juli", "NO").equals("far")) {
			far.setChecked(true);
		} else {
			NO.setChecked(true);
		}
		near.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("juli", "near");
				ed.commit();
			}
		});
		centre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("juli", "centre");
				ed.commit();
			}
		});
		far.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("juli", "far");
				ed.commit();
			}
		});
		NO.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("juli", "NO");
				ed.commit();
			}
		});

	}

	@Override
	public void onClick(View v) {

		if (v == connect1) {
			play("connect1.mp3");
			StudentDB.editstuconnect(this, sp.getString("setall", "")
					+ "", "connect1.mp3");
			// The custom slots are unchecked by hand so that only the bundled choice appears
			// checked in this group.
			connect4.setChecked(false);
			connect5.setChecked(false);
			connect6.setChecked(false);
		}
		if (v == connect2) {
			play("connect2.mp3");
			StudentDB.editstuconnect(this, sp.getString("setall", "")
					+ "", "connect2.mp3");
			connect4.setChecked(false);
			connect5.setChecked(false);
			connect6.setChecked(false);
		}
		if (v == connect3) {
			play("connect3.mp3");
			StudentDB.editstuconnect(this, sp.getString("setall", "")
					+ "", "connect3.mp3");
			connect4.setChecked(false);
			connect5.setChecked(false);
			connect6.setChecked(false);
		}
		if (v == break1) {
			play("break1.mp3");
			StudentDB.editstubreak(this, sp.getString("setall", "")
					+ "", "break1.mp3");
			break4.setChecked(false);
			break5.setChecked(false);
			break6.setChecked(false);
		}
		if (v == break2) {
			play("break2.mp3");
			StudentDB.editstubreak(this, sp.getString("setall", "")
					+ "", "break2.mp3");
			break4.setChecked(false);
			break5.setChecked(false);
			break6.setChecked(false);
		}
		if (v == break3) {
			play("break3.mp3");
			StudentDB.editstubreak(this, sp.getString("setall", "")
					+ "", "break3.mp3");
			break4.setChecked(false);
			break5.setChecked(false);
			break6.setChecked(false);
		}
		if (v == find1) {
			play("find1.mp3");
			StudentDB.editstufind(this, sp.getString("setall", "")
					+ "", "find1.mp3");
			find4.setChecked(false);
			find5.setChecked(false);
			find6.setChecked(false);
		}
		if (v == find2) {
			play("find2.mp3");
			StudentDB.editstufind(this, sp.getString("setall", "")
					+ "", "find2.mp3");
			find4.setChecked(false);
			find5.setChecked(false);
			find6.setChecked(false);
		}
		if (v == find3) {
			play("find3.mp3");
			StudentDB.editstufind(this, sp.getString("setall", "")
					+ "", "find3.mp3");
			find4.setChecked(false);
			find5.setChecked(false);
			find6.setChecked(false);
		}

		// A blank slot has no file yet: the click is undone and a "NULL" toast is shown, with
		// nothing stored. Otherwise the row stores "connect4", and the file named by the slot
		// label under dizi is played.
		if (v == connect4) {
			if (connect4.getText().toString().equals("")) {
				connect4.setChecked(false);
				Toast.makeText(this, "NULL", 1000).show();
			} else {

				StudentDB.editstuconnect(this, sp.getString("setall", "")
						+ "", "connect4");
				play(new File(dizi, connect4.getText().toString()));
				// Clears the group and unchecks the other two slots, leaving this slot as the
				// group's only choice.
				connect.clearCheck();
				connect5.setChecked(false);
				connect6.setChecked(false);
			}
		}
		if (v == connect5) {
			if (connect5.getText().toString().equals("")) {
				connect5.setChecked(false);
				Toast.makeText(this, "NULL", 1000).show();
			} else {
				StudentDB.editstuconnect(this, sp.getString("setall", "")
						+ "", "connect5");
				play(new File(dizi, connect5.getText().toString()));
				connect.clearCheck();
				connect4.setChecked(false);
				connect6.setChecked(false);
			}
		}
		if (v == connect6) {
			if (connect6.getText().toString().equals("")) {
				connect6.setChecked(false);
				Toast.makeText(this, "NULL", 1000).show();
			} else {
				StudentDB.editstuconnect(this, sp.getString("setall", "")
						+ "", "connect6");
				play(new File(dizi, connect6.getText().toString()));
				connect.clearCheck();
				connect4.setChecked(false);
				connect5.setChecked(false);
			}
		}

		// Arms the picker: remembers the target slot, shows the panel and sets yy_xz. The slot's
		// text changes only when a row in the panel is clicked.
		if (v == but1) {
			ra_yy = connect4;
			yy_rel.setVisibility(View.VISIBLE);
			yy_xz = true;
		}
		if (v == but2) {
			ra_yy = connect5;
			yy_rel.setVisibility(View.VISIBLE);
			yy_xz = true;
		}
		if (v == but3) {
			ra_yy = connect6;
			yy_rel.setVisibility(View.VISIBLE);
			yy_xz = true;
		}

		// Same rules as the connect slots, but the row's break column is written.
		if (v == break4) {
			if (break4.getText().toString().equals("")) {
				break4.setChecked(false);
				Toast.makeText(this, "NULL", 1000).show();
			} else {

				StudentDB.editstubreak(this, sp.getString("setall", "")
						+ "", "break4");
				play(new File(dizi, break4.getText().toString()));
				brea.clearCheck();
				break5.setChecked(false);
				break6.setChecked(false);
			}
		}
		if (v == break5) {
			if (break5.getText().toString().equals("")) {
				break5.setChecked(false);
				Toast.makeText(this, "NULL", 1000).show();
			} else {
				StudentDB.editstubreak(this, sp.getString("setall", "")
						+ "", "break5");
				play(new File(dizi, break5.getText().toString()));
				brea.clearCheck();
				break4.setChecked(false);
				break6.setChecked(false);
			}
		}
		if (v == break6) {
			if (break6.getText().toString().equals("")) {
				break6.setChecked(false);
				Toast.makeText(this, "NULL", 1000).show();
			} else {
				StudentDB.editstubreak(this, sp.getString("setall", "")
						+ "", "break6");
				play(new File(dizi, break6.getText().toString()));
				brea.clearCheck();
				break4.setChecked(false);
				break5.setChecked(false);
			}
		}

		if (v == but4) {
			ra_yy = break4;
			yy_rel.setVisibility(View.VISIBLE);
			yy_xz = true;
		}
		if (v == but5) {
			ra_yy = break5;
			yy_rel.setVisibility(View.VISIBLE);
			yy_xz = true;
		}
		if (v == but6) {
			ra_yy = break6;
			yy_rel.setVisibility(View.VISIBLE);
			yy_xz = true;
		}

		// Same rules again, writing the row's find column.
		if (v == find4) {
			if (find4.getText().toString().equals("")) {
				find4.setChecked(false);
				Toast.makeText(this, "NULL", 1000).show();
			} else {

				StudentDB.editstufind(this, sp.getString("setall", "")
						+ "", "find4");
				play(new File(dizi, find4.getText().toString()));
				find.clearCheck();
				find5.setChecked(false);
				find6.setChecked(false);
			}
		}
		if (v == find5) {
			if (find5.getText().toString().equals("")) {
				find5.setChecked(false);
				Toast.makeText(this, "NULL", 1000).show();
			} else {
				StudentDB.editstufind(this, sp.getString("setall", "")
						+ "", "find5");
				play(new File(dizi, find5.getText().toString()));
				find.clearCheck();
				find4.setChecked(false);
				find6.setChecked(false);
			}
		}
		if (v == find6) {
			if (find6.getText().toString().equals("")) {
				find6.setChecked(false);
				Toast.makeText(this, "NULL", 1000).show();
			} else {
				StudentDB.editstufind(this, sp.getString("setall", "")
						+ "", "find6");
				play(new File(dizi, find6.getText().toString()));
				find.clearCheck();
				find4.setChecked(false);
				find5.setChecked(false);
			}
		}

		if (v == but7) {
			ra_yy = find4;
			yy_rel.setVisibility(View.VISIBLE);
			yy_xz = true;
		}
		if (v == but8) {
			ra_yy = find5;
			yy_rel.setVisibility(View.VISIBLE);
			yy_xz = true;
		}
		if (v == but9) {
			ra_yy = find6;
			yy_rel.setVisibility(View.VISIBLE);
			yy_xz = true;
		}

	}

	@Override
	protected void onDestroy() {
		// Saves all nine slot labels so the next onCreate can restore them, then releases the
		// player, which play() must not use afterwards.
		super.onDestroy();
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("connect4", connect4.getText().toString());
		ed.putString("connect5", connect5.getText().toString());
		ed.putString("connect6", connect6.getText().toString());
		ed.putString("break4", break4.getText().toString());
		ed.putString("break5", break5.getText().toString());
		ed.putString("break6", break6.getText().toString());
		ed.putString("find4", find4.getText().toString());
		ed.putString("find5", find5.getText().toString());
		ed.putString("find6", find6.getText().toString());
		ed.commit();
		player.release();

	}

	/**
	 * Field initializers run when the activity object is built, before onCreate, so this null is
	 * replaced by the MediaPlayer made in onCreate rather than overwriting it.
	 */
	private MediaPlayer player = null;

	/**
	 * Nothing happens on completion; the player stays finished until the next play call resets it.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback stops whenever the screen is left; both play methods reset the player before
		// each use, so a stopped player can be reused.
		player.stop();
	}

	/**
	 * Plays a bundled asset by name. reset returns the player to idle so a new source can be set.
	 * Assets are read through a descriptor with offset and length because they live inside the
	 * package rather than as separate files. Any exception, such as a missing asset, is caught and
	 * nothing plays.
	 */
	public void play(String pat) {
		try {
			player.pause();
			player.stop();
			player.reset();
			AssetFileDescriptor afd = getAssets().openFd(pat);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			player.prepare();
			player.start();
			player.seekTo(0);
		} catch (Exception e) {

		}
	}

	/**
	 * Plays a file by path; for example, a slot labelled "a.mp3" plays dizi/a.mp3. prepare blocks
	 * until the file is ready. A missing or unreadable file ends in the empty catch with no
	 * message shown.
	 */
	public void play(File f) {
		try {
			player.pause();
			player.stop();
			player.reset();
			player.setDataSource(f.getPath());
			player.prepare();
			player.start();
			player.seekTo(0);
		} catch (Exception e) {

		}
	}

	/**
	 * Adds one picker row per entry in the folder, in the order listFiles returns them. Clicking a
	 * row copies its name into ra_yy, hides the panel, clears yy_xz and saves all nine slot labels
	 * at once, so the choice survives even without onDestroy.
	 */
	public void solyname() {
		File[] f = fileFolder.listFiles();
		// listFiles() gives null when the folder is missing or unreadable
		if (f == null) {
			return;
		}
		for (int i = 0; i < f.length; i++) {
			// Inflated with no parent, so the row is attached to yy_lin only by the addView below.
			LinearLayout my_w = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.yyw, null);
			final TextView text = (TextView) my_w.findViewById(R.id.textView1);
			LinearLayout lin = (LinearLayout) my_w.findViewById(R.id.lin);
			// listFiles also returns directories, so folder names appear as rows too.
			text.setText(f[i].getName());
			lin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// text is final so this listener keeps the row's own name; the listener is
					// built inside the loop, so each row holds its own view.
					ra_yy.setText(text.getText());
					yy_rel.setVisibility(View.GONE);
					yy_xz = false;
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("connect4", connect4.getText().toString());
					ed.putString("connect5", connect5.getText().toString());
					ed.putString("connect6", connect6.getText().toString());
					ed.putString("break4", break4.getText().toString());
					ed.putString("break5", break5.getText().toString());
					ed.putString("break6", break6.getText().toString());
					ed.putString("find4", find4.getText().toString());
					ed.putString("find5", find5.getText().toString());
					ed.putString("find6", find6.getText().toString());
					ed.commit();
				}
			});
			yy_lin.addView(my_w);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is acted on: it closes the picker if it is open, otherwise it finishes the
		// activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (yy_xz) {
				yy_rel.setVisibility(View.GONE);
				yy_xz = false;
			} else
				finish();
		}
		// Every key returns false, so no key is reported as handled by this method.
		return false;
	}
}
