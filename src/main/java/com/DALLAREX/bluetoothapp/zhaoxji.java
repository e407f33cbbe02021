/*
 * Runs a camera screen that previews from the back or front camera and saves JPEG photos into a
 * fixed folder. It is driven by its own buttons, the hardware camera key, or Bluetooth broadcasts.
 * onCreate wires the views and registers a receiver for the service letter stored under "zhaoxji"
 * in the "aaa" preferences. The receiver reads that service's static data_s array: command 1
 * closes the screen, 2 switches camera, 3 shoots. A switch flips cameraIndex and reruns onCreate,
 * so the new SurfaceView reopens the camera. MyPictureCallback saves each shot through
 * saveToSDCard, which rotates front-camera photos and asks the media scanner to index the file.
 */
package com.DALLAREX.bluetoothapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.DALLAREX.bluetootservice.A_BluetoothLeService;
import com.DALLAREX.bluetootservice.B_BluetoothLeService;
import com.DALLAREX.bluetootservice.C_BluetoothLeService;
import com.DALLAREX.bluetootservice.D_BluetoothLeService;
import com.DALLAREX.bluetootservice.E_BluetoothLeService;
import com.DALLAREX.excep.CatchExcep;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class zhaoxji extends Activity implements OnClickListener,OnCompletionListener{
	/**
	 * Static so the static saveToSDCard can send the media scan broadcast; it holds the most
	 * recently created instance.
	 */
	static Context context;
	/**
	 * Static so makeGattUpdateIntentFilter and the receiver can read the service letter; onCreate
	 * must assign it before the receiver is registered.
	 */
	static SharedPreferences preferences;
	private View layout;
	ImageView thumbnail;
	private Camera camera;
	private Parameters parameters=null;
	private MediaPlayer player=null;
	/**
	 * 摄像头ID（0:后置，1:前置） 
	 */
	int cameraIndex = 0;
	/**
	 * 1 means torch not selected; onClick toggles it together with boo_sg, so flashState 1 always
	 * pairs with boo_sg false.
	 */
	int flashState = 1;
	/**
	 * Null until the first photo; MyPictureCallback replaces it with a Bundle holding the JPEG
	 * bytes, and every camera switch passes it to onCreate.
	 */
	Bundle bundle=null;
	/**
	 * Set by surfaceCreated when camera 1 opens and read by the static saveToSDCard to decide
	 * whether to rotate the saved photo.
	 */
	static Boolean front=false;
	/**
	 * mkdir creates only the last folder level, so if the parent is missing the folder stays
	 * absent and saving fails with an IOException.
	 */
	static File fileFolder=new File("/storage/sdcard0/DCIM/Play");
	ImageView sg_but;
	Button paizhao_but,fh_but,sxt_but;
	ZoomControls zoom;
	SurfaceView surfaceView;
	/**
	 * When true, shots from the on-screen button and Bluetooth command 3 light the torch first,
	 * and MyPictureCallback turns it off after saving.
	 */
	Boolean boo_sg=false;
	/** True once mGattUpdateReceiver is registered; a camera switch runs onCreate again. */
	boolean listening=false;
	@Override
	protected void onPause() {
		super.onPause();
	}
	 @Override
     protected void onRestart() {
	     super.onRestart();
	 }
	/**
	 * Asks the media scanner to index this one file, so the gallery shows it without a full
	 * rescan.
	 */
	private static void requestScanFile(Context context, File file){
	    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    intent.setData(Uri.fromFile(file));
	    context.sendBroadcast(intent);
	}
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		CatchExcep application =new CatchExcep();
		 application.init();
		  application.addActivity(this);
		super.onCreate(savedInstanceState);
		// Stops the vibration started in DeviceScanActivity and releases the camera it holds, so
		// Camera.open here can succeed; if release throws, the exception is ignored and that
		// activity's boo_sg is left unchanged.
		DeviceScanActivity.vibrator.cancel();
		DeviceScanActivity.vib=false;
		try {
			DeviceScanActivity.camera.release();
			DeviceScanActivity.boo_sg=true;
		} catch (Exception e) {
		}
		context = this;
		// Must run before the registration below, because the intent filter is built from the
		// service letter in these preferences.
		preferences = getSharedPreferences("aaa",MODE_PRIVATE);
		if (!fileFolder.exists()){fileFolder.mkdir();} 
		setContentView(R.layout.zhaoxj); 
		SysApplication.getInstance().addActivity(this);
		Editor ed = preferences.edit();
		// "ZX" is "1" while this screen exists; onDestroy clears it.
		ed.putString("ZX", "1");
		ed.commit();
		// A camera switch re-enters onCreate with the old player still set, so it is released
		// before a new one replaces it.
		if(player!=null){player.release();}
		player=new MediaPlayer();
		player.setOnCompletionListener(this);
		player.reset();
		paizhao_but = (Button) findViewById(R.id.takepicture);
		paizhao_but.setOnClickListener(this);
		fh_but=(Button)findViewById(R.id.fanhui_but);
		fh_but.setOnClickListener(this);
		sxt_but=(Button)findViewById(R.id.sxt_but);
		sxt_but.setOnClickListener(this);
		zoom=(ZoomControls)findViewById(R.id.zoomControls1);
		zoom.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setZoomIn();
			}
		});
		zoom.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setZoomOut();
			}
		});
		sg_but=(ImageView)findViewById(R.id.sg_but);
		sg_but.setOnClickListener(this);
		/**
		 * 图库预览图片
		 */
		thumbnail = (ImageView)findViewById(R.id.scalePic);
		thumbnail.setOnClickListener(this);
		// listFiles returns null for a missing folder and an empty array for an empty one; either
		// way f[0] throws, the exception is swallowed and no thumbnail is set. Otherwise it shows
		// whichever entry comes first, in no guaranteed order.
		File[] f = fileFolder.listFiles();
		try {
			thumbnail.setImageBitmap(byte2Bitmap(f[0].getPath()));
		} catch (Exception e) {
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		this.layout = findViewById(R.id.buttonLayout);  
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setFixedSize(176, 144);
		surfaceView.getHolder().setKeepScreenOn(true); 
		// SurfaceCallback opens the camera when this surface is created and releases it when
		// destroyed; rerunning setContentView on a camera switch swaps in a new surface, which is
		// how the other camera gets opened.
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.setOnClickListener(this);
		// Only the action for the service selected at this moment is registered; with any other
		// preference value the filter is empty and no commands arrive. It is registered once, so
		// after a camera switch each command is still handled once.
		if (!listening) {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			listening = true;
		}
	}
	/**
	 * Picks the sample size from the file's byte length, so bigger files decode to smaller
	 * bitmaps; a null or empty path returns null. Example: a 100 KB file is under 300*1024 bytes,
	 * gets inSampleSize 4 and decodes at about a quarter of its width and height.
	 */
	public static Bitmap byte2Bitmap(String path){
		Bitmap bitmap=null;
		if(path != null && path.length()>=1){
			File file=new File(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if(file.length()<20*1024){
				opts.inSampleSize = 1;
			}else if(file.length()<50*1024){
				opts.inSampleSize = 2;
			}else if(file.length()<300*1024){
				opts.inSampleSize = 4;
			}else if(file.length()<800*1024){
				opts.inSampleSize = 6;
			}else if(file.length()<1024*1024){
				opts.inSampleSize = 8;
			}else{
				opts.inSampleSize = 10;
			}
			bitmap=BitmapFactory.decodeFile(file.getPath(),opts);
		}
		return bitmap;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the "ZX" marker and the selected service letter, then unregisters the receiver
		// that onCreate registered once.
		Editor ed = preferences.edit();
		ed.putString("ZX", "");
		ed.putString("zhaoxji", "");
		ed.commit();
		unregisterReceiver(mGattUpdateReceiver);
		player.release();
	}
	/**
	 * Only the branch whose letter matches "zhaoxji" acts, reading that service's static data_s:
	 * element 0 must equal 0xffffffaa, and element 1 selects the command (1 close, 2 switch
	 * camera, 3 shoot). The five branches do the same work for services A to E.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(zhaoxji.preferences.getString("zhaoxji", "").equals("A")){
				if (A_BluetoothLeService.data_s[1] == 2 && A_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
						// Flips cameraIndex between 0 and 1 and reruns onCreate with the last
						// photo bundle; the listening flag keeps the receiver from being
						// registered twice.
						if(cameraIndex==0){
							try {
								cameraIndex=1;
								onCreate(bundle);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							cameraIndex=0;
							onCreate(bundle);
						}
				}
				// 如果是1返回
				if (A_BluetoothLeService.data_s[1] == 1 && A_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
						finish();
				}
				if (A_BluetoothLeService.data_s[1] == 3 && A_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					// camera is null while no surface holds an open camera, and then the command
					// is ignored. With the torch selected it is lit and the thread waits 500 ms
					// before the shot; errors from takePicture are swallowed.
					if (camera!=null){
						if(boo_sg){
							opensg();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						play("km.mp3");
						try {
							camera.takePicture(null, null, new MyPictureCallback());
						} catch (Exception e) {
						}
					}
				}
			}
			if(zhaoxji.preferences.getString("zhaoxji", "").equals("B")){
				//如果是1返回
				if (B_BluetoothLeService.data_s[1] == 1 && B_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					finish();
				}
				//如果是2换镜头
				if (B_BluetoothLeService.data_s[1] == 2 && B_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					if(cameraIndex==0){
						try {
							cameraIndex=1;
							onCreate(bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						cameraIndex=0;
						onCreate(bundle);
					}
				}
				//如果是3拍照
				if (B_BluetoothLeService.data_s[1] == 3 && B_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					if (camera!=null){
						if(boo_sg){
							opensg();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						play("km.mp3");
						try {
							camera.takePicture(null, null, new MyPictureCallback());
						} catch (Exception e) {
						}
					}
				}
			}
			if(zhaoxji.preferences.getString("zhaoxji", "").equals("C")){
				//如果是2换镜头
				if (C_BluetoothLeService.data_s[1] == 2 && C_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					if(cameraIndex==0){
						try {
							cameraIndex=1;
							onCreate(bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						cameraIndex=0;
						onCreate(bundle);
					}
				}
				//如果是1返回
				if (C_BluetoothLeService.data_s[1] == 1 && C_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					finish();
				}
				//如果是3拍照
				if (C_BluetoothLeService.data_s[1] == 3 && C_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					if (camera!=null){
						if(boo_sg){
							opensg();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						play("km.mp3");
						try {
							camera.takePicture(null, null, new MyPictureCallback());
						} catch (Exception e) {
						}
					}
				}
			}
			if(zhaoxji.preferences.getString("zhaoxji", "").equals("D")){
				//如果是1返回
				if (D_BluetoothLeService.data_s[1] == 1 && D_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					finish();
				}
				//如果是2换镜头
				if (D_BluetoothLeService.data_s[1] == 2 && D_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					if(cameraIndex==0){
						try {
							cameraIndex=1;
							onCreate(bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						cameraIndex=0; 
						onCreate(bundle);
					}
				}
				//如果是3拍照
				if (D_BluetoothLeService.data_s[1] == 3 && D_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					if (camera!=null){
						if(boo_sg){
							opensg();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						play("km.mp3");
						try {
							camera.takePicture(null, null, new MyPictureCallback());
						} catch (Exception e) {
						}
					}
				}
			}
			if(zhaoxji.preferences.getString("zhaoxji", "").equals("E")){
				//如果是2换镜头
				if (E_BluetoothLeService.data_s[1] == 2 && E_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					if(cameraIndex==0){
						try {
							cameraIndex=1;
							onCreate(bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						cameraIndex=0;
						onCreate(bundle);
					}
				}
				//如果是1返回
				if (E_BluetoothLeService.data_s[1] == 1 && E_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					finish();
				}
				//如果是3拍照
				if (E_BluetoothLeService.data_s[1] == 3 && E_BluetoothLeService.data_s[0] == 0xffffffaa)
				{
					if (camera!=null){
						if(boo_sg){
							opensg();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						play("km.mp3");
						try {
							camera.takePicture(null, null, new MyPictureCallback());
						} catch (Exception e) {
						}
					}
				}
			} 
		}
	};
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		if(zhaoxji.preferences.getString("zhaoxji", "").equals("A")){
			intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A");  
		}
        if(zhaoxji.preferences.getString("zhaoxji", "").equals("B")){
        	intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_B");  
		}
        if(zhaoxji.preferences.getString("zhaoxji", "").equals("C")){
        	intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_C");  
		}
        if(zhaoxji.preferences.getString("zhaoxji", "").equals("D")){
        	intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_D");   
		}
        if(zhaoxji.preferences.getString("zhaoxji", "").equals("E")){
        	intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_E");  
		}
        return intentFilter;
    }
	/**
	 * Saves the captured JPEG, turns the torch off and restarts preview, which stops after each
	 * takePicture. If saving fails, a message says so and preview is restarted all the same.
	 */
	public final class MyPictureCallback implements PictureCallback {
		  @Override
		  public void onPictureTaken(byte[] data, Camera camera) {
		   try {
		    // Holds the latest photo bytes; a later camera switch hands this bundle to onCreate.
		    bundle = new Bundle();  
		    bundle.putByteArray ("bytes", data); //将图片字节数据保存在bundle当中
		    saveToSDCard(data); //保存图片到sd卡中
		    Toast.makeText(getApplicationContext(), "Take photos success", Toast.LENGTH_SHORT).show();
		    if(boo_sg){
		    	closesg();
		    }
		    /**
		     * 一般我们调用Camera.takePicture()方法，此方法执行之后，
		     * Camera虽然会继续preview但是preview上看到的界面是执行此方法的上一帧的画面，
		     * 也就是说如果拍照的瞬间人在动，在preview上看到的还是动之前的画面。camera1.startPreview()
		     * 如果想要马上看到当前的画面，就再调用一次startPreview()，一般放在PictureCallback类的onPictureTaken()方法里。
		     */
		    camera.startPreview();//拍完照后，重新开始预览
		   } catch (Exception e) {
		    e.printStackTrace();
		    Toast.makeText(getApplicationContext(), "Take photos failed", Toast.LENGTH_SHORT).show();
		    camera.startPreview();
		   }
		  }
		 }
	/** 
	 * 自动对焦回调
	 */
	AutoFocusCallback autoFocusCallBack = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			System.out.println("focus------------->"+success);
		}
	};
	/**
	 * 图像的保存
	 */
	public static void saveToSDCard(byte[] data) throws IOException {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String filename = dateFormat.format(date) + ".jpg";
		if (!fileFolder.exists()){fileFolder.mkdir();}
		File jpgFile = new File(fileFolder, filename);
		FileOutputStream outputStream = new FileOutputStream(jpgFile); // 文件输出流
		try {
			outputStream.write(data); // 写入sd卡中  
		} finally {
			outputStream.close(); // 关闭输出流
		}
		// Front camera photos are decoded again, downsampled by byte2Bitmap, rotated 180 degrees
		// and rewritten as JPEG under the same file name.
		if(front){
			// If decoding returns null, adjustPhotoRotation throws a NullPointerException that
			// MyPictureCallback reports as a failed shot, although the unrotated file has already
			// been written.
			Bitmap b=adjustPhotoRotation(byte2Bitmap(jpgFile.getPath()), 180);
			FileOutputStream outputStream1 = new FileOutputStream(jpgFile);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			try {
				outputStream1.write(baos.toByteArray());
			} finally {
				outputStream1.close();
			}
			b.recycle();
		}
		// Uses the static context, the last created instance of this screen.
		requestScanFile(context, jpgFile);  //更新至图库
	}
	/**
	 * 监听相机按钮按下
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/**
		 * 拍照按钮
		 */
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			if (camera!=null){
				// Only the first event of a held key shoots; this path plays the sound but never
				// lights the torch.
				if (event.getRepeatCount() == 0) {//防止长按多次重复调用
					play("km.mp3");
					try {
						camera.takePicture(null, null, new MyPictureCallback());
					} catch (Exception e) {
					}
				}
			}
			break;
		default:
			break;
		}
		// Back closes the screen and the event still goes on to super.onKeyDown.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			finish();
		} 
		return super.onKeyDown(keyCode, event); 
	}
	private final class SurfaceCallback implements Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (camera == null) return; // neither camera could be opened
			//获取照相机参数到Parameters对象中
			parameters = camera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setPreviewSize(width, height);
			parameters.setPreviewFrameRate(5);  //设置每秒显示5帧  
			parameters.setPictureSize(width, height); 
			//照片质量
			parameters.setJpegQuality(80);
		}
		@SuppressLint("NewApi")
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// If the requested camera cannot be opened it falls back to camera 0; if that
				// fails too, the method returns with no preview and camera left as it was.
				camera = Camera.open(cameraIndex); // 取得相机对象  
				// 判断是否是前置摄像头
				if (cameraIndex == 1) {
					front = true; // 是  
				} else {
					front = false;// 否 
				} 
			} catch (Exception e1) { 
				try {
					camera = Camera.open(0);
				} catch (Exception e2) {
					return;
				}
			}
			try {
				camera.setPreviewDisplay(holder); // 捕获预览图像数据
				//设置显示的偏转角度
				camera.setDisplayOrientation(getPreviewDegree(zhaoxji.this));
				camera.startPreview(); // 开始预览
			} catch (Exception e) {
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Frees the camera whenever the surface goes away, including the old surface replaced
			// during a camera switch; nulling it makes the shooting paths skip until a new surface
			// opens one.
			if (camera != null){
				camera.release();  
			    camera = null;  
			} 
		}
	}
	/**
	 * Maps display rotation to the angle for setDisplayOrientation as (90 − rotation) mod 360:
	 * ROTATION_0 gives 90, ROTATION_90 gives 0, ROTATION_180 gives (90 − 180 + 360) mod 360 = 270,
	 * ROTATION_270 gives 180.
	 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Same sequence as Bluetooth command 3: optional torch with a 500 ms wait, shutter sound,
		// then takePicture.
		if(v==paizhao_but){
			if (camera!=null){
				if(boo_sg){
					opensg();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				play("km.mp3");
				try {
					camera.takePicture(null, null, new MyPictureCallback()); 
				} catch (Exception e) {
				}
			}
		}
		// Opens ShowPicActivity and closes this screen.
		if(v==thumbnail){
			Intent intent=new Intent(this, ShowPicActivity.class);
			startActivity(intent);
			finish();
		}
		if(v==fh_but){
			finish();
		}
		// Same toggle as Bluetooth command 2.
		if(v==sxt_but){
			if(cameraIndex==0){
				try {
					cameraIndex=1;
					onCreate(bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				cameraIndex=0;
				onCreate(bundle);
			}
		}
		// The first tap selects the torch (flashState 0, boo_sg true) and shows xjsg1; the next
		// tap reverses both and shows xjsg2.
		if(v==sg_but){
			if (flashState == 1) {
				flashState=0; 
				boo_sg=true;
				sg_but.setBackgroundResource(R.drawable.xjsg1);
			} else {
				flashState=1;
				boo_sg=false;
				sg_but.setBackgroundResource(R.drawable.xjsg2);
			}
		}
		if(v==surfaceView && camera!=null){  
			camera.autoFocus(autoFocusCallBack);  
		}
	}
	/**
	 * 闪光灯打开
	 */
	public void opensg(){
		PackageManager pm = this.getPackageManager();
	    FeatureInfo[] features = pm.getSystemAvailableFeatures();
	    for (FeatureInfo info : features) {
	        if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) { // 判断设备是否支持闪光  
	            Parameters parameters = camera.getParameters();
	            parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
	            camera.setParameters(parameters);
				camera.startPreview(); 
	        }
	    }
	}
	/**
	 * 闪光灯关闭
	 */
	public void closesg(){
		Parameters p = camera.getParameters();
		p.setFlashMode(Parameters.FLASH_MODE_OFF);
		camera.setParameters(p);
	}
	/**
	 * 焦距
	 */
	int zoomValue=0;
	public void setZoomIn(){
		  try {
			  Camera.Parameters parameters = camera.getParameters();
		       if (zoomValue<30) 
		          zoomValue=zoomValue+5; 
		      parameters.setZoom(zoomValue);
		      camera.setParameters(parameters);
		   } catch (Exception e) {
			   e.printStackTrace();
		    } 
	}
	public void setZoomOut(){
		  try {
			  Camera.Parameters parameters = camera.getParameters();
			      if(zoomValue>0)
			          zoomValue=zoomValue-5; 
			      parameters.setZoom(zoomValue);
			      camera.setParameters(parameters);
		   } catch (Exception e) {
			   e.printStackTrace();
		    }
	}
	/**
	 * 拍照声音
	 */
	public void play(String pat){
		try {
			player.pause();
			player.stop();
			player.reset();
			AssetFileDescriptor afd=getAssets().openFd(pat);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),  
		            afd.getLength());
			afd.close();
			player.prepare(); 
			player.start();
			player.seekTo(0);
		} catch (Exception e) {
		}
	}
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
	}
	/**
	 * Draws bm into a new ARGB_8888 bitmap of the same size through a rotation about (width,
	 * width), then a translation that moves the rotation's offset to (targetX, targetY). For 180
	 * degrees, (x, y) first maps to (2w − x, 2w − y); adding (w − 2w, h − 2w) leaves (w − x, h −
	 * y). So in a 4×3 bitmap, pixel (0,0) lands at corner (4,3), a half-turn inside the same
	 * frame. This screen only passes 180.
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
	    Matrix m = new Matrix();
	    m.setRotate(orientationDegree, bm.getWidth(), bm.getWidth());
	    float targetX, targetY;
	    if (orientationDegree == 90) {
	       targetX = bm.getWidth();
	       targetY = 0;
	    } else {
	       targetX = bm.getWidth();
	       targetY = bm.getHeight();
	    }

	    final float[] values = new float[9];
	    m.getValues(values);

	    float x1 = values[Matrix.MTRANS_X];
	    float y1 = values[Matrix.MTRANS_Y];

	    m.postTranslate(targetX - x1, targetY - y1);
	    Bitmap bm1 = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
	    Paint paint = new Paint();
	    Canvas canvas = new Canvas(bm1);
	    canvas.drawBitmap(bm, m, paint);

	    return bm1;

	}
}
