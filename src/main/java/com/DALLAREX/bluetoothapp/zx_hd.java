/*
 * Runs a camera screen that shows a live preview and saves one photo per capture, then closes. A
 * capture starts from the shutter button, the hardware camera key, or a Bluetooth LE data
 * broadcast. For the broadcast, the shared preference "zhaoxji" names one of the A to E services,
 * and that service's data_s must hold 0xAA followed by 3. Each capture passes through
 * MyPictureCallback to saveToSDCard, which names the JPEG from a StudentDB row chosen by the
 * "settx" preference and flips front-camera shots. The static preferences field must be set in
 * onCreate before the receiver filter is built, and "ZX" marks the screen as open from onCreate
 * until onDestroy.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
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
import com.DALLAREX.mysqlite.StudentDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class zx_hd extends Activity implements OnClickListener,
		OnCompletionListener {
	/**
	 * Fixed photo folder; mkdir creates only this last level, so its parent must already exist.
	 */
	static File fileFolder = new File("/storage/sdcard0/DCIM/toux");
	private Camera camera;
	SurfaceView surfaceView;
	Button paizhao_but;
	ImageView thumbnail;
	Button fh_but;
	Button sxt_but;
	ImageView sg_but;
	private Camera.Parameters parameters = null;
	private MediaPlayer player = null;
	/**
	 * Set in surfaceCreated and true only when camera index 1 opened; if that open fails and
	 * camera 0 is used instead, the flag keeps its earlier value.
	 */
	Boolean front = false;// 是否前置
	/**
	 * Toggled between 0 and 1 by sxt_but; surfaceCreated opens the camera with this index.
	 */
	int cameraIndex = 0;// 0是后置
	/**
	 * 1 means torch off and 0 means torch requested; each tap of sg_but flips it in onClick.
	 */
	int flashState = 1;// 是否闪关
	/**
	 * Filled by each picture callback with the image bytes under "bytes", and passed back into
	 * onCreate when switching camera.
	 */
	Bundle bundle = null;
	/**
	 * Static so that the static makeGattUpdateIntentFilter can read it; assigned in onCreate.
	 */
	static SharedPreferences preferences;
	private View layout;// 布局控件
	ZoomControls zoom;// 缩放
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops the vibration and frees the camera held by DeviceScanActivity before this screen
		// opens its own; if release throws, the error is dropped and boo_sg is left unchanged.
		DeviceScanActivity.vibrator.cancel();
		DeviceScanActivity.vib = false;
		try {
			DeviceScanActivity.camera.release();
			DeviceScanActivity.boo_sg = true;
		} catch (Exception e1) {
		}
		SysApplication.getInstance().addActivity(this);
		if (!fileFolder.exists()) {// 照片存储的文件夹
			fileFolder.mkdir();
		}
		setContentView(R.layout.zhaoxj);
		// When onCreate is re-run for a camera switch, an existing player is released here before
		// a new one replaces it.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.reset();
		preferences = getSharedPreferences("aaa",Activity.MODE_PRIVATE);
		Editor ed=preferences.edit();
		// "ZX" set to "1" marks this screen as open until onDestroy clears it.
		ed.putString("ZX","1"); 
		ed.commit();
		paizhao_but = (Button) findViewById(R.id.takepicture);
		paizhao_but.setOnClickListener(this);
		fh_but = (Button) findViewById(R.id.fanhui_but);
		fh_but.setOnClickListener(this);
		sxt_but = (Button) findViewById(R.id.sxt_but);
		sxt_but.setOnClickListener(this);
		sg_but = (ImageView) findViewById(R.id.sg_but);
		sg_but.setOnClickListener(this);
		thumbnail = (ImageView) findViewById(R.id.scalePic);// 缩略图
		thumbnail.setVisibility(View.GONE);
		zoom = (ZoomControls) findViewById(R.id.zoomControls1);
		zoom.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setZoomIn();
			}
		});

		zoom.setOnZoomOutClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				setZoomOut();
			}
		});
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
		layout = findViewById(R.id.buttonLayout);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The preview buffer is fixed at 176 by 144 pixels whatever size the view takes on screen.
		surfaceView.getHolder().setFixedSize(176, 144);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.setOnClickListener(this);
		// Must come after preferences is assigned, since makeGattUpdateIntentFilter reads
		// "zhaoxji" through that static field; the filter is built once here, so a later change of
		// that preference doesn't change which action is heard.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing "zhaoxji" and "ZX" leaves no service letter or open-screen mark behind once
		// this screen is gone.
		Editor ed=preferences.edit();
		ed.putString("zhaoxji", "");
		ed.putString("ZX", "");
		ed.commit();
		unregisterReceiver(mGattUpdateReceiver);
		player.release();
	}
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Only the branch whose letter equals "zhaoxji" can run, and it fires a capture when that
		// service's data_s starts with 0xAA followed by 3; the shutter sound plays first and a
		// takePicture exception is dropped.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (preferences.getString("zhaoxji", "").equals("A")) {
				if(A_BluetoothLeService.data_s[1]==3&&A_BluetoothLeService.data_s[0]==(byte) 0xAA){
					if(camera!=null){
						play("km.mp3");
						try {
							camera.takePicture(null, null, new MyPictureCallback());
						} catch (Exception e) {
						}
					}
				}
			}
			if (preferences.getString("zhaoxji", "").equals("B")) {
				if(B_BluetoothLeService.data_s[1]==3&&B_BluetoothLeService.data_s[0]==(byte) 0xAA){
					if(camera!=null){
						play("km.mp3");
						try {
							camera.takePicture(null, null, new MyPictureCallback());
						} catch (Exception e) {
						}
					}
				}
			}
			if (preferences.getString("zhaoxji", "").equals("C")) {
				if(C_BluetoothLeService.data_s[1]==3&&C_BluetoothLeService.data_s[0]==(byte) 0xAA){
					if(camera!=null){
						play("km.mp3");
						try {
							camera.takePicture(null, null, new MyPictureCallback());
						} catch (Exception e) {
						}
					}
				}
			}
			if (preferences.getString("zhaoxji", "").equals("D")) {
				if(D_BluetoothLeService.data_s[1]==3&&D_BluetoothLeService.data_s[0]==(byte) 0xAA){
					if(camera!=null){
						play("km.mp3");
						try {
							camera.takePicture(null, null, new MyPictureCallback());
						} catch (Exception e) {
						}
					}
				}
			}
			if (preferences.getString("zhaoxji", "").equals("E")) {
				if(E_BluetoothLeService.data_s[1]==3&&E_BluetoothLeService.data_s[0]==(byte) 0xAA){
					if(camera!=null){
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

	/**
	 * Adds at most one action, ACTION_DATA_AVAILABLE_ plus the letter stored in "zhaoxji"; for any
	 * value outside A to E the filter is empty and the receiver hears nothing.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		if (preferences.getString("zhaoxji", "").equals("A")) {
			intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A");
		}
		if (preferences.getString("zhaoxji", "").equals("B")) {
			intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_B");
		}
		if (preferences.getString("zhaoxji", "").equals("C")) {
			intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_C");
		}
		if (preferences.getString("zhaoxji", "").equals("D")) {
			intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_D");
		}
		if (preferences.getString("zhaoxji", "").equals("E")) {
			intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_E");
		}
		return intentFilter;
	}
	/**
	 * finish runs only after a successful save. If saving throws, the error is printed, a message
	 * says so, and the screen stays open with its preview restarted.
	 */
	public final class MyPictureCallback implements PictureCallback {
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				bundle = new Bundle();
				bundle.putByteArray("bytes", data);
				saveToSDCard(data); // 保存图片到sd卡中
				Toast.makeText(getApplicationContext(), "With head is in the success", Toast.LENGTH_LONG).show();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Take photos failed", Toast.LENGTH_LONG).show();
				camera.startPreview();
			}
		}
	}
	/**
	 * Writes the raw JPEG bytes to a file named by column 2 of the first StudentDB row for the
	 * "settx" preference; an empty cursor makes getString throw, and that exception reaches
	 * MyPictureCallback's handler.
	 */
	public void saveToSDCard(byte[] data) throws IOException {
		if (!fileFolder.exists()) {
			fileFolder.mkdir();// 照片存储的文件夹
		}
		SharedPreferences preferences = getSharedPreferences("aaa",Activity.MODE_PRIVATE);
		String dh = preferences.getString("settx", "");
		Cursor c = StudentDB.queryStudent(this, dh);
		File jpgFile;
		try {
			c.moveToNext();
			jpgFile = new File(fileFolder, c.getString(2));
		} finally {
			c.close();
		}
		// An older photo with the same name is deleted first so the new bytes replace it.
		if(jpgFile.exists()){
			jpgFile.delete();
		} 
		FileOutputStream outputStream = new FileOutputStream(jpgFile); // 文件输出流
		try {
			outputStream.write(data); // 写入sd卡中
		} finally {
			outputStream.close(); // 关闭输出流
		}
		// Front shots are decoded downsampled, turned 180 degrees and written back under the same
		// name as JPEG of quality 80.
		if (front) {
			Bitmap b = adjustPhotoRotation(byte2Bitmap(jpgFile.getPath()), 180);
			FileOutputStream outputStream1 = new FileOutputStream(jpgFile); // 文件输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			try {
				outputStream1.write(baos.toByteArray()); // 写入sd卡中
			} finally {
				outputStream1.close(); // 关闭输出流
			}
			// Frees the rotated copy once its bytes are on disk.
			b.recycle();
		}
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (camera == null) return; // neither camera could be opened
			parameters = camera.getParameters(); // 获取各项参数
			parameters.setPictureFormat(PixelFormat.JPEG); // 设置图片格式
			parameters.setPreviewSize(width, height); // 设置预览大小
			parameters.setPreviewFrameRate(5); // 设置每秒显示5帧
			parameters.setPictureSize(width, height); // 设置保存的图片尺寸
			parameters.setJpegQuality(80); // 设置照片质量
		}

		/**
		 * Opens the camera chosen by cameraIndex and falls back to camera 0; if that also fails,
		 * camera stays null, and the capture and flash paths check for null while zoom catches the
		 * error.
		 */
		@SuppressLint("NewApi")
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open(cameraIndex);// 选前置或后置摄像头
				if (cameraIndex == 1) {
					front = true;
				} else {
					front = false;
				}
			} catch (Exception e1) { // 打不开则改用0号摄像头
				try {
					camera = Camera.open(0);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			try {
				camera.setPreviewDisplay(holder);
				// Preview rotation comes from getPreviewDegree for the current display rotation.
				camera.setDisplayOrientation(getPreviewDegree(zx_hd.this)); // 角度
				camera.startPreview(); // 开始预览
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Nulling the field lets the next surfaceCreated open a camera again, and makes the null
		 * checks elsewhere skip actions while no surface exists.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) { // 如果camera不为null ,释放摄像头
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Any touch-down shows the button layout again; returning true consumes every touch event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			layout.setVisibility(View.VISIBLE);
			break;
		}
		return true;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA: // 按下照相键
			// A repeat count of 0 limits a held camera key to one capture.
			if (camera != null && event.getRepeatCount() == 0) {
				try {
					camera.takePicture(null, null, new MyPictureCallback());
				} catch (Exception e) {
				}
			}
			break;
		}
		// Back finishes the screen, and the key still goes on to super.onKeyDown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)// 返回
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps display rotation to a preview angle: natural rotation gives 90, 90 gives 0, 180 gives
	 * 270 and 270 gives 180; any other value returns 0.
	 */
	public static int getPreviewDegree(Activity activity) {
		int degree = 0;
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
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

	@SuppressLint("NewApi")
	public void onClick(View v) {
		if (v == paizhao_but) {
			if (camera != null) { // 如果camera不为null ,拍照
				play("km.mp3");
				try {
					camera.takePicture(null, null, new MyPictureCallback());
				} catch (Exception e) {
				}
			}
		}
		if (v == fh_but) {// 返回
			finish();
		}
		// Flips cameraIndex and reruns onCreate, which sets a new content view so that a new
		// preview surface is created and surfaceCreated opens the chosen camera.
		if (v == sxt_but) {
			if (cameraIndex == 0) {
				try {
					cameraIndex = 1;
					onCreate(bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cameraIndex = 0;
				onCreate(bundle);
			}
		}
		if (v == sg_but && camera != null) {
			// The torch is set only if the system lists the camera flash feature, but flashState
			// becomes 0 either way, so the next tap takes the off branch.
			if (flashState == 1) {// 关
				flashState = 0;
				PackageManager pm = this.getPackageManager();
				FeatureInfo[] features = pm.getSystemAvailableFeatures();
				for (FeatureInfo f : features) {
					if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) { // 判断设备是否支持闪光灯
						Parameters parameters = camera.getParameters();
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(parameters);
						camera.startPreview();
						sg_but.setBackgroundResource(R.drawable.xjsg1);
						
					} 
				} 
			}  else {
                flashState = 1;
                Parameters p = camera.getParameters();
                 p.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                sg_but.setBackgroundResource(R.drawable.xjsg2);
			}
		}
		if (v == surfaceView && camera != null) {
			// Cancels any running focus pass before starting a new one; the callback only logs
			// whether focus succeeded.
			camera.cancelAutoFocus();
			camera.autoFocus(autoFocusCallBack);
		}
	}

	Camera.AutoFocusCallback autoFocusCallBack = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			System.out.println("focus------------->" + success);
		}
	};
	/**
	 * Current zoom step, kept between 0 and 30 in steps of 5 by setZoomIn and setZoomOut.
	 */
	int zoomValue = 0;

	/**
	 * Raises zoomValue by 5 unless it has reached 30, then applies it; for example 25 becomes 30
	 * and 30 stays 30. If camera is null or setParameters rejects the value, the error is printed
	 * but zoomValue keeps the new step.
	 */
	public void setZoomIn() {
		try {
			Camera.Parameters params = camera.getParameters();
			if (zoomValue < 30) {
				zoomValue = zoomValue + 5;
			}
			params.setZoom(zoomValue);
			camera.setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lowers zoomValue by 5 while it is above 0, so 5 becomes 0 and 0 stays 0, with the same error
	 * handling as setZoomIn.
	 */
	public void setZoomOut() {
		try {
			Camera.Parameters params = camera.getParameters();
			if (zoomValue > 0) {
				zoomValue = zoomValue - 5;
			}
			params.setZoom(zoomValue);
			camera.setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the player, loads the named file from the app's assets and plays it from the start;
	 * any failure, such as a missing asset, is swallowed, so the capture that follows still runs.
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

	public void onCompletion(MediaPlayer arg0) {

	}
	/**
	 * Decodes the file with an inSampleSize picked from its byte length; a 100 KB file falls in
	 * the 50 to 300 KB band, gets 4, and decodes at about a quarter of its width and height. A
	 * null or empty path returns null, as does decodeFile for unreadable data.
	 */
	public static Bitmap byte2Bitmap(String path) {
		if (path == null || path.length() < 1) {// 代表传过来的地址合成文件失败
			return null; // 失败返回空
		} else {
			File file = new File(path);
			Bitmap bitmap = null;
			// 首先我们要采用BitmapFactory.Options来进行缩放
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (file.length() < 20480) { // 0-20k
				opts.inSampleSize = 1;
			} else if (file.length() < 50 * 1024) { // 20-50k
				opts.inSampleSize = 2;
			} else if (file.length() < 300 * 1024) { // 50-300k
				opts.inSampleSize = 4;
			} else if (file.length() < 800 * 1024) { // 300-800k
				opts.inSampleSize = 6;
			} else if (file.length() < 1024 * 1024) {// 800-1024k
				opts.inSampleSize = 8;
			} else { // 1024
				opts.inSampleSize = 10;
			}

			bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
			return bitmap; // 返回结果
		}
	}
	/**
	 * Builds a rotation, then moves its translation so the original top-left corner lands at
	 * (targetX, targetY). Because postTranslate adds target minus current, exactly the target
	 * offset remains whatever the pivot was. For 180 degrees on a 640x480 bitmap, (0,0) maps to
	 * (640,480) and (640,480) maps to (0,0), so the image is flipped onto a new bitmap of the same
	 * size.
	 */
	public Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, bm.getWidth(),
				bm.getWidth());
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
		Bitmap bm1 = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bm1);
		canvas.drawBitmap(bm, m, paint);
		return bm1;
	}
}
