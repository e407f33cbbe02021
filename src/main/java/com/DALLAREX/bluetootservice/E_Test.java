/*
 * Shows one Bluetooth LE device: its name, a composite picture built from a stored photo, a frame
 * overlay and a signal-strength image, and two text values the device sends. onCreate takes the
 * shared E_BluetoothLeService from DeviceScanActivity.e_blu, registers a receiver for the
 * service's "_E" broadcasts and schedules a 5 s timeout. onResume reads the device's database row,
 * draws the picture and starts a thread that polls RSSI every 500 ms and passes changes to
 * signalHandler for redrawing. Buttons either write command bytes to the device or open other
 * screens, several after writing the device address into the "aaa" preferences.
 */
package com.DALLAREX.bluetootservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

/**
 * Lifecycle and click callbacks run on the main thread; runrssi and timeoutTask run on their own
 * threads and post their UI work through signalHandler and hantime.
 */
public class E_Test extends Activity implements View.OnClickListener,MediaPlayer.OnCompletionListener{

	/**
	 * Intent extra keys read in onCreate; the address read with them keys the StudentDB lookup and
	 * the preference values written on click.
	 */
	public static final String EXTRAS_DEVICE_NAME = "a_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "a_ADDRESS";
	private Button cameraButton;
	private Button gps;
	private Button guanji;
	private Button settx_but;
	private Button setname_but;
	private Button record;
	RelativeLayout rel_dd;
	  private MediaPlayer player = null;
	blu monitor;
	private String mDeviceName;
	private String mDeviceAddress;
	private Button findme;
	private E_BluetoothLeService mBluetoothLeService;
	private Button fanhui;
	Bitmap bit_tx ;
	Bitmap bit_bj,bit_txzw;
	Bitmap bit_z_2j,Signal_now;
	 Paint paint=new Paint();
	 Canvas can_2j;
	 TextView dl_text,wd_text;
	 /**
	  * True once the overlay rel_dd has been hidden, either because "Elj" was "t" at start or
	  * because services were discovered; onKeyDown uses it to decide whether to drop the device on
	  * back.
	  */
	 boolean linked = false;
	/**
	 * Folder holding the photo files named by column 2 of the device's StudentDB row.
	 */
	static File fileFolder= new File("/storage/sdcard0/DCIM/toux");
	ImageView tou_ima;
	SharedPreferences prefs;
	int qq=0;
	int blue_dl = 0;
	int blue_wd = 0;


