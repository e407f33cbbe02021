/*
 * Shows one paired Bluetooth LE device: its stored name and avatar with a signal-strength ring,
 * two numeric readings, and buttons that send commands or open other screens. Connection state and
 * readings arrive as broadcasts in mGattUpdateReceiver, while a background thread polls the RSSI
 * and hands changes to rssiHandler, which repaints the shared composite bitmap bit_z_2j. A
 * one-shot timer closes the screen 5 s after creation if service discovery has not hidden the
 * waiting overlay. onCreate must run before onResume, which reads the device row by mDeviceAddress
 * and builds can_2j before the polling thread is started and setima can draw.
 */
package com.DALLAREX.bluetootservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLAREX.bluetoothapp.DeviceScanActivity;
import com.DALLAREX.bluetoothapp.Myrecord;
import com.DALLAREX.bluetoothapp.R;
import com.DALLAREX.bluetoothapp.SetAll;
import com.DALLAREX.bluetoothapp.Set_name;
import com.DALLAREX.bluetoothapp.Set_tx;
import com.DALLAREX.bluetoothapp.SysApplication;
import com.DALLAREX.bluetoothapp.Tab;
import com.DALLAREX.bluetoothapp.zhaoxji;
import com.DALLAREX.excep.CatchExcep;
import com.DALLAREX.mysqlite.StudentDB;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class A_Test extends Activity implements OnClickListener,OnCompletionListener {

	/**
	 * Intent extra keys read in onCreate for the device name and address.
	 */
	public static final String EXTRAS_DEVICE_NAME 		 	= "a_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS 		= "a_ADDRESS";

	/**
	 * Folder searched in onResume for the avatar file named by column 2 of the device row.
	 */
	static File fileFolder= new File("/storage/sdcard0/DCIM/toux");

	private String mDeviceName;
	private String mDeviceAddress;
	private A_BluetoothLeService mBluetoothLeService;

	private Button zhaox;
	private Button record;
	private Button fanhui;
	private Button findme;
	private Button gps;
	private Button guanji;
	private Button ztbj;
	private MediaPlayer player = null;

	TextView wd_text;
	private RelativeLayout rel_dd;
	int qqCounter=0;
	private Canvas can_2j;
	private Button setname_but;
	private Button settx_but;
	private Button set_but;
	private Paint paint=new Paint();;
	private Bitmap bit_tx;
	TextView dl_text;
	private Bitmap bit_bj;

	private Bitmap bit_txzw;

	private Bitmap bit_z_2j=null;

	KeyEvent event;

	int blue_dl=0;
	int blue_wd=0;
	Timer timer = new Timer();
	/**
	 * Runs once on the Timer thread 5 s after onCreate, so it does not block the UI.
	 */
	TimerTask timeoutTask = new TimerTask() {
		@Override
		public void run() {
			// rel_dd is still visible only while services have not been discovered and the saved
			// "Alj" flag was not "t".
			if (rel_dd.getVisibility()!=View.INVISIBLE) {
				hantime.sendMessage(new Message());
			    // Clears the saved device so it is not reconnected, after posting the toast
			    // through hantime to the main thread.
			    SharedPreferences.Editor ed = sp.edit();
				bluetoothHelper.del();
				ed.putString("Address1", "");
				ed.putString("Name1", "");
				ed.commit();
				try {
					// The sleep happens on the Timer thread, giving the toast time to appear
					// before the screen closes.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				A_Test.this.finish();
			}
		}
	};

	/**
	 * Created during field initialisation on the main thread, so its toast is shown there even
	 * when timeoutTask sends from the Timer thread.
	 */
	Handler hantime=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(A_Test.this,
					R.string.connection_timeout, Toast.LENGTH_LONG).show();

		}
	};

	/**
	 * Latest RSSI reading; written by the polling thread and read on the main thread by
	 * rssiHandler.
	 */
	int rssi=0;
	Boolean rssi_boo=true;
	/**
	 * Polls getrssi() every 500 ms until the screen is destroyed. A failed read is ignored and
	 * rssi keeps its last value. lastRssi is updated on every pass, even while rssi_boo is false, so
	 * after a resume the next change is measured against the latest reading.
	 */
	Runnable runrssi=new Runnable() {
		int lastRssi=0;
		@Override
		public void run() {
			while (!isDestroyed()) {
				try {
					rssi=mBluetoothLeService.getrssi();
				} catch (Exception e) {
				}

				if (rssi_boo) {
					if (rssi!=0) {
						// A change of at least 4 in either direction triggers a repaint; for
						// example, a change from -60 to -63 is ignored, while -60 to -64 sends a
						// message.
						if (rssi-lastRssi>=4||rssi-lastRssi<=-4) {
							rssiHandler.sendMessage(new Message());
						}
					}
				}
				lastRssi=rssi;
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}
		}
	};

	Handler rssiHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setima(rssi);
		}
	};

	/**
	 * Started from onResume; starting it again on a later resume throws
	 * IllegalThreadStateException, which onResume catches, so the same thread keeps polling.
	 */
	Thread trssi=new Thread(runrssi);

	Boolean dkdkdk=true;

	/**
	 * Decodes an image file with a sample size chosen from the file's byte length; a null or empty
	 * path returns null.
	 */
	public static Bitmap byte2Bitmap(String path)
	{
		Bitmap bitmap=null;
		if (path!=null&&path.length()>=1) {
			File file=new File(path);
			Options tofOptions=new Options();
			// For example, a 100 KB file (102400 bytes) is not under 50 KB but is under 300 KB, so
			// it is decoded at inSampleSize 4, a quarter of the width and height.
			if (file.length()<1024*20) {
				tofOptions.inSampleSize=1;
			}else if (file.length()<1024*50){
				tofOptions.inSampleSize=2;
			}else if (file.length()<1024*300) {
				tofOptions.inSampleSize=4;
			}else if (file.length()<1024*800) {
				tofOptions.inSampleSize=6;
			}else if (file.length()<1024*1024) {
				tofOptions.inSampleSize=8;
			}else {
				tofOptions.inSampleSize=10;
			}
			bitmap=BitmapFactory.decodeFile(file.getPath(), tofOptions);
		}
		return bitmap;
	}

	/**
	 * Collects views and listeners, registers the GATT receiver and schedules the connection
	 * timeout last, after rel_dd and sp are ready.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DeviceScanActivity.a_blu must already hold the helper, because its service is read on
		// the next line.
		bluetoothHelper=DeviceScanActivity.a_blu;
		mBluetoothLeService = bluetoothHelper.a_mBluetoothLeService;
		sp=getSharedPreferences("aaa", Context.MODE_PRIVATE);
		//开始捕捉异常
		CatchExcep application = new CatchExcep();
		application.init();
		application.addActivity(this);
		setContentView(R.layout.layoutest);
		SysApplication.getInstance().addActivity(this);
		dl_text=(TextView)findViewById(R.id.dl_text);
		wd_text=(TextView)findViewById(R.id.wd_text);
		findme=(Button)findViewById(R.id.findme);
		gps=(Button)findViewById(R.id.gps_but);
		gps.setOnClickListener(this);
		guanji=(Button)findViewById(R.id.gj_but);
		guanji.setOnClickListener(this);
		ztbj=(Button)findViewById(R.id.ztbj_but);
		ztbj.setOnClickListener(this);
		settx_but=(Button)findViewById(R.id.settx_but);
		rel_dd=(RelativeLayout)findViewById(R.id.Rel_dd);
		// A saved "Alj" value of "t" counts as already connected, so the overlay is hidden and the
		// timeout task does nothing.
		if (sp.getString("Alj", "").equals("t")) {
			rel_dd.setVisibility(View.INVISIBLE);
			connected=true;
		}
		settx_but.setOnClickListener(this);
		set_but=(Button)findViewById(R.id.set_but);
		set_but.setOnClickListener(this);
		// The receiver stays registered until onDestroy, so broadcasts arrive even while the
		// screen is paused.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		Intent intent = getIntent();
		mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
		mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
		findme.setOnClickListener(this);
		fanhui=(Button)findViewById(R.id.fanhui_but);
		fanhui.setOnClickListener(this);
		setname_but=(Button)findViewById(R.id.setname_but);
		setname_but.setOnClickListener(this);
		zhaox=(Button)findViewById(R.id.zhaox_but);
		zhaox.setOnClickListener(this);
		record=(Button)findViewById(R.id.record_but);
		record.setOnClickListener(this);
		player=new MediaPlayer();
		player.setOnCompletionListener(A_Test.this);
		player.reset();
		timer.schedule(timeoutTask, 5000);
	}


	ImageView tou_ima;
	@Override
	protected void onResume() {
		super.onResume();
		// Moves to the first row for this address; column 1 is shown as text and column 2 names
		// the avatar file.
		Cursor c=StudentDB.queryStudent(this, mDeviceAddress);
		c.moveToNext();
		TextView txt = (TextView) findViewById(R.id.textView1);
		txt.setText(c.getString(1));
		File jpgFile = new File(fileFolder, c.getString(2));
		if (jpgFile.exists()) {
			// A camera-folder photo is downsampled and then turned 90 degrees; without a file, the
			// bundled default avatar is used.
			bit_tx =adjustPhotoRotation(byte2Bitmap(jpgFile.getPath()), 90);
		}else {
			bit_tx =BitmapFactory.decodeResource(getResources(), R.drawable.touxiang1);
		}
		bit_bj=BitmapFactory.decodeResource(getResources(), R.drawable.xinhao);
		bit_txzw=BitmapFactory.decodeResource(getResources(), R.drawable.txzw);
		// The composite has the size of the signal background; every later setima call draws into
		// this same bitmap through can_2j.
		bit_z_2j=Bitmap.createBitmap(bit_bj.getWidth(), bit_bj.getHeight(), Config.ARGB_8888);
		can_2j=new Canvas(bit_z_2j);
		// The avatar fills a box measured from the background width: for width 128 the box is (40,
		// 40, 88, 86).
		can_2j.drawBitmap(bit_tx, new Rect(0, 0, bit_tx.getWidth(), bit_tx.getHeight()),
				new RectF(bit_bj.getWidth()*20/64, bit_bj.getWidth()*20/64, bit_bj.getWidth()*44/64, bit_bj.getWidth()*43/64),paint);
		bit_txzw=BitmapFactory.decodeResource(getResources(), R.drawable.txzw);
		can_2j.drawBitmap(bit_txzw, new Rect(0, 0, bit_txzw.getWidth(), bit_txzw.getHeight()),
				new RectF(bit_bj.getWidth()*20/64, bit_bj.getWidth()*20/64, bit_bj.getWidth()*44/64, bit_bj.getWidth()*43/64),paint);
		// The background is drawn last, so it covers the avatar and its overlay.
		can_2j.drawBitmap(bit_bj, 0, 0, paint);
		tou_ima=(ImageView)findViewById(R.id.imageView1);
		tou_ima.setImageBitmap(bit_z_2j);
		// rssi_boo is set first so the polling thread sends repaints again after onPause cleared
		// it.
		try {
			rssi_boo=true;
			trssi.start();
		} catch (Exception e) {
		}
		c.close();

		// The source bitmaps are recycled once they are drawn, and only bit_z_2j is kept.
		bit_bj.recycle();
		bit_tx.recycle();
		bit_txzw.recycle();
	}

    Bitmap signalBitmap;
	/**
	 * Maps an RSSI value to one of 19 signal images in 4-unit bands and paints it over the whole
	 * composite.
	 */
	public void setima(int rssiValue){

		// For example, -58 is not above -56 but is above -60, so xinhao5 is chosen; any value at
		// or below -108 gets xinhao18.
		if (rssiValue > -40) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao);
		} else if (rssiValue > -44) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao1);
		} else if (rssiValue > -48) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao2);
		} else if (rssiValue > -52) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao3);
		} else if (rssiValue > -56) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao4);
		} else if (rssiValue > -60) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao5);
		} else if (rssiValue > -64) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao6);
		} else if (rssiValue > -68) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao7);
		} else if (rssiValue > -72) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao8);
		} else if (rssiValue > -76) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao9);
		} else if (rssiValue > -80) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao10);
		} else if (rssiValue > -84) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao11);
		} else if (rssiValue > -88) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao12);
		} else if (rssiValue > -92) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao13);
		} else if (rssiValue > -96) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao14);
		} else if (rssiValue > -100) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao15);
		} else if (rssiValue > -104) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao16);
		} else if (rssiValue > -108) {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao17);
		} else {
			signalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.xinhao18);
		}
		// The new image is stretched over the full composite without clearing it first, so it is
		// painted over the previous frame.
		can_2j.drawBitmap(signalBitmap, new Rect(0, 0, signalBitmap.getWidth(), signalBitmap.getHeight()),
				new RectF(0, 0, bit_z_2j.getWidth(), bit_z_2j.getHeight()),paint);
		tou_ima.setImageBitmap(bit_z_2j);
		signalBitmap.recycle();
	}

	/**
	 * Rotates about the bitmap centre and then shifts the result so it lands inside a new bitmap
	 * with width and height swapped.
	 */
	public Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
		float targetX, targetY;
		// For 90 degrees, the source origin is moved to (height, 0), the top-right corner of the
		// output; any other angle moves it to (height, width).
		if (orientationDegree == 90) {
			targetX = bm.getHeight();
			targetY = 0;
		} else {
			targetX = bm.getHeight();
			targetY = bm.getWidth();
		}
		float[] values = new float[9];
		m.getValues(values);
		float x1 = values[Matrix.MTRANS_X];
		float y1 = values[Matrix.MTRANS_Y];
		// MTRANS_X and MTRANS_Y hold where the origin lands after the centred rotation, so this
		// post-translation moves that point exactly onto the target.
		m.postTranslate(targetX - x1, targetY - y1);
		Bitmap bm1 = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bm1);
		canvas.drawBitmap(bm, m, paint);
		return bm1;
	}
	/**
	 * Runs on the main thread for the three actions in makeGattUpdateIntentFilter.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_A".equals(action)) {

				// Clearing connected makes the back key take the plain finish path if it arrives
				// before the screen closes.
				connected=false;
				finish();
			} 

			else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_A"
					.equals(action)) {
				// Hiding the overlay also stops timeoutTask, which acts only while rel_dd is
				// visible.
				rel_dd.setVisibility(View.INVISIBLE);
				connected=true;
			}

			else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A".equals(action)) {
				// The first byte of the shared data_s array selects the reading: 7 updates dl_text
				// and 8 updates wd_text, each only when the value changed.
				if (A_BluetoothLeService.data_s[0]==7) {
					if (A_BluetoothLeService.data_s[1]!=blue_dl) {
						blue_dl=A_BluetoothLeService.data_s[1];
						dl_text.setText(blue_dl+"");
					}
				}else if (A_BluetoothLeService.data_s[0]==8) {
					if (A_BluetoothLeService.data_s[1]!=blue_wd) {
						blue_wd=A_BluetoothLeService.data_s[1];
						wd_text.setText(blue_wd+"");
					}
				}
			}
		}
	};
	SharedPreferences sp;
	boolean connected=false;

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_A");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_A");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A");
		return intentFilter;
	}

	@Override
	protected void onPause() {
		// The polling thread keeps running but stops sending repaints until onResume sets this
		// again.
		rssi_boo=false;
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		timer.purge();
		player.stop();
		player.release();
		// closesg and camera.release run only when flashOff is false.
		if (!flashOff) {
			closesg();
			camera.release();
		}
		unregisterReceiver(mGattUpdateReceiver);
		mBluetoothLeService=null;
		bit_z_2j.recycle();
	}

	blu bluetoothHelper;
	@Override
	public void onClick(View v) {
		if (v == findme) {
			// Each command is three bytes: 0xaa, a command code, and their sum truncated to a
			// byte; for 0x05 the sum is 0xaf.
			byte[] data = new byte[3];
			data[0] = (byte) 0xaa;
			data[1] = (byte) 0x05; 
			data[2] = (byte) (data[0] + data[1]);
			mBluetoothLeService.LostWriteData(data);}
		if (v == guanji) {
			// The guanji command uses code 0x07, so its check byte is 0xb1.
			byte[] data = new byte[3];
			data[0] = (byte) 0xaa;
			data[1] = (byte) 0x07;
			data[2] = (byte) (data[0] + data[1]);
			mBluetoothLeService.LostWriteData(data);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("Address1", "");
			ed.putString("Name1", "");
			ed.putString("Alj", "f");
			ed.commit();
			// This one-second wait runs on the main thread, and the UI is frozen until
			// bluetoothHelper.del() and finish.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bluetoothHelper.del();
			finish();
		}
		if (v == fanhui) {
			
			finish();
		}
		if (v == zhaox) {

			// The camera screen opens only when the "ZX" preference is empty.
			if (sp.getString("ZX", "").equals("")) {
				try {
					// 允许开启 照相机则释放
					DeviceScanActivity.camera.release();
					DeviceScanActivity.boo_sg=true;	
				} catch (Exception e) {
				}
				SharedPreferences.Editor ed=sp.edit();
				// Marks "A" under the key "zhaoxji" before starting zhaoxji.
				ed.putString("zhaoxji", "A");
				ed.commit();
				Intent intent = new Intent(this, zhaoxji.class);
				startActivity(intent);
			}
		}
		if (v == gps) {
			Intent intent = new Intent(this, Tab.class);
			startActivity(intent);
			this.finish();
		}
		if (v == record) {
			SharedPreferences.Editor ed=sp.edit();
			ed.putString("Myrecord", "A");
			ed.commit();
			Intent intent = new Intent(this, Myrecord.class);
			startActivity(intent);
		}
		if (v == set_but) {
			SharedPreferences.Editor ed = sp.edit();
			// Each settings button stores mDeviceAddress under its own key ("setall", "settx" or
			// "setname") before starting the matching screen.
			ed.putString("setall", mDeviceAddress);
			ed.commit();
			Intent intent = new Intent(this, SetAll.class);
			startActivity(intent);
		}
		if (v == settx_but) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("settx", mDeviceAddress);
			ed.commit();
			Intent intent = new Intent(this, Set_tx.class);
			startActivity(intent);

		}
		if (setname_but == v) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("setname", mDeviceAddress);
			ed.commit();
			Intent intent = new Intent(this, Set_name.class);
			startActivity(intent);

		}
		// Clears bjsy, stops playback and hides the button.
		if (ztbj == v) {
			bjsy=false;
			player.stop();
			ztbj.setVisibility(View.INVISIBLE);
		}
	}
	Boolean bjsy=true;
	/************************************************** Control camera head *************************************************/
	Camera camera;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SharedPreferences.Editor ed=sp.edit();
		// Without a connection, back also clears the saved device and calls bluetoothHelper.del()
		// before closing.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if (!connected) {
				bluetoothHelper.del();
				ed.putString("Address1", "");
				ed.putString("Name1", "");
				ed.commit();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				finish();
			}else {
				finish();
			}
		} 
		// Returns false for every key, including back after finish, so the default handling still
		// runs.
		return false;
	}

	/**
	 * Replaces whatever is playing with the named asset; any failure, including a missing asset,
	 * is ignored silently.
	 */
	public void play(String pat){
		try {
			player.pause();
			player.stop();
			player.reset();
			AssetFileDescriptor afd = getAssets().openFd(pat);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),  afd.getLength());
			afd.close();
			// prepare() is synchronous, so the asset is loaded before start().
			player.prepare();
			player.start();
			player.seekTo(0);
		} catch (Exception e) {
		}
	}

	Boolean flashOff=true;
	@Override
	public void onCompletion(MediaPlayer arg0) {
	}

	/**
	 * Turns on torch mode through the camera; camera must already be open, because it is not
	 * opened here.
	 */
	public void opensg(){
		PackageManager pm = this.getPackageManager();
		FeatureInfo[] features = pm.getSystemAvailableFeatures();
		for (FeatureInfo info : features) {
			// The torch is set only when the device lists the camera flash feature among its
			// system features.
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) { // 判断设备是否支持闪光灯
				Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				camera.startPreview();
			}
		}
	}

	/**
	 * Switches the flash off; it also requires an open camera.
	 */
	public void closesg(){
		Parameters p = camera.getParameters();
		p.setFlashMode(Parameters.FLASH_MODE_OFF);
		camera.setParameters(p);
	}
}
