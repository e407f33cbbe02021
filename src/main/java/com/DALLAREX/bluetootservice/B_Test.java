/*
 * Shows one connected Bluetooth LE device and sends it commands. onCreate wires the buttons,
 * registers a receiver for the service's GATT broadcasts and schedules a 5-second timeout that
 * drops the device unless the connecting overlay has been hidden by then. onResume builds an
 * avatar composite from a stored photo and frame bitmaps, then starts a background thread that
 * polls RSSI every 500 ms and, through a main-thread Handler, draws a matching signal frame over
 * that composite. Broadcasts hide the overlay, finish the screen or update two text views, and
 * buttons either write short byte commands through the service or save the device address in
 * shared preferences before opening another screen.
 */
package com.DALLAREX.bluetootservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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

public class B_Test extends Activity implements View.OnClickListener,MediaPlayer.OnCompletionListener{

    private Button findme,gps,shutdownButton,fanhui,set_but,cameraButton,record,setname_but,settx_but;
	/**
	 * Used only by play(); released in onDestroy.
	 */
	private MediaPlayer player = null; 
	private String mDeviceAddress;
    private String mDeviceName;
    Paint paint = new Paint();
    /**
     * bit_z_2j is the composite bitmap shown in avatarImage, and can_2j draws into it; setima()
     * keeps drawing into both after onResume has created them.
     */
    Bitmap bit_z_2j ,bit_bj;
    Bitmap bit_tx,bit_txzw;
    