	/**
	 * Decodes an image file with a downsampling factor chosen from its size on disk. A 102400-byte
	 * file falls between 51200 and 307200 and gets inSampleSize 4, a quarter of the width and
	 * height. A null or empty path returns null; a missing file has length 0, gets factor 1, and
	 * decodeFile returns null for it.
	 */
	public static Bitmap byte2Bitmap(String  imgpath) {	
		if (imgpath==null||imgpath.length()<1) {
			return null;
		}
		File bf = new File(imgpath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (bf.length()<20480) {
			options.inSampleSize = 1;
		}else if(bf.length()<51200){
			options.inSampleSize = 2;
		}else if(bf.length()<307200){
			options.inSampleSize = 4;
		}else if(bf.length()<819200){
			options.inSampleSize = 6;
		}else if(bf.length()<1048576){
			options.inSampleSize = 8;
		}else {
			options.inSampleSize = 10;
		}
		return BitmapFactory.decodeFile(bf.getPath(), options);
	}

	/**
	 * Runs timeoutTask once; cancelled in onDestroy, so a screen closed within 5 s never runs it.
	 */
	Timer timer = new Timer();

	  KeyEvent event;
		@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same preference file name that duankai uses; "Elj", "ZX", "Address5" and "Name5" are
		// read or written here.
		prefs = this.getSharedPreferences("aaa", Context.MODE_PRIVATE);
		CatchExcep MyExcep = new CatchExcep();
		MyExcep.init();
		MyExcep.addActivity(this);
		// Reads the static DeviceScanActivity.e_blu, so that object must already exist when this
		// screen starts; monitor.del() is later used to drop the device.
		monitor = DeviceScanActivity.e_blu;
		mBluetoothLeService = monitor.e_mBluetoothLeService;
		setContentView(R.layout.layoutest);
		SysApplication.getInstance().addActivity(this);
		dl_text = (TextView)findViewById(R.id.dl_text);
		wd_text = (TextView)findViewById(R.id.wd_text);
		
		rel_dd = (RelativeLayout)findViewById(R.id.Rel_dd);		
		// When "Elj" is "t" the overlay is hidden at once, which also makes timeoutTask do
		// nothing.
		if(prefs.getString("Elj", "").equals("t")){
			rel_dd.setVisibility(View.INVISIBLE);
			linked = true;
		}
		
		findme = (Button) findViewById(R.id.findme);
		
		gps = (Button) findViewById(R.id.gps_but);
		gps.setOnClickListener(this);
		
		guanji = (Button) findViewById(R.id.gj_but);
		guanji.setOnClickListener(this);

		settx_but = (Button) findViewById(R.id.settx_but);
		settx_but.setOnClickListener(this);
		
		set_but = (Button) findViewById(R.id.set_but);
		set_but.setOnClickListener(this);
		
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		final Intent intent = getIntent();
		
		mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
		mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
		
		findme.setOnClickListener(this);
		
		
		fanhui = (Button) findViewById(R.id.fanhui_but);
		fanhui.setOnClickListener(this);
		
		cameraButton = (Button) findViewById(R.id.zhaox_but);
		cameraButton.setOnClickListener(this);
		
		setname_but = (Button) findViewById(R.id.setname_but);
		setname_but.setOnClickListener(this);
		
		record = (Button) findViewById(R.id.record_but);
		record.setOnClickListener(this);
		
		// player is reset here and again in each play() call; onDestroy stops and releases it.
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.reset();
		
		 // After 5000 ms, timeoutTask drops the device if the overlay is still visible.
		 timer.schedule(timeoutTask, 5000);
	}
	@Override
	protected void onResume() {
			super.onResume();
			
			// Expects a row for mDeviceAddress: column 1 is shown in textView1 and column 2 names
			// the photo file.
			Cursor c = StudentDB.queryStudent(this, mDeviceAddress);
			c.moveToNext();
			TextView tv = (TextView)findViewById(R.id.textView1);
			tv.setText (c.getString(1));
			
			// A stored photo is downsampled and turned 90 degrees; otherwise the touxiang1
			// resource is used.
			File file = new File(fileFolder, c.getString(2));
			if(file.exists()){
				bit_tx = byte2Bitmap(file.getPath());
				bit_tx = adjustPhotoRotation(bit_tx,90);

			}else bit_tx = BitmapFactory.decodeResource(getResources(),R.drawable.touxiang1);
			
			 bit_bj = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao);	
			 // bit_z_2j, sized like the xinhao resource, is the composite that setima later draws
			 // over; it lives until onDestroy recycles it.
			 bit_z_2j = Bitmap.createBitmap(bit_bj.getWidth(),bit_bj.getHeight(), Bitmap.Config.ARGB_8888); 
			 bit_txzw = BitmapFactory.decodeResource(getResources(),R.drawable.txzw);
			 can_2j = new Canvas(bit_z_2j);
			 
			 // Photo and txzw go into the same rectangle, every edge scaled from the xinhao width:
			 // for width 640 it is left 200, top 200, right 440, bottom 430. xinhao is drawn last,
			 // so it lies over both.
			 can_2j.drawBitmap(bit_tx,new Rect(0, 0, bit_tx.getWidth(), bit_tx.getHeight()),
					 new RectF(
							 		bit_bj.getWidth()*20/64, bit_bj.getWidth()*20/64, bit_bj.getWidth()*44/64,bit_bj.getWidth()*43/64), 
					 		paint);
			 can_2j.drawBitmap(bit_txzw,new Rect(0, 0, bit_txzw.getWidth(), bit_txzw.getHeight()),
					 new RectF(
							 		bit_bj.getWidth()*20/64, bit_bj.getWidth()*20/64, bit_bj.getWidth()*44/64,bit_bj.getWidth()*43/64), 
					 		paint);
			 can_2j.drawBitmap(bit_bj,0,0,paint);
			 tou_ima = (ImageView)findViewById(R.id.imageView1);
			 tou_ima.setImageBitmap(bit_z_2j);
			
