/*
 * Lists, plays, records, renames and deletes audio files kept in one folder on card storage, and
 * lets a Bluetooth device close the screen or toggle recording. onCreate builds the rows through
 * set_lin and setw, registers mGattUpdateReceiver for the device letter saved under "Myrecord",
 * and starts progressThread, which feeds positionHandler while a file plays. Recording goes
 * through luzi, which calls lystart to create the file and the MediaRecorder and to start the run
 * loop that drives timeHandler. set_p, but_xz and the edit flags are shared between the row
 * listeners and the buttons, and onDestroy stops the thread before releasing the player.
 */
package com.DALLAREX.bluetoothapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLAREX.bluetootservice.A_BluetoothLeService;
import com.DALLAREX.bluetootservice.B_BluetoothLeService;
import com.DALLAREX.bluetootservice.C_BluetoothLeService;
import com.DALLAREX.bluetootservice.D_BluetoothLeService;
import com.DALLAREX.bluetootservice.E_BluetoothLeService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Myrecord extends Activity implements View.OnClickListener, Runnable,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

	private MediaPlayer player = null;
	/**
	 * True while not in edit mode; the edit button flips it in onClick.
	 */
	Boolean setxz = true;
	private SeekBar playbackSeekBar = null;
	private TextView audio_time_textView;
	private LinearLayout audio_LinearLayout;
	private MediaRecorder mMediaRecorder01;
	File myRecAudioFile;
	File file;
	private boolean mediaState;
	TextView all_text, this_text;
	/**
	 * Folder for all recordings; solyname, play, delete and rename all build paths from it, and
	 * fileFolder wraps the same path.
	 */
	String dizi = "/storage/sdcard0/Myrecord";
	private ArrayList<LinearLayout> mlin;
	private ArrayList<RadioButton> mRadioButton;
	private LinearLayout zon_lin;
	File fileFolder = new File(dizi);
	/**
	 * 0 when idle, 1 while a MediaRecorder runs; luzi and onDestroy read it to decide whether a
	 * recorder must be stopped.
	 */
	int isRecording = 0;
	/**
	 * Recording limit in whole seconds: timeHandler stops recording when the tick count divided by
	 * 10 reaches it, for example at a count of 18000.
	 */
	int overly = 1800;
	Thread date_th;
	/**
	 * When false, setw shows each new row's radio button, so rows rebuilt after a delete or rename
	 * stay in edit mode.
	 */
	Boolean vis = true;
	/**
	 * Name of the selected file, or null when no row is checked; delete and rename act only when
	 * it is set.
	 */
	String set_p = null;
	/**
	 * Index for the next row; set_lin resets it to 0 so each row's captured id matches its place
	 * in mRadioButton.
	 */
	int w_id = 0;
	/**
	 * Play button of the row now playing, or null when nothing plays.
	 */
	Button but_xz = null;
	/**
	 * True in edit mode, where tapping a row checks its radio button; otherwise row taps do
	 * nothing.
	 */
	Boolean boo_bj = false;
	private Button set_but, fanhui, del_but, setname_but;
	static Context context;
	/**
	 * Static so the static makeGattUpdateIntentFilter can read it; it must be assigned in onCreate
	 * before that filter is built.
	 */
	static SharedPreferences sp;
	LinearLayout jindu_lin;
	TableLayout del_tal;

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Acts only for the service whose letter is saved under "Myrecord"; for it, data_s[0] must
	 * equal 0xffffffaa and data_s[1] picks the action, 2 closing the screen and 3 toggling
	 * recording through luzi. The values are read from the service's static array, not from the
	 * intent.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (sp.getString("Myrecord", "").equals("A")) {
				if (A_BluetoothLeService.data_s[1] == 2
						&& A_BluetoothLeService.data_s[0] == 0xffffffaa) {
					finish();
				}
				if (A_BluetoothLeService.data_s[1] == 3
						&& A_BluetoothLeService.data_s[0] == 0xffffffaa) {
					luzi();
				}
			}
			if (sp.getString("Myrecord", "").equals("B")) {
				if (B_BluetoothLeService.data_s[1] == 2
						&& B_BluetoothLeService.data_s[0] == 0xffffffaa) {
					finish();
				}
				if (B_BluetoothLeService.data_s[1] == 3
						&& B_BluetoothLeService.data_s[0] == 0xffffffaa) {
					luzi();
				}
			}
			if (sp.getString("Myrecord", "").equals("C")) {
				if (C_BluetoothLeService.data_s[1] == 2
						&& C_BluetoothLeService.data_s[0] == 0xffffffaa) {
					finish();
				}
				if (C_BluetoothLeService.data_s[1] == 3
						&& C_BluetoothLeService.data_s[0] == 0xffffffaa) {
					luzi();
				}
			}
			if (sp.getString("Myrecord", "").equals("D")) {
				if (D_BluetoothLeService.data_s[1] == 2
						&& D_BluetoothLeService.data_s[0] == 0xffffffaa) {
					finish();

				}
				if (D_BluetoothLeService.data_s[1] == 3
						&& D_BluetoothLeService.data_s[0] == 0xffffffaa) {
					luzi();
				}
			}
			if (sp.getString("Myrecord", "").equals("E")) {
				if (E_BluetoothLeService.data_s[1] == 2
						&& E_BluetoothLeService.data_s[0] == 0xffffffaa) {
					finish();
				}
				if (E_BluetoothLeService.data_s[1] == 3
						&& E_BluetoothLeService.data_s[0] == 0xffffffaa) {
					luzi();
				}
			}
		}
	};

	/**
	 * Receives the tick count from run and shows it as seconds with one decimal, for example 127
	 * as "12.7s", then stops recording once the whole seconds reach overly.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			audio_time_textView
					.setText(msg.getData().getInt("time") / 10 + "."
							+ msg.getData().getInt("time") % 10 + "s");
			if (msg.getData().getInt("time") / 10 == overly) {
				luzi();
			}
		}
	};

	/**
	 * Rebuilds the whole list from disk; the lists and w_id are reset first so the indexes
	 * captured by setw line up with the new rows, and the callers that change files clear set_p
	 * themselves.
	 */
	public void set_lin() {
		w_id = 0;
		mlin = new ArrayList<LinearLayout>();
		mRadioButton = new ArrayList<RadioButton>();
		zon_lin.removeAllViews();
		String[] p = solyname();
		for (String pat : p) {
			setw(pat);
		}
	}

	/**
	 * Inflates one row for file name p and adds its views to mlin and mRadioButton at index w_id.
	 */
	public void setw(final String p) {
		LinearLayout my_w = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.myrecordw, null);

		final TextView text = (TextView) my_w.findViewById(R.id.textView1);
		final Button but = (Button) my_w.findViewById(R.id.button);
		final RadioButton radioButton = (RadioButton) my_w
				.findViewById(R.id.radioButton1);
		final LinearLayout lin = (LinearLayout) my_w.findViewById(R.id.lin);
		mlin.add(lin);
		mRadioButton.add(radioButton);
		if (!vis) {
			radioButton.setVisibility(View.VISIBLE);
		}
		final int id = w_id;
		// In edit mode a tap toggles this row's radio and unchecks every other row, so at most one
		// file is selected and set_p follows it.
		lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (boo_bj) {
					radioButton.setChecked(!radioButton.isChecked());
					set_p = radioButton.isChecked() ? p : null;
					for (int i = 0; i < mRadioButton.size(); i++) {
						if (i != id) {
							mRadioButton.get(i).setChecked(false);
						}
					}
				}
			}
		});
		// Three cases: with nothing playing this file starts; tapping the playing row pauses it
		// and hides the progress row; tapping another row resets the old button and plays this
		// file instead.
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (but_xz == null) {
					jindu_lin.setVisibility(View.VISIBLE);
					but_xz = but;
					but.setBackgroundResource(R.drawable.ztly);
					File fe = new File(dizi, p);
					play(fe);
				} else if (but_xz != null && but_xz == but) {
					but_xz.setBackgroundResource(R.drawable.bfly);
					player.pause();
					playbackSeekBar.setProgress(0);
					but_xz = null;
					jindu_lin.setVisibility(View.GONE);
				} else {
					but_xz.setBackgroundResource(R.drawable.bfly);
					jindu_lin.setVisibility(View.VISIBLE);
					but_xz = but;
					but.setBackgroundResource(R.drawable.ztly);
					File fe = new File(dizi, p);
					play(fe);
				}
			}
		});
		text.setText(p);
		w_id++;
		zon_lin.addView(my_w);
	}

	/**
	 * Asks the media scanner to index the file so media apps can list it.
	 */
	private static void requestScanFile(Context context, File file) {
		Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		i.setData(Uri.fromFile(file));
		context.sendBroadcast(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The folder is made here because set_lin at the end of onCreate lists it.
		if (!fileFolder.exists()) {
			fileFolder.mkdir();
		}
		DeviceScanActivity.vibrator.cancel();
		DeviceScanActivity.vib = false;
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		context = this;
		setContentView(R.layout.myrecord);
		// "ZX" is set to "1" while this screen exists and cleared again in onDestroy.
		sp = getSharedPreferences("aaa", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("ZX", "1");
		ed.commit();
		playbackSeekBar = (SeekBar) findViewById(R.id.record_j);
		playbackSeekBar.setOnSeekBarChangeListener(this);
		del_tal = (TableLayout) findViewById(R.id.delete_tal);
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.reset();
		jindu_lin = (LinearLayout) findViewById(R.id.jindu_lin);
		zon_lin = (LinearLayout) findViewById(R.id.zon_lin);
		audio_LinearLayout = (LinearLayout) findViewById(R.id.audio_LinearLayout);
		audio_time_textView = (TextView) findViewById(R.id.audio_time_textView);
		all_text = (TextView) findViewById(R.id.all_text);
		this_text = (TextView) findViewById(R.id.this_text);

		fanhui = (Button) findViewById(R.id.fanhui_but);
		fanhui.setOnClickListener(this);
		set_but = (Button) findViewById(R.id.set_but);
		set_but.setOnClickListener(this);
		del_but = (Button) findViewById(R.id.del_but);
		del_but.setOnClickListener(this);
		setname_but = (Button) findViewById(R.id.setname_but);
		setname_but.setOnClickListener(this);

		// makeGattUpdateIntentFilter reads sp, so this registration must come after sp is assigned
		// above.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		// Polls playback once a second until onDestroy stops it.
		progressThread.start();
		// Runs last because setw adds rows to zon_lin and uses the views found above.
		set_lin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("ZX", "");
		ed.putString("Myrecord", "");
		ed.commit();
		unregisterReceiver(mGattUpdateReceiver);
		// The interrupt makes the thread's sleep throw and return; join waits for that, so no
		// message can follow the removal below and the thread no longer touches the player when it
		// is released.
		progressThread.interrupt();
		try {
			progressThread.join();
		} catch (InterruptedException e) {
		}
		positionHandler.removeCallbacksAndMessages(null);
		player.release();
		try {
			// A recording still running is stopped and released; mediaState false ends the timer
			// loop in run.
			if (isRecording != 0) {
				audio_LinearLayout.setVisibility(View.INVISIBLE);
				mediaState = false;
				mMediaRecorder01.stop();
				mMediaRecorder01.release();
				mMediaRecorder01 = null;
			}
		} catch (Exception e) {
		}
	}

	// Starts recording when idle, otherwise stops it and refreshes the list
	public void luzi() {
		// Any exception while starting or stopping finishes the activity.
		try {
			if (isRecording == 0) {
				isRecording = 1;
				lystart();
			} else {
				// mediaState false ends run's loop first, then the recorder is stopped and
				// released before the list is rebuilt to show the new file.
				isRecording = 0;
				audio_LinearLayout.setVisibility(View.INVISIBLE);
				mediaState = false;
				mMediaRecorder01.stop();
				mMediaRecorder01.release();
				mMediaRecorder01 = null;
				Toast.makeText(this, "Recording success", 1000).show();
				set_lin();
			}
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Adds only the one action for the letter saved under "Myrecord"; with no letter saved the
	 * filter holds no action, so the receiver gets nothing.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		if (sp.getString("Myrecord", "").equals("A")) {
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A");
		}
		if (sp.getString("Myrecord", "").equals("B")) {
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_B");
		}
		if (sp.getString("Myrecord", "").equals("C")) {
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_C");
		}
		if (sp.getString("Myrecord", "").equals("D")) {
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_D");
		}
		if (sp.getString("Myrecord", "").equals("E")) {
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_E");
		}
		return intentFilter;
	}

	/**
	 * Creates a file named by the start time in fileFolder, sets up the recorder on the microphone
	 * with default format and encoder, starts it, then starts run on a new thread for the
	 * elapsed-time display.
	 */
	public void lystart() {
		audio_LinearLayout.setVisibility(View.VISIBLE);
		Date date = new Date();
		// The file name is the start time to the second. Two recordings started in the same second
		// get the same name. It holds no colon, which FAT card storage refuses in file names.
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd HH_mm_ss");
		if (!fileFolder.exists()) {// 如果目录不存在，则创建一个目录
			fileFolder.mkdir();
		}
		try {
			myRecAudioFile = new File(fileFolder, format.format(date) + ".amr");
			myRecAudioFile.createNewFile();
		} catch (Exception e) {
		}
		mMediaRecorder01 = new MediaRecorder();
		mMediaRecorder01.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder01
				.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mMediaRecorder01
				.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mMediaRecorder01.setOutputFile(myRecAudioFile.getAbsolutePath());
		try {
			mMediaRecorder01.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			mMediaRecorder01.release();
		}
		mMediaRecorder01.start();
		// Must be true before the thread starts, or run's loop would end at once.
		mediaState = true;
		date_th = new Thread(this);
		date_th.start();
		// Uses the static context assigned in onCreate.
		requestScanFile(context, myRecAudioFile);
	}

	@Override
	public void onClick(View v) {
		if (v == fanhui) {
			finish();
		}
		// Entering edit mode shows the delete table and all radio buttons; leaving hides them,
		// clears boo_bj and sets vis back to true.
		if (v == set_but) {
			if (setxz) {
				setxz = false;
				set_but.setText(R.string.accomplish);
				del_tal.setVisibility(View.VISIBLE);
				for (int i = 0; i < mRadioButton.size(); i++) {
					mRadioButton.get(i).setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < mlin.size(); i++) {
					mlin.get(i).setBackgroundResource(R.drawable.lin_but);
				}
				boo_bj = true;
			} else {
				boo_bj = false;
				vis = true;
				setxz = true;
				set_but.setText(R.string.Edit);
				del_tal.setVisibility(View.GONE);
				for (int i = 0; i < mlin.size(); i++) {
					mlin.get(i).setBackgroundColor(Color.WHITE);
				}
				for (int i = 0; i < mRadioButton.size(); i++) {
					mRadioButton.get(i).setVisibility(View.GONE);
				}
			}
		}
		if (v == del_but) {
			if (set_p != null) {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle(R.string.Are_you_sure_you_want_to_delete_this_recording);
				builder.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								// After deleting, vis false keeps the rebuilt rows in edit mode,
								// and their backgrounds and boo_bj are set again to match.
								File del_f = new File(dizi + "/" + set_p);
								del_f.delete();
								vis = false;
								set_lin();
								set_p = null;
								for (int i = 0; i < mlin.size(); i++) {
									mlin.get(i).setBackgroundResource(
											R.drawable.lin_but);
								}
								boo_bj = true;
							}
						});
				builder.setNeutralButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
							}
						});
				builder.show();
			} else {
				Toast.makeText(this,
						"Please select a recording\uff01", 1000)
						.show();
			}
		}
		if (setname_but == v) {
			if (set_p != null) {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle("Please enter a new name");
				final EditText edittext = new EditText(this);
				builder.setView(edittext);
				builder.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								// ".amr" is always appended to the typed text, so "memo" gives
								// "memo.amr"; the list is then rebuilt with radio buttons shown.
								String name = edittext.getText().toString();
								File setname_f = new File(dizi + "/" + set_p);
								File newname_f = new File(dizi + "/" + name
										+ ".amr");
								setname_f.renameTo(newname_f);
								vis = false;
								set_lin();
								set_p = null;
							}
						});
				builder.setNeutralButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
							}
						});
				builder.show();
			} else {
				Toast.makeText(this,
						"Please select a recording\uff01", 1000)
						.show();
			}
		}

	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (end.equals("mp3") || end.equals("aac") || end.equals("aac")
				|| end.equals("amr") || end.equals("mpeg") || end.equals("mp4")) {
			type = "audio";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg")) {
			type = "image";
		} else {
			type = "*";
		}
		type += "/*";
		return type;
	}

	/**
	 * Posts a count to timeHandler about every 99 ms while mediaState is true; timeHandler treats
	 * one count as a tenth of a second, and the count starts at 0 for each recording.
	 */
	@Override
	public void run() {
		int time = 0;
		while (mediaState) {
			Message msg = new Message();
			Bundle bun = new Bundle();
			bun.putInt("time", time);
			msg.setData(bun);
			timeHandler.sendMessage(msg);
			time++;
			try {
				Thread.sleep(99);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns names only, in listFiles order, which set_lin shows as is; none when the folder
	 * cannot be listed.
	 */
	public String[] solyname() {
		File[] f = fileFolder.listFiles();
		// listFiles() gives null when the folder is missing or unreadable
		if (f == null) {
			return new String[0];
		}
		String[] names = new String[f.length];
		for (int i = 0; i < f.length; i++) {
			names[i] = f[i].getName();
		}
		return names;
	}

	/**
	 * Switches the shared player to file f, starts it, and shows the total length as mm:ss; the
	 * seek bar's maximum is the duration in milliseconds, so progressThread can set the bar
	 * straight from getCurrentPosition.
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
			playbackSeekBar.setProgress(0);
			this_text.setText("00:00");
			// For 75300 ms, fen is 75300/1000/60 = 1 and miao is 15300/1000 = 15, giving "01:15";
			// for 5000 ms it gives "00:05", since minutes and seconds under 10 each get a leading
			// zero.
			int fen = player.getDuration() / 1000 / 60;
			int miao = player.getDuration() % 60000 / 1000;
			if (miao >= 10) {
				if (fen >= 10) {
					all_text.setText(fen + ":" + miao);
				} else if (fen < 10) {
					all_text.setText("0" + fen + ":" + miao);
				}
			} else {
				if (fen >= 10) {
					all_text.setText(fen + ":" + "0" + miao);
				} else if (fen < 10) {
					all_text.setText("0" + fen + ":" + "0" + miao);
				}
			}
			playbackSeekBar.setMax(player.getDuration());
		} catch (Exception e) {
			// Nothing plays, so the row goes back as if playback had ended.
			onCompletion(player);
			Toast.makeText(this, "Playback failed", 1000).show();
		}
	}

	/**
	 * Also called by play on failure; resets the playing button, hides the progress row and zeroes
	 * the display, and the try covers but_xz being null.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		try {
			but_xz.setBackgroundResource(R.drawable.bfly);
		} catch (Exception e) {
		}
		jindu_lin.setVisibility(View.GONE);
		but_xz = null;
		this_text.setText("00:00");
		playbackSeekBar.setProgress(0);

	}

	/**
	 * Seeks only for user drags; progressThread's own setProgress calls arrive with fromUser
	 * false, so they do not seek the player.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		this.fromUser = fromUser;
		if (fromUser) {
			player.pause();
			player.seekTo(progress);
			player.start();
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	boolean fromUser = false;
	/**
	 * Handles the messages from progressThread and shows the current position in the same mm:ss
	 * form as play, for example 9500 ms as "00:09".
	 */
	Handler positionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int fen = player.getCurrentPosition() / 1000 / 60;
			int miao = player.getCurrentPosition() % 60000 / 1000;
			if (miao >= 10) {
				if (fen >= 10) {
					this_text.setText(fen + ":" + miao);
				} else if (fen < 10) {
					this_text.setText("0" + fen + ":" + miao);
				}
			} else {
				if (fen >= 10) {
					this_text.setText(fen + ":" + "0" + miao);
				} else if (fen < 10) {
					this_text.setText("0" + fen + ":" + "0" + miao);
				}
			}

		}
	};

	/**
	 * Once a second, while the player plays, moves the seek bar to the position and posts an empty
	 * message to positionHandler; an interrupt during sleep ends the loop.
	 */
	Thread progressThread = new Thread() {
		@Override
		public void run() {
			while (true) {
				if (player.isPlaying()) {
					playbackSeekBar.setProgress(player.getCurrentPosition());
					Message message = new Message();
					positionHandler.sendMessage(message);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		};
	};

	/**
	 * The back key finishes the activity, and returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