    Bitmap signalBitmap;
    blu bluetoothLink;
    SharedPreferences preferences;
    Canvas can_2j;
    KeyEvent event;
    RelativeLayout connectingLayout;
    /**
     * Avatar photos are looked up in this folder by the file name stored in the database row for
     * the device.
     */
    static File fileFolder = new File("/storage/sdcard0/DCIM/toux");
    private B_BluetoothLeService mBluetoothLeService;
    boolean servicesDiscovered = false;
    int counter = 0;
    /**
     * Intent extra keys read in onCreate for the device name and address.
     */
    public static final String EXTRAS_DEVICE_NAME = "a_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "a_ADDRESS";
    Timer timer = new Timer();
    /**
     * Created as a field while the activity is built on the main thread, so its messages run on
     * that thread.
     */
    public Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
		    msg.getData();
		    switch (msg.what){
		    	case 1:
		    		// Notifications are enabled first, and the 11-byte payload is written only
		    		// after a 2-second pause that blocks the thread handling the message.
		    		mBluetoothLeService.enableLostNoti();
		    		try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		    		byte[] dta = new byte[11];
	    			dta[0] =0x0f;
					dta[1] =0x01;
					dta[2] =0x02;dta[3] =0x03;dta[4] =0x04;dta[5] =0x05;dta[6] =0x06;dta[7] =0x07;dta[8] =0x08;
					dta[9] =0x00;dta[10] =0x00;
		    		mBluetoothLeService.LostWriteData(dta);
		    		break;
		    }
        }};
       
      // Gives up on the device if the connection has not been set up within the delay
      TimerTask timeoutTask = new TimerTask() {
	public void run() {     
			if(connectingLayout.getVisibility() != View.INVISIBLE){
				// The toast is posted to timeoutHandler because a Toast has to be shown from a
				// thread with a Looper, which the Timer thread lacks.
				timeoutHandler.sendMessage(new Message());	
				Editor ed = preferences.edit();
				bluetoothLink.del();
	     		// Clearing Address2 and Name2 drops the stored device so it is not treated as
	     		// linked again.
	     		ed.putString("Address2", "");
	    		ed.putString("Name2", "");
	    		ed.commit();
	    		try {
					Thread.sleep(1000);
             	} catch (InterruptedException e) {
             		e.printStackTrace();
             	}
	    		B_Test.this.finish();
	    	}
        	}};
        	  
        Handler timeoutHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Toast.makeText(B_Test.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
            }
        };
        
    int rssi = 0;
    Boolean rssiEnabled = true;
    // Polls the RSSI and requests a redraw when it changes by at least 4
    Runnable rssiRunnable = new Runnable() {                                                               
        // Starts at 0, so the first non-zero reading (for example -50) differs by at least 4 and
        // always causes a draw.
        int lastRssi = 0;
    	public void run() {
            // The loop has no exit other than the activity being destroyed; onPause only stops the
            // redraw requests through rssiEnabled.
            while(!isDestroyed()){
            	try {
            		// If getrssi throws, rssi keeps its previous value and the loop continues.
            		rssi =  mBluetoothLeService.getrssi();                    	
            	}
            	catch(Exception e) {
            	};

            	// Fires only when one poll differs from the previous one by 4 or more: -60
            	// followed by -64 redraws, -60 followed by -63 does not. lastRssi is updated on
            	// every poll, so a drift of 1 per poll never triggers a redraw.
            	if((rssiEnabled) && (rssi !=0 ) && ((rssi - lastRssi >= 4) || (rssi - lastRssi <= -4))){
            		signalHandler.sendMessage(new Message());
            	}
                lastRssi = rssi;
                try {
                    Thread.sleep(500);               
                	}
                catch(Exception e) {
                };               
            }
        }
    };
    
    /**
     * Moves the redraw from the polling thread to the main thread, where views and the shared
     * canvas are touched.
     */
    Handler signalHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);          
            setima(rssi);
        }
    };
	/**
	 * A single Thread object for the activity's lifetime; a Thread can be started only once.
	 */
	Thread rssiThread = new Thread(rssiRunnable);  
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        preferences = getSharedPreferences("aaa", Context.MODE_PRIVATE);
        // Relies on DeviceScanActivity having set its static b_blu before this screen opens; its
        // service is reused for every write below.
        bluetoothLink = DeviceScanActivity.b_blu;
        mBluetoothLeService = bluetoothLink.b_mBluetoothLeService;
        CatchExcep aplication = new CatchExcep();  
        aplication.init(); 
        aplication.addActivity(this); 
        setContentView(R.layout.layoutest);
        SysApplication.getInstance().addActivity(this);
        dl_text = (TextView)findViewById(R.id.dl_text);
        wd_text = (TextView)findViewById(R.id.wd_text);
        connectingLayout = (RelativeLayout) findViewById(R.id.Rel_dd); 
       // "Blj" set to "t" hides the connecting overlay and marks services discovered. This also
       // keeps timeoutTask from giving up on the device.
       if(preferences.getString("Blj", "").equals("t")){
        	       	connectingLayout.setVisibility(View.INVISIBLE); 
					servicesDiscovered = true;
        }
        findme = (Button)findViewById(R.id.findme);
        gps =  (Button)findViewById(R.id.gps_but);
        gps.setOnClickListener(this);
        shutdownButton = (Button)findViewById(R.id.gj_but);
        shutdownButton.setOnClickListener(this);
        setname_but = (Button)findViewById(R.id.setname_but);
        setname_but.setOnClickListener(B_Test.this);
        settx_but = (Button)findViewById(R.id.settx_but);
        settx_but.setOnClickListener(B_Test.this);
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity, including while it is paused.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        final Intent intent = this.getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
       
        findme.setOnClickListener(this);
        fanhui = (Button)findViewById(R.id.fanhui_but);
        fanhui.setOnClickListener(this);
        set_but = (Button)findViewById(R.id.set_but);
        set_but.setOnClickListener(this);
        cameraButton = (Button)findViewById(R.id.zhaox_but);
        cameraButton.setOnClickListener(this);
        record=(Button)findViewById(R.id.record_but);
		record.setOnClickListener(this);
        player = new MediaPlayer();   
        player.setOnCompletionListener(B_Test.this);  
		player.reset();
        // Scheduled only once; onDestroy cancels the timer if the activity closes before the task
        // has run.
        timer.schedule(timeoutTask, 5000);
            
    }
    @Override
    protected void onResume() {
        super.onResume();
     
        // Reads only the first row for the address: column 1 is shown as the name and column 2 is
        // the photo file name inside fileFolder.
        Cursor c= StudentDB.queryStudent(B_Test.this, mDeviceAddress);
    	c.moveToNext(); 
    	TextView nameText = (TextView) findViewById(R.id.textView1);
    	nameText.setText(c.getString(1));
    	
    	File jpgFile = new File(fileFolder, c.getString(2));
    	if (jpgFile.exists()){		    		
    		// The saved photo is scaled down by byte2Bitmap and then turned 90 degrees; if no file
    		// is found, a bundled default avatar is used instead.
    		bit_tx = adjustPhotoRotation(byte2Bitmap(jpgFile.getPath()), 90);	    		
    	}else bit_tx = BitmapFactory.decodeResource(this.getResources(), R.drawable.touxiang1);
		
		bit_bj =  BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao); 
	    // The composite has the same size as the xinhao frame, so setima can later stretch each
	    // signal frame over it exactly.
	    bit_z_2j = Bitmap.createBitmap(bit_bj.getWidth(), bit_bj.getHeight(),Config.ARGB_8888);
	    can_2j = new Canvas(bit_z_2j);
	    // The photo box is computed from the frame width on both axes: with a width of 128, the
	    // box is (40,40)-(88,86).
	    can_2j.drawBitmap(bit_tx, new Rect(0,0,bit_tx.getWidth(),bit_tx.getHeight()), 
	    		new RectF(20*bit_bj.getWidth()/64,20*bit_bj.getWidth()/64,44*bit_bj.getWidth()/64,43*bit_bj.getWidth()/64), paint);
	    
	    bit_txzw = BitmapFactory.decodeResource(this.getResources(), R.drawable.txzw);
	    can_2j.drawBitmap(bit_txzw, new Rect(0,0,bit_txzw.getWidth(),bit_txzw.getHeight()), 
	    		new RectF(20*bit_bj.getWidth()/64,20*bit_bj.getWidth()/64,44*bit_bj.getWidth()/64,43*bit_bj.getWidth()/64), paint);
    	
    	// The frame goes on last, on top of the photo and the txzw overlay.
    	can_2j.drawBitmap(bit_bj, 0, 0, paint);
    	avatarImage = (ImageView)findViewById(R.id.imageView1);
    	avatarImage.setImageBitmap(bit_z_2j);	 
    	try {
    		rssiEnabled = true;
    		// A second onResume tries to start the same thread again; Thread rejects that with an
    		// exception, the empty catch swallows it, and polling continues from the first start.
    		rssiThread.start(); 
		} catch (Exception e) { };
    	c.close();
    	// The source bitmaps can be recycled here because their pixels have already been copied
    	// into bit_z_2j.
    	bit_bj.recycle();
    	bit_tx.recycle();
    	bit_txzw.recycle();
    }
    
  
    // Draws the signal-strength frame matching the given RSSI over the avatar
    public void setima(int rssiValue){   
    	// Each frame covers a 4 dBm band: above -40 is xinhao, -40 down to -43 is xinhao1, and so
    	// on, with -108 or below using xinhao18. For example, -61 fails the -60 test and passes
    	// the -64 test, so it selects xinhao6.
    	if(rssiValue > -40){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao);
    	}else if(rssiValue > -44){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao1);
    	}else if(rssiValue > -48){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao2);
    	}else if(rssiValue > -52){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao3);
    	}else if(rssiValue > -56){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao4);
    	}else if(rssiValue > -60){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao5);
    	}else if(rssiValue > -64){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao6);
    	}else if(rssiValue > -68){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao7);
    	}else if(rssiValue > -72){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao8);
    	}else if(rssiValue > -76){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao9);
    	}else if(rssiValue > -80){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao10);
    	}else if(rssiValue > -84){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao11);
    	}else if(rssiValue > -88){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao12);
    	}else if(rssiValue > -92){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao13);
    	}else if(rssiValue > -96){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao14);
    	}else if(rssiValue > -100){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao15);
    	}else if(rssiValue > -104){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao16);
    	}else if(rssiValue > -108){
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao17);
    	}else {
    		signalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xinhao18);
    	}	
    	// The frame is stretched over the entire composite and drawn on top of what is already
    	// there without clearing it first.
    	can_2j.drawBitmap(signalBitmap, new Rect(0,0,signalBitmap.getWidth(),signalBitmap.getHeight()), 
    			new RectF(0,0,bit_z_2j.getWidth(),bit_z_2j.getHeight()), paint);
    	avatarImage.setImageBitmap(bit_z_2j);
    	// Safe to recycle at once because the canvas has already copied the pixels into bit_z_2j.
    	signalBitmap.recycle();
    }
    
    
	
	/**
	 * Returns null for a null or empty path; otherwise the file is decoded with a sample size
	 * chosen from its length in bytes.
	 */
	public static Bitmap byte2Bitmap(String path){
		Bitmap photo = null ;
		if ( path != null && path.length() >=1 ) {
			File avatarFile = new File( path );
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Larger files are decoded at a coarser sample size: a 100 KB file falls in the
			// 50-300k band and gets inSampleSize 4, which asks for a quarter of the width and
			// height.
			if(avatarFile.length() < 20480){	//0-20k
				options.inSampleSize = 1;
			}
			else if(avatarFile.length() < 50*1024){	//20-50k
				options.inSampleSize = 2;
			}
			else if(avatarFile.length() < 300*1024){	//50-300k
				options.inSampleSize = 4;
			}
			else if(avatarFile.length() < 800*1024){		//300-800k
				options.inSampleSize = 6;
			}
			else if(avatarFile.length() < 1024*1024){		//800-1024k
				options.inSampleSize = 8;
			}
			else {
				options.inSampleSize = 10;	//1024k-
			}
			photo = BitmapFactory.decodeFile(avatarFile.getPath(), options);
		}
		return photo;
	}
	
	/**
	 * Rotates about the centre, then shifts the result into a bitmap with width and height
	 * swapped.
	 */
	public Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree)
	{
		//旋转图片 动作 
		Matrix m = new Matrix(); 
		m.setRotate(orientationDegree, (float) bm.getWidth()/2, (float) bm.getHeight()/2); 
		float targetX, targetY; 
		// Any angle other than 90 uses (height, width) as its target offset; only 90 is passed in
		// this activity.
		if (orientationDegree == 90) { 
			targetX = bm.getHeight() ; 
			targetY = 0; 
		} 
		else 
		{ 
			targetX = bm.getHeight(); 
			targetY = bm.getWidth(); 
		}

		final float[] values = new float[9]; 
		m.getValues(values); 

		float x1 = values[Matrix.MTRANS_X]; 
		float y1 = values[Matrix.MTRANS_Y]; 

		// Example with a 100x60 bitmap at 90 degrees: rotating about (50,30) gives a translation
		// of (80,-20), and shifting by (60-80, 0+20) maps (0,0) to (60,0) and (100,60) to (0,100),
		// which fits the 60x100 output.
		m.postTranslate(targetX - x1, targetY - y1); 

		Bitmap canvasBitmap = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888); 

		Paint paint = new Paint(); 
		Canvas canvas = new Canvas(canvasBitmap); 
		canvas.drawBitmap(bm, m, paint); 

		return canvasBitmap;
	}
	
	/**
	 * These action strings have to match exactly the ones the receiver compares and the ones the
	 * service broadcasts.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_B");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_B");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_B");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_B");
    return intentFilter;
	}
    
    @Override
    protected void onPause() {
    	// Stops only the redraw requests; the polling thread keeps running until isDestroyed() is
    	// true.
    	rssiEnabled = false;
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a still-pending timeoutTask from running after the activity is
        // gone.
        timer.cancel();  
		timer.purge();
		// The player is released here, so play() must not be called after onDestroy.
		player.stop();
		player.release();
        unregisterReceiver(mGattUpdateReceiver);
        mBluetoothLeService = null;
        // bit_z_2j is created in onResume, so this recycle depends on onResume having run at least
        // once.
        bit_z_2j.recycle();
      
    }

	@Override
	public void onClick(View v) {
			// Each check below is a separate if rather than else-if, but a click comes from one
			// view, so at most one branch matches.
			if(v == findme){
				byte[] data = new byte[3];
			    data[0] = (byte) 0xaa;
			    data[1] = (byte) 0x05;
			    // The third byte is the low 8 bits of the sum of the first two: 0xaa + 0x05 =
			    // 0xaf.
			    data[2] = (byte) (data[0] + data[1]);
			    mBluetoothLeService.LostWriteData(data);
			}
			
			if(v == shutdownButton){
        		byte[] data = new byte[3];
			    data[0] = (byte) 0xaa;
			    data[1] = (byte) 0x07;
			    // Same form as above: 0xaa + 0x07 = 0xb1.
			    data[2] = (byte) (data[0] + data[1]);
			    mBluetoothLeService.LostWriteData(data);
        		bluetoothLink.del();
	     		Editor ed = preferences.edit(); 
	    		ed.putString("Address2", "");
	    		ed.putString("Name2", "");
	    		// Setting Blj to "f" means the next onCreate leaves the connecting overlay
	    		// visible, so the timeout applies again.
	    		ed.putString("Blj", "f");
	    		ed.commit();
	    		try { 
					Thread.sleep(1000);
             	} catch (InterruptedException e) {
             		e.printStackTrace();
             	}
	    		B_Test.this.finish();
        	 }
			if(v == this.fanhui){
        		 finish();           		
        		  }
			
			// Acts only while the ZX preference is empty; releasing the shared camera is attempted
			// first, and any error is ignored.
			if((v == cameraButton)&& 
					preferences.getString("ZX", "").equals("")){
	           		  try {
						  DeviceScanActivity.camera.release();
						  DeviceScanActivity.boo_sg = true;
					} catch (Exception e) {
					}
	     		 		Editor ed = preferences.edit();
	     		 		// Stores "B" under a key named after the screen about to be opened.
	     		 		ed.putString("zhaoxji", "B");
	    		 		ed.commit(); 
	           		  Intent intentz = new Intent(B_Test.this,zhaoxji.class);
	    		 		startActivity(intentz); 
	    		 		 
	    		  }
			  if(v ==gps){
	        		
					Intent intent = new Intent(this,Tab.class);
		
				    startActivity(intent);
				      
				}
			  if(v ==this.record){
	        	    Editor ed = preferences.edit();
	    			ed.putString("Myrecord", "B");
	    			ed.commit();
					Intent intent=new Intent();
					intent.setClass(this, Myrecord.class);
					startActivity(intent);
						
	     		}
			  if(v ==this.settx_but){
	        	    Editor ed = preferences.edit();
	    			// Set_tx, Set_name and SetAll are each opened after the device address is
	    			// stored under their own preference key.
	    			ed.putString("settx", mDeviceAddress);
	    			ed.commit();
					Intent intent =new Intent();
					intent.setClass(this, Set_tx.class);
					startActivity(intent);
			  }
			  if(this.setname_but==v){
	        	    Editor ed = preferences.edit();
	    			ed.putString("setname", mDeviceAddress);					
	    			ed.commit();
					Intent intent =new Intent();
					intent.setClass(this, Set_name.class);
					startActivity(intent);
			  }
			  if(v ==this.set_but){
	        	    Editor ed = preferences.edit();
	    			ed.putString("setall", mDeviceAddress);
	    			ed.commit();
					Intent intent =new Intent();
					intent.setClass(this, SetAll.class);
					startActivity(intent);
			  }
	}

	TextView dl_text,wd_text;
	ImageView avatarImage;
	 private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The connected broadcast is matched but causes no action; the screen waits for the
        // services-discovered broadcast instead.
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_B".equals(action)) {
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_B".equals(action)) {
        	servicesDiscovered = false;
        	B_Test.this.finish();
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_B".equals(action)) {
        	// Hiding the overlay is also what stops timeoutTask from dropping the device.
        	connectingLayout.setVisibility(View.INVISIBLE);
			servicesDiscovered = true;          
        }else if("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_B".equals(action)){
        	Log.d("test", "ACTION_DATA_AVAILABLE");
        	// Reads the service's static data_s buffer: byte 0 selects the field (0x07 for
        	// dl_text, 0x08 for wd_text), and byte 1 is shown only when it differs from the last
        	// value shown.
        	if((B_BluetoothLeService.data_s[0] == 0x07)&&(B_BluetoothLeService.data_s[1] != blue_dl)){
        		blue_dl = B_BluetoothLeService.data_s[1];
        		dl_text.setText(blue_dl+""); 
        	}
        	if((B_BluetoothLeService.data_s[0] == 0x08)&&(B_BluetoothLeService.data_s[1] != blue_wd)){
        		blue_wd = B_BluetoothLeService.data_s[1];
        		wd_text.setText(blue_wd+"");
        	   }
        }   
    }
};
  /**
   * Last values shown in dl_text and wd_text; both start at 0, so a first reading of 0 does not
   * update the text.
   */
  int blue_dl = 0,blue_wd = 0;
    Boolean active = true;
	  
	/**
	 * Returns false for every key, so the default handling still runs after the back-key work
	 * below.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
		  { 
			Editor ed = preferences.edit();
	   		
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
						// Before services are discovered, going back also drops the stored device;
						// afterwards it only closes the screen, and the editor is left
						// uncommitted.
						if(!servicesDiscovered){
								bluetoothLink.del();
						 		ed.putString("Address2", "");
						 		ed.putString("Name2", "");
						 		ed.commit();	
						  		try { 
									Thread.sleep(1000);
				             	} catch (InterruptedException e) {} 
				             	finish();	 						 		
						}else B_Test.this.finish();
					}
			 } 
		   return false; 

	}
	/**
	 * name is a path inside the app's assets, and any failure while loading or playing is ignored
	 * silently.
	 */
	public void play(String name) {  

		try {
			player.pause();
			player.stop();
			player.reset(); 
			// Assets are read through a file descriptor with a start offset and length, so the
			// player reads only this file's bytes.
			AssetFileDescriptor fileDescriptor = this.getAssets().openFd(name);  
			player.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());  
			fileDescriptor.close();
			// prepare() is synchronous, so start() can follow at once.
			player.prepare();
			player.start();  
			player.seekTo(0);  	
		} catch (Exception e) { 

		}  
    }  
    

	@Override
	public void onCompletion(MediaPlayer player) {
	}
}