			// rssi_boo is set before start so redraws resume even if start fails: on a later
			// resume the thread has already started, start() throws IllegalThreadStateException,
			// and the empty catch drops it.
			try {
				rssi_boo = true;
				trssi.start();
			} catch (Exception e) {

			}
			// The sources can be recycled because their pixels are already drawn into bit_z_2j.
			c.close();
			bit_bj.recycle();
			bit_tx.recycle();
			bit_txzw.recycle();
	}

	/**
	 * Picks one of nineteen signal images in 4 dBm steps, from above -40 down to -108 and below;
	 * -50 fails > -48 but passes > -52, giving xinhao3. The image is stretched over the whole
	 * composite on top of what is there, shown, then recycled.
	 */
	public void setima(int rssiValue){
		
		if(rssiValue>-40) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao);
		else if (rssiValue>-44) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao1);
		else if (rssiValue>-48) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao2);
		else if (rssiValue>-52) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao3);
		else if (rssiValue>-56) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao4);
		else if (rssiValue>-60) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao5);
		else if (rssiValue>-64) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao6);
		else if (rssiValue>-68) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao7);
		else if (rssiValue>-72) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao8);
		else if (rssiValue>-76) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao9);
		else if (rssiValue>-80) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao10);
		else if (rssiValue>-84) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao11);
		else if (rssiValue>-88) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao12);
		else if (rssiValue>-92) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao13);
		else if (rssiValue>-96) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao14);
		else if (rssiValue>-100) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao15);
		else if (rssiValue>-104) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao16);
		else if (rssiValue>-108) Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao17);
		else Signal_now = BitmapFactory.decodeResource(getResources(), R.drawable.xinhao18);
		
		can_2j.drawBitmap(Signal_now,new Rect(0, 0, Signal_now.getWidth(), Signal_now.getHeight()),
				 new RectF(0, 0, bit_z_2j.getWidth(), bit_z_2j.getHeight()), 
				 		paint);
		tou_ima.setImageBitmap(bit_z_2j);
		Signal_now.recycle();
	}
	/**
	 * Returns a new bitmap with width and height swapped, holding bm turned about its centre; bm
	 * is left as is. The translation read back after setRotate is shifted to end at (targetX,
	 * targetY). For 90 degrees on 100x50, rotating about (50,25) gives translation (75,-25);
	 * postTranslate(-25,25) makes it (50,0), so corners (0,0) and (100,50) land at (50,0) and
	 * (0,100), filling the 50x100 result. Only 90 is passed in this class.
	 */
	public Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree)
	{    Matrix m = new Matrix();
	    m.setRotate(orientationDegree, (float) bm.getWidth()/2, (float)   bm.getHeight()/2);
	    float targetX, targetY;
	    if (orientationDegree == 90) {
	    targetX = bm.getHeight();
	    targetY = 0;
	    } else {
	    targetX = bm.getHeight();
	    targetY = bm.getWidth();
	    }
	    
	    final float[] values = new float[9];
	    m.getValues(values);
	    
	    float x1 = values[Matrix.MTRANS_X];
	    float y1 = values[Matrix.MTRANS_Y];
	    
	     m.postTranslate(targetX - x1, targetY -y1);
	    Bitmap bm1=Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);
	    Paint paint=new Paint();
	    Canvas canvas=new Canvas(bm1);
	    
	    canvas.drawBitmap(bm, m, paint);
	    
	    return bm1;
	}

	

	/**
	 * Lists the four action strings the receiver compares against; other broadcasts are not
	 * delivered to it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_E");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_E");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_E");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_E");
		return intentFilter;
	}

	@Override
	protected void onPause() {
		// Stops redraw requests while hidden; the polling thread keeps running until isDestroyed.
		rssi_boo = false;
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		timer.purge();
		player.stop();
		player.release();
		// Removing the receiver keeps later broadcasts from reaching this finished screen.
		unregisterReceiver(mGattUpdateReceiver);
		mBluetoothLeService = null;
		bit_z_2j.recycle();
	}

	@Override
	public void onClick(View arg0) {

		// Each command is three bytes: 0xaa, a code, and the low 8 bits of their sum, so findme
		// sends aa 05 af and guanji sends aa 07 b1.
		if (arg0 == findme) {
			byte[] data = new byte[3];
			data[0] = (byte)0xaa;
			data[1] = (byte)0x05;
			data[2] = (byte) (data[0] + data[1]);			
			mBluetoothLeService.LostWriteData(data);			}
	
		if (arg0 == guanji) {			
			byte[] data = new byte[3];
			data[0] = (byte)0xaa;
			data[1] = (byte)0x07;
			data[2] = (byte) (data[0] + data[1]);
			mBluetoothLeService.LostWriteData(data);
			// Then the device is dropped and its stored address and name cleared; "Elj" set to "f"
			// makes the next onCreate leave the overlay shown and the timeout active. The 1 s wait
			// runs on the calling thread before finishing.
			monitor.del();

			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("Address5", "");
			ed.putString("Name5", "");
			ed.putString("Elj", "f");
			ed.commit();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			finish();
			
		}

		if (arg0 == fanhui) {
			this.finish();
		}
		
		if (arg0 == cameraButton) {
			// The camera screen opens only while "ZX" is empty, which duankai sets in its
			// onCreate. If releasing DeviceScanActivity.camera throws, boo_sg is left unset.
			if(prefs.getString("ZX", "").equals("")){
				try {
					DeviceScanActivity.camera.release();
					DeviceScanActivity.boo_sg=true;
				} catch (Exception e) {
				}


			SharedPreferences.Editor ed = prefs.edit();
			// Writes "E" under "zhaoxji" before opening the camera screen; the record button does
			// the same under "Myrecord".
			ed.putString("zhaoxji", "E");
			ed.commit();
			Intent intentz = new Intent(this, zhaoxji.class);
			startActivity(intentz);
			}
		}
		
		if(arg0 == gps){
			Intent intent = new Intent(this,Tab.class);
			startActivity(intent);

		}
		if(arg0 == record){
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("Myrecord", "E");
			ed.commit();
			Intent intent = new Intent(this,Myrecord.class);
			startActivity(intent);
		}
		if(arg0 == settx_but){
			SharedPreferences.Editor ed = prefs.edit();
			// The three settings buttons each commit mDeviceAddress under their own key ("settx",
			// "setname", "setall") before starting their screen; commit writes synchronously, so
			// the value is stored before the start.
			ed.putString("settx", this.mDeviceAddress);
			ed.commit();
			Intent intent = new Intent(this,Set_tx.class);
			startActivity(intent);
			
		}
		
		if(setname_but == arg0){
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("setname", this.mDeviceAddress);
			ed.commit();
			Intent intent = new Intent(this,Set_name.class);
			startActivity(intent);
			
		}
		
		if( arg0 == set_but){
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("setall", this.mDeviceAddress);
			ed.commit();
			Intent intent = new Intent(this,SetAll.class);	 
			startActivity(intent);
			
		}
	
	}



	/**
	 * Runs on the main thread; the connected action is ignored, and only service discovery sets
	 * linked.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_E".equals(action)) {			

			} 
			else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_E".equals(action)) {
				// A disconnect closes the screen without the preference clearing done by guanji or
				// the timeout.
				linked = false;
				finish();
			} 
			else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_E".equals(action)) {
				
				// Hiding the overlay also keeps timeoutTask from dropping the device, since
				// it tests this visibility.
				rel_dd.setVisibility(View.INVISIBLE);
				linked = true;
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_E".equals(action)) {
				Log.d("test", "ACTION_DATA_AVAILABLE");

				// Reads the static E_BluetoothLeService.data_s: byte 0 selects the field (7 for
				// dl_text, 8 for wd_text) and byte 1 is its value. Text changes only when the
				// value does, so 7,35 after 7,35 leaves dl_text alone, and since blue_dl starts at
				// 0 a first value of 0 is never shown.
				if (E_BluetoothLeService.data_s[0] == 7) {
					if(E_BluetoothLeService.data_s[1]!=blue_dl){
					blue_dl = E_BluetoothLeService.data_s[1];
					dl_text.setText(blue_dl+"");
					}
				}
				if (E_BluetoothLeService.data_s[0] == 8) {
					if(E_BluetoothLeService.data_s[1]!=blue_wd){
					blue_wd = E_BluetoothLeService.data_s[1];
					wd_text.setText(blue_wd+"");
					}
				}
				
			}
		}
	};
	// Gives up on the device if no connection was made within the scheduled delay
	TimerTask timeoutTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the Timer thread, so the toast goes to the main thread through hantime.
			// Unlike guanji it clears only "Address5" and "Name5", leaving "Elj".
			if(rel_dd.getVisibility()!=View.INVISIBLE){
			hantime.sendMessage(new Message());

			SharedPreferences.Editor ed = prefs.edit();
			monitor.del();
			ed.putString("Address5", "");
			ed.putString("Name5", "");
			ed.commit();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			finish();
			}
		}

	};
	/**
	 * Created while the activity is constructed on the main thread, so its handleMessage and the
	 * toast run there.
	 */
	Handler hantime = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(E_Test.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
		}

	};
	

	int	rssi = 0;
	Button set_but;
	/**
	 * Gate for redraw requests: set in onResume, cleared in onPause.
	 */
	Boolean rssi_boo = true;
	/**
	 * Polls getrssi every 500 ms until the activity is destroyed; a failed read keeps the previous
	 * rssi. A redraw is posted only for a non-zero reading at least 4 away from the last: from
	 * -60, -63 posts nothing and -65 does.
	 */
	Runnable runrssi = new Runnable() {
		int lastRssi = 0;

		@Override
		public void run() {

			while (!isDestroyed()) {
				try {
					rssi = mBluetoothLeService.getrssi();

				} catch (Exception e) {
				}
				if (rssi_boo) {
					if (rssi != 0) {

						if (rssi - lastRssi >= 4 || rssi - lastRssi <= -4) {
							signalHandler.sendMessage(new Message());
						}
					}
				}
				// lastRssi is updated even while paused, so the first resumed poll compares against the
				// latest value.
				lastRssi = rssi;
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}

			}

		}
	};

	Handler signalHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setima(rssi);
		}

	};
	/**
	 * Started in onResume; a Thread can be started only once.
	 */
	Thread trssi = new Thread(runrssi);
	Boolean dkdkdk = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes either way; without a link it first drops the device and clears "Address5"
		// and "Name5" as timeoutTask does, waiting 1 s. The method returns false for every key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			SharedPreferences.Editor ed = prefs.edit();

			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				if(linked == false)
				{
					monitor.del();
					ed.putString("Address5", "");
					ed.putString("Name5", "");
					ed.commit();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

						
					}
					finish();
				}
				else finish();
			}
		
		}
		return false;
	}
	  /**
	   * Loads asset pat and plays it from the start; reset returns the player to the idle state
	   * that setDataSource needs, and the descriptor can be closed once the source is set. Any
	   * failure, such as a missing asset, is swallowed and nothing plays.
	   */
	  public void play(String pat) {
	        try {
	            player.pause();
	            player.stop();
	            player.reset();
	            AssetFileDescriptor afd =getAssets().openFd(pat);
	            player.setDataSource(afd.getFileDescriptor(),
	                    afd.getStartOffset(), afd.getLength());
	            afd.close();
	            player.prepare();

	            player.start();
	            player.seekTo(0);

	        } catch (Exception e) {

	        }

	    }
	@Override
	public void onCompletion(MediaPlayer arg0) {
	}
}
