/*
 * Tracks one Bluetooth LE device held in one of five slots, "A" to "E", and reacts to what it
 * reports. The constructor starts a Timer that polls the signal strength of the slot's service
 * every two seconds. When the signal drops below a limit chosen in prefs, the task shows a toast,
 * plays an alarm and writes a three-byte packet back to the device. The ServiceConnection stores
 * the bound service in the field for its slot and connects it. The BroadcastReceiver, which should
 * be registered with the filter from makeGattUpdateIntentFilter, handles connect, disconnect,
 * service-discovery and data broadcasts: it writes link state to prefs, plays sounds named in the
 * device's StudentDB row, and drives the vibrator, the torch and two activities through
 * DeviceScanActivity's static fields. del stops the Timer and unhooks both callbacks; after that
 * the instance cannot poll again.
 */
package com.DALLAREX.bluetootservice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.DALLAREX.bluetoothapp.DeviceScanActivity;
import com.DALLAREX.bluetoothapp.Myrecord;
import com.DALLAREX.bluetoothapp.R;
import com.DALLAREX.bluetoothapp.zhaoxji;
import com.DALLAREX.mysqlite.StudentDB;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCompletionListener so that all three players can register this object. The callback
 * does nothing.
 */
public class blu implements MediaPlayer.OnCompletionListener {
	/**
	 * Passed to connect and used as the key for every StudentDB.queryStudent lookup, so each
	 * cursor read here is this device's row.
	 */
	private String mDeviceAddress;
	/**
	 * Compared with equals in every branch, so it must not be null. Its letter selects the service
	 * field, the action-string suffix and the prefs key such as "Alj" or "Blj".
	 */
	String slot;
	Context context;
	/**
	 * The ServiceConnection sets only the field that matches slot. The other four fields stay null
	 * in this object.
	 */
	public A_BluetoothLeService a_mBluetoothLeService;
	public B_BluetoothLeService b_mBluetoothLeService;
	public C_BluetoothLeService c_mBluetoothLeService;
	public D_BluetoothLeService d_mBluetoothLeService;
	public E_BluetoothLeService e_mBluetoothLeService;
	/**
	 * Index 0 is a 0 ms wait and is followed by 61 entries of 500 ms, so the motor alternates 500
	 * ms on and 500 ms off. The last entry, index 61, is odd, so the pattern ends on a buzz: 31
	 * buzzes over 61 × 500 = 30500 ms. It is passed with repeat -1, so it plays once.
	 */
	long[] vibratePattern = { 0, 500, 500, 500, 500, 500, 500, 500, 500, 500,
			500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
			500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
			500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
			500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, };
	/**
	 * Keys read: "juli", "ZX", "setzd", "setsg", "zhaoxji" and "Myrecord". Keys written: the
	 * slot's link flag, "zhaoxji" and "Myrecord".
	 */
	SharedPreferences prefs;
	/**
	 * Plays the connect sound and the code-4 sound. Each new play call cuts off whatever this
	 * player was playing.
	 */
	private MediaPlayer player = null;
	/**
	 * Plays the column-5 sound that code 3 toggles. Because it is a separate player, it does not
	 * interrupt the distance alarm.
	 */
	private MediaPlayer playcz = null;
	/**
	 * Plays only the distance alarm. While it plays, distanceCheckTask raises no new alert.
	 */
	private MediaPlayer playtx = null;
	int blue_dl = 0;
	int blue_wd = 0;
	/**
	 * A recording whose stored name has no dot is played from this directory. Its file name is the
	 * prefs value kept under that stored name.
	 */
	String dizi = "/storage/sdcard0/Myrecord";
	/**
	 * Set to true when an alert fires and cleared once the signal recovers above -80.
	 */
	Boolean juli =false; 
	int julitx =0;
	/**
	 * Runs on the Timer's background thread. It reads the RSSI of the service of its slot.
	 * A slot outside A–E, or a slot whose service is not bound, leaves rssi at 0, which is above
	 * every threshold, so no alert fires.
	 */
	TimerTask distanceCheckTask = new TimerTask() {// 要执行的方法
		@Override
		public void run() {
			int rssi = 0;
			if(slot.equals("A")&&a_mBluetoothLeService!=null){
				rssi = a_mBluetoothLeService.getrssi();
			}else if(slot.equals("B")&&b_mBluetoothLeService!=null){
				rssi = b_mBluetoothLeService.getrssi();
			}else if(slot.equals("C")&&c_mBluetoothLeService!=null){
				rssi = c_mBluetoothLeService.getrssi();
			}else if(slot.equals("E")&&e_mBluetoothLeService!=null){
				rssi = e_mBluetoothLeService.getrssi();
			}else if(slot.equals("D")&&d_mBluetoothLeService!=null){
				rssi = d_mBluetoothLeService.getrssi();
			}
			
			// The recovery check uses -80 whatever the mode. For example, in "far" mode an alarm
			// raised at -92 is cleared at -79, not at -89.
			if(rssi>-80&&juli){
				julitx = 0;
				juli = false;
				playtx.stop();
			}
			// Once the alarm finishes, playtx is no longer playing. Each later tick that still
			// reads below the limit repeats the toast, the sound and the write, so alerts recur
			// about every two seconds.
			if(!playtx.isPlaying()){
				// The thresholds are "near" below -80, "centre" below -85 and "far" below -90. Any
				// other value, including the default "NO", never alerts. A reading of -87 alerts
				// in "near" and "centre" but not in "far".
				if(prefs.getString("juli", "NO").equals("near")){
					if(rssi<-80){
						// The run method executes on the Timer thread. Sending the message moves
						// the toast and the database query to the Looper that alertHandler was
						// bound to when this object was built.
						alertHandler.sendMessage(new Message());
						juli =true; 
						play_tx("break1.mp3");
						// The third byte sums the first two: (byte) 0xAA is -86, and -86 + 5 =
						// -81, which is 0xAF, the low eight bits of 0xAA + 0x05.
						byte[] data = new byte[3];
						data[0]= (byte) 0xAA;
						data[1]= 005;
						data[2]= (byte) (data[0]+data[1]);
						// The packet goes to the same slot's service whose reading triggered the
						// alert above.
						if(slot.equals("A")){
							a_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("B")){
							b_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("C")){
							c_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("E")){
							e_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("D")){
							d_mBluetoothLeService.LostWriteData(data);
						}
					}
				}else if(prefs.getString("juli", "NO").equals("centre")){
					if(rssi<-85){
						alertHandler.sendMessage(new Message());
						juli =true; 
						play_tx("break1.mp3");
						byte[] data = new byte[3];
						data[0]= (byte) 0xAA;
						data[1]= 005;
						data[2]= (byte) (data[0]+data[1]);
						if(slot.equals("A")){
							a_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("B")){
							b_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("C")){
							c_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("E")){
							e_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("D")){
							d_mBluetoothLeService.LostWriteData(data);
						}
					}
				}else if(prefs.getString("juli", "NO").equals("far")){
					if(rssi<-90){
						alertHandler.sendMessage(new Message());
						juli =true; 
						play_tx("break1.mp3");
						byte[] data = new byte[3];
						data[0]= (byte) 0xAA;
						data[1]= 005;
						data[2]= (byte) (data[0]+data[1]);
						if(slot.equals("A")){
							a_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("B")){
							b_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("C")){
							c_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("E")){
							e_mBluetoothLeService.LostWriteData(data);
						}else if(slot.equals("D")){
							d_mBluetoothLeService.LostWriteData(data);
						}
					}
				}
			}
		}
	};
	/**
	 * 超出安全距离时提示
	 */
	@SuppressLint("ShowToast")
	Handler alertHandler = new Handler() {
		public void handleMessage(Message msg) {
			// moveToNext places the cursor on the first matching row. Column 1 of that row is
			// added to the message in parentheses.
			Cursor cu = StudentDB.queryStudent(
					blu.this.context, mDeviceAddress);
			cu.moveToNext();
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.The_bop_lost_beyond_the_safe_distance)
							+ "(" + cu.getString(1) + ")", Toast.LENGTH_SHORT)
					.show();
			cu.close();
		}
	};
	/**
	 * Runs distanceCheckTask on its own background thread. Field initializers run before the
	 * constructor body, so this Timer and the task both exist when the constructor schedules them.
	 */
	Timer timer = new Timer();

	/**
	 * Polling starts before any service is bound. Early ticks therefore read rssi as 0, which is
	 * above every threshold, and raise no alert until the connection arrives.
	 */
	public blu(String mDeviceAddress, Context context,
			String slot) {
		this.mDeviceAddress = mDeviceAddress;
		this.context = context;
		this.slot = slot;
		prefs = context.getSharedPreferences("aaa", Context.MODE_PRIVATE);
		// Each player is reset to its idle state and given this object as its completion listener.
		// The play methods later set a data source on it.
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.reset();
		playcz = new MediaPlayer();
		playcz.setOnCompletionListener(this);
		playcz.reset();
		playtx = new MediaPlayer();
		playtx.setOnCompletionListener(this);
		playtx.reset();
		 timer.schedule(distanceCheckTask, 500, 2000);// 延迟500毫秒后每两秒执行一次
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so after this call the object never polls
	 * again. Monitoring the device again needs a new blu.
	 */
	public void del() {
		 timer.cancel();
		 timer.purge();
		// Each removal has its own try block. If unbinding fails, for example because the service
		// was never bound, the receiver is still unregistered.
		try {
			context.unbindService(mServiceConnection);
		} catch (Exception e) {
		}
		try {
			context.unregisterReceiver(mGattUpdateReceiver);
		} catch (Exception e) {
		}
		// Clears the reference, so this object cannot hand the same connection to bindService
		// again.
		mServiceConnection = null;
	}

	/**
	 * Only the field for its slot is set. The service is initialized before connect
	 * is called with the device address.
	 */
	public ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The binder is cast to the LocalBinder of the slot's service class, so the bound
			// service must match slot. initialize runs before connect so the service is ready to
			// take the address.
			if(slot.equals("A")){
				a_mBluetoothLeService = ((A_BluetoothLeService.LocalBinder) service)
						.getService();
				a_mBluetoothLeService.initialize();
				a_mBluetoothLeService.connect(mDeviceAddress);
			}else if(slot.equals("B")){
				b_mBluetoothLeService = ((B_BluetoothLeService.LocalBinder) service)
						.getService();
				b_mBluetoothLeService.initialize();
				b_mBluetoothLeService.connect(mDeviceAddress);
			}else if(slot.equals("C")){
				c_mBluetoothLeService = ((C_BluetoothLeService.LocalBinder) service)
						.getService();
				c_mBluetoothLeService.initialize();
				c_mBluetoothLeService.connect(mDeviceAddress);
			}else if(slot.equals("E")){
				e_mBluetoothLeService = ((E_BluetoothLeService.LocalBinder) service)
						.getService();
				e_mBluetoothLeService.initialize();
				e_mBluetoothLeService.connect(mDeviceAddress);
			}else if(slot.equals("D")){
				d_mBluetoothLeService = ((D_BluetoothLeService.LocalBinder) service)
						.getService();
				d_mBluetoothLeService.initialize();
				d_mBluetoothLeService.connect(mDeviceAddress);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Once the field is null, distanceCheckTask reads rssi as 0 and raises no alert.
			if(slot.equals("A")){
				a_mBluetoothLeService = null;
			}else if(slot.equals("B")){
				b_mBluetoothLeService = null;
			}else if(slot.equals("C")){
				c_mBluetoothLeService = null;
			}else if(slot.equals("D")){
				d_mBluetoothLeService = null;
			}else if(slot.equals("E")){
				e_mBluetoothLeService = null;
			}
		}
	};
	/**
	 * 监听蓝牙回调
	 */
	public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			// Every action string ends in the slot letter. Each branch below compares only its own
			// suffix, so broadcasts for other slots do nothing here.
			final String action = intent.getAction();
			if (slot.equals("A")) {
				if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_A"
						.equals(action)) {
					Log.d("test", "ACTION_GATT_CONNECTED");
					// Answers the connected broadcast by calling connect again with the same
					// address.
					a_mBluetoothLeService.connect(mDeviceAddress);
				} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_A"
						.equals(action)) {
					// Calls connect again, stores "f" under "Alj", calls dk, and then calls del.
					// del stops the Timer and unregisters this receiver, so later slot A
					// broadcasts no longer reach this instance.
					a_mBluetoothLeService.connect(mDeviceAddress);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("Alj", "f");
					DeviceScanActivity.dk("A", mDeviceAddress);
					ed.commit();
					del();
				} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_A"
						.equals(action)) {
					// Stores "t" under "Alj" before the notifications are enabled. The result of
					// getSupportedGattServices is not kept.
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("Alj", "t");
					ed.commit();
					Log.d("test", "ACTION_GATT_SERVICES_DISCOVERED");
					a_mBluetoothLeService.getSupportedGattServices();
					a_mBluetoothLeService.enableLostNoti();
					// Column 6 "t" enables the connect sound, and column 3 names it.
					Cursor cu = StudentDB.queryStudent(context , mDeviceAddress);
					cu.moveToNext();
					if(cu.getString(6).equals("t")){
						String[] ss = cu.getString(3).split("\\.");
	                                                try {
	                                                    // "ring.mp3" splits into ["ring", "mp3"] and plays
	                                                    // from the assets. "rec1" gives one element, so
	                                                    // reading ss[1] throws and the catch plays the
	                                                    // recording named in prefs under "rec1". "a.wav"
	                                                    // matches neither case and plays nothing.
	                                                    if(ss[1].equals("mp3")){
	                                                        play(cu.getString(3));
	                                                    }
	                                                } catch (Exception e) {
	                                                   	 play(new File(dizi,prefs.getString(cu.getString(3),"")));
	                                                }
					}
					cu.close();
	    			DeviceScanActivity.lj("A");
								
				} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A"
						.equals(action)) {
					// data_s is a static array on the service class. Byte 0 is compared with the
					// cast (byte) 0xAA because the int literal 170 never equals a signed byte.
					// Byte 1 selects code 1 to 4; any other code is ignored.
					if (A_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& A_BluetoothLeService.data_s[1] == 1) {
						// Code 1 acts only while "ZX" is empty.
						if(prefs.getString("ZX", "").equals("")){
							//释放相机
								try {
									// Releases any held camera and marks boo_sg true before the
									// zhaoxji activity opens, so a later code 3 opens the camera
									// afresh. If the camera is null, the release throws and the
									// catch leaves boo_sg unchanged.
									DeviceScanActivity.camera.release();
									DeviceScanActivity.boo_sg = true;
								} catch (Exception e) {
								}
							SharedPreferences.Editor ed = prefs.edit();
							// While "zhaoxji" holds this slot letter, code 3 from this slot is
							// ignored by the check below.
							ed.putString("zhaoxji",""+ "A");
							ed.commit();
							Intent intentz = new Intent(context,
									zhaoxji.class);
							context.startActivity(intentz);
						}
					} else if (A_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& A_BluetoothLeService.data_s[1] == 3) {
						// Code 3 does nothing while "zhaoxji" or "Myrecord" holds this slot's
						// letter.
						if(!prefs.getString("zhaoxji", "").equals("A")&&
						!prefs.getString("Myrecord", "").equals("A")){
							// With "setzd" set to "true", each code 3 flips the vibration. If vib
							// is false, the 30.5 s pattern starts; if vib is true, the vibration
							// is cancelled. vib then flips.
							if (prefs.getString("setzd", "false").equals(
									"true")) {
								if (!DeviceScanActivity.vib) {
									DeviceScanActivity.vibrator.vibrate(
											vibratePattern, -1);
								} else {
									DeviceScanActivity.vibrator.cancel();
								}
								DeviceScanActivity.vib = !DeviceScanActivity.vib;
							}
	
							// The torch toggles only when "ZX" is empty and "setsg" is "true". In
							// every other case the camera is released and boo_sg goes back to
							// true.
							if (prefs.getString("ZX", "").equals("")
									&& prefs.getString("setsg", "false").equals(
										"true")){
								try {
									// boo_sg true means no camera is held, so the camera is opened
									// and the torch turned on. Otherwise the torch is turned off
									// and the camera released. The flag then flips, so successive
									// code 3 presses alternate. A camera that another app holds
									// cannot be opened: the catch leaves the flag as it was.
									if (DeviceScanActivity.boo_sg) {
										DeviceScanActivity.camera = Camera.open();
										opensg();
									} else {
										closesg();
										DeviceScanActivity.camera.release();
									}
									DeviceScanActivity.boo_sg = !DeviceScanActivity.boo_sg;
								} catch (Exception e) {
								}
							}else{
										//释放相机
											try {
												DeviceScanActivity.camera.release();
												DeviceScanActivity.boo_sg = true;
											} catch (Exception e) {
											}
							}
							// Column 8 "t" enables the column-5 sound. A press while it plays
							// stops it; otherwise player is stopped first and the sound starts on
							// playcz.
							Cursor cu = StudentDB.queryStudent(context , mDeviceAddress);
							cu.moveToNext();
							if(cu.getString(8).equals("t")){
								if(playcz.isPlaying()){
									playcz.stop();
								}else{
									player.stop();
									String[] ss = cu.getString(5).split("\\.");
		                                                        try {
		                                                            if(ss[1].equals("mp3")){
		                                                                play_cz(cu.getString(5));
		                                                            }
		                                                        } catch (Exception e) {
		                                                            play_cz(new File(dizi,prefs.getString(cu.getString(5),"")));
		                                                        }
								}
									
							}
							cu.close();
						}
					} else if (A_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& A_BluetoothLeService.data_s[1] == 4) {
						// Plays the asset through player, replacing the connect sound if it is
						// still playing.
						play("www.mp3");
					} else if (A_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& A_BluetoothLeService.data_s[1] == 2) {
						// Code 2 acts only while "ZX" is empty. It stores the slot letter under
						// "Myrecord", which blocks code 3 from this slot, and then opens the
						// Myrecord activity.
						if(prefs.getString("ZX", "").equals("")){
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("Myrecord","" + "A");
							ed.commit();
							Intent intentl = new Intent(context,
									Myrecord.class);
							context.startActivity(intentl);
						}
					}
				}
			}else  if (slot.equals("B")) {
				// Slot B follows slot A's steps with "Blj" as its link flag. The disconnect branch
				// commits before calling dk.
				if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_B"
						.equals(action)) {
					Log.d("test", "ACTION_GATT_CONNECTED");
					b_mBluetoothLeService.connect(mDeviceAddress);
				} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_B"
						.equals(action)) {
					b_mBluetoothLeService.connect(mDeviceAddress);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("Blj", "f");
					ed.commit();
					DeviceScanActivity.dk("B", mDeviceAddress);
					del();
				} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_B"
						.equals(action)) {
					Log.d("test", "ACTION_GATT_SERVICES_DISCOVERED");
					b_mBluetoothLeService.getSupportedGattServices();
					b_mBluetoothLeService.enableLostNoti();
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("Blj", "t");
					ed.commit();
					Cursor cu = StudentDB.queryStudent(context , mDeviceAddress);
					cu.moveToNext();
					if(cu.getString(6).equals("t")){
						String[] ss = cu.getString(3).split("\\.");
	                                                try {
	                                                    if(ss[1].equals("mp3")){
	                                                        play(cu.getString(3));
	                                                    }
	                                                } catch (Exception e) {
	                                                   	 play(new File(dizi,prefs.getString(cu.getString(3),"")));
	                                                }
					}
					cu.close();
	    			DeviceScanActivity.lj("B");
				} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_B"
						.equals(action)) {
					if (B_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& B_BluetoothLeService.data_s[1] == 1) {
						if(prefs.getString("ZX", "").equals("")){
							//释放相机
								try {
									DeviceScanActivity.camera.release();
									DeviceScanActivity.boo_sg = true;
								} catch (Exception e) {
								}
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("zhaoxji",""+ "B");
							ed.commit();
							Intent intentz = new Intent(context,
									zhaoxji.class);
							context.startActivity(intentz);
						}
					}
					// These are separate ifs rather than else-if, but byte 1 holds a single value,
					// so one packet matches at most one code.
					if (B_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& B_BluetoothLeService.data_s[1] == 3) {
						if(!prefs.getString("zhaoxji", "").equals("B")&&
								!prefs.getString("Myrecord", "").equals("B")){
							if (prefs.getString("setzd", "false").equals(
									"true")) {
								if (!DeviceScanActivity.vib) {
									DeviceScanActivity.vibrator.vibrate(
											vibratePattern, -1);
								} else {
									DeviceScanActivity.vibrator.cancel();
								}
								DeviceScanActivity.vib = !DeviceScanActivity.vib;
							}	
							if (prefs.getString("ZX", "").equals("")
									&& prefs.getString("setsg", "false").equals(
										"true")){
								try {
									if (DeviceScanActivity.boo_sg) {
										DeviceScanActivity.camera = Camera.open();
										opensg();
									} else {
										closesg();
										DeviceScanActivity.camera.release();
									}
									DeviceScanActivity.boo_sg = !DeviceScanActivity.boo_sg;
								} catch (Exception e) {
								}
							}else{		
										//释放相机
											try {
												DeviceScanActivity.camera.release();
												DeviceScanActivity.boo_sg = true;
											} catch (Exception e) {
											}
							}
							Cursor cu = StudentDB.queryStudent(context , mDeviceAddress);
							cu.moveToNext();
							if(cu.getString(8).equals("t")){
								if(playcz.isPlaying()){
									playcz.stop();
								}else{
									player.stop();
									String[] ss = cu.getString(5).split("\\.");
		                                                        try {
		                                                            if(ss[1].equals("mp3")){
		                                                                play_cz(cu.getString(5));
		                                                            }
		                                                        } catch (Exception e) {
		                                                            play_cz(new File(dizi,prefs.getString(cu.getString(5),"")));
		                                                        }
								}
							}
							cu.close();
						}
					}
					if (B_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& B_BluetoothLeService.data_s[1] == 4) {
						play("www.mp3");
					}
					if (B_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& B_BluetoothLeService.data_s[1] == 2) {
						if(prefs.getString("ZX", "").equals("")){
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("Myrecord","" + "B");
							ed.commit();
							Intent intentl = new Intent(context,
									Myrecord.class);
							context.startActivity(intentl);
						}
					}
				}
			}else  if (slot.equals("C")) {
				// Slot C follows slot B step for step, with "Clj" as its link flag.
				if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_C"
						.equals(action)) {
					Log.d("test", "ACTION_GATT_CONNECTED");
					c_mBluetoothLeService.connect(mDeviceAddress);
				} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_C"
						.equals(action)) {
					c_mBluetoothLeService.connect(mDeviceAddress);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("Clj", "f");
					ed.commit();
					DeviceScanActivity.dk("C", mDeviceAddress);
					del();
				} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_C"
						.equals(action)) {
					Log.d("test", "ACTION_GATT_SERVICES_DISCOVERED");
					c_mBluetoothLeService.getSupportedGattServices();
					c_mBluetoothLeService.enableLostNoti();
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("Clj", "t");
					ed.commit();
					Cursor cu = StudentDB.queryStudent(context , mDeviceAddress);
					cu.moveToNext();
					if(cu.getString(6).equals("t")){
						String[] ss = cu.getString(3).split("\\.");
	                                                try {
	                                                    if(ss[1].equals("mp3")){
	                                                        play(cu.getString(3));
	                                                    }
	                                                } catch (Exception e) {
	                                                   	 play(new File(dizi,prefs.getString(cu.getString(3),"")));
	                                                }
					}
					cu.close();
	    			DeviceScanActivity.lj("C");
				} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_C"
						.equals(action)) {
					if (C_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& C_BluetoothLeService.data_s[1] == 1) {
						if(prefs.getString("ZX", "").equals("")){
							//释放相机
								try {
									DeviceScanActivity.camera.release();
									DeviceScanActivity.boo_sg = true;
								} catch (Exception e) {
								}
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("zhaoxji",""+ "C");
							ed.commit();
							Intent intentz = new Intent(context,
									zhaoxji.class);
							context.startActivity(intentz);
						}
					}
					if (C_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& C_BluetoothLeService.data_s[1] == 3) {
						if(!prefs.getString("zhaoxji", "").equals("C")&&
								!prefs.getString("Myrecord", "").equals("C")){
							if (prefs.getString("setzd", "false").equals(
									"true")) {
								if (!DeviceScanActivity.vib) {
									DeviceScanActivity.vibrator.vibrate(
											vibratePattern, -1);
								} else {
									DeviceScanActivity.vibrator.cancel();
								}
								DeviceScanActivity.vib = !DeviceScanActivity.vib;
							}
							if (prefs.getString("ZX", "").equals("")
									&& prefs.getString("setsg", "false").equals(
										"true")){
								try {
									if (DeviceScanActivity.boo_sg) {
										DeviceScanActivity.camera = Camera.open();
										opensg();
									} else {
										closesg();
										DeviceScanActivity.camera.release();
									}
									DeviceScanActivity.boo_sg = !DeviceScanActivity.boo_sg;
								} catch (Exception e) {
								}
							}else{								
										//释放相机
											try {
												DeviceScanActivity.camera.release();
												DeviceScanActivity.boo_sg = true;
											} catch (Exception e) {
											}
							}
							Cursor cu = StudentDB.queryStudent(context , mDeviceAddress);
							cu.moveToNext();
							if(cu.getString(8).equals("t")){
								if(playcz.isPlaying()){
									playcz.stop();
								}else{
									player.stop();
									String[] ss = cu.getString(5).split("\\.");
		                                                        try {
		                                                            if(ss[1].equals("mp3")){
		                                                                play_cz(cu.getString(5));
		                                                            }
		                                                        } catch (Exception e) {
		                                                            play_cz(new File(dizi,prefs.getString(cu.getString(5),"")));
		                                                        }
								}
							}
							cu.close();
						}
					}
					if (C_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& C_BluetoothLeService.data_s[1] == 4) {
						play("www.mp3");
					}
					if (C_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& C_BluetoothLeService.data_s[1] == 2) {
						if(prefs.getString("ZX", "").equals("")){
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("Myrecord","" + "C");
							ed.commit();
							Intent intentl = new Intent(context,
									Myrecord.class);
							context.startActivity(intentl);
						}
					}
				}
			}else  if (slot.equals("D")) {
				// Slot D uses "Dlj". On disconnect it calls dk before committing, as slot A does.
				if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_D"
						.equals(action)) {
					Log.d("test", "ACTION_GATT_CONNECTED");
					d_mBluetoothLeService.connect(mDeviceAddress);
				} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_D"
						.equals(action)) {
					d_mBluetoothLeService.connect(mDeviceAddress);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("Dlj", "f");
					DeviceScanActivity.dk("D", mDeviceAddress);
					ed.commit();
					del();
				} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_D"
						.equals(action)) {
					Log.d("test", "ACTION_GATT_SERVICES_DISCOVERED");
					d_mBluetoothLeService.getSupportedGattServices();
					d_mBluetoothLeService.enableLostNoti();
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("Dlj", "t");
					ed.commit();
					Cursor cu = StudentDB.queryStudent(context , mDeviceAddress);
					cu.moveToNext();
					if(cu.getString(6).equals("t")){
						String[] ss = cu.getString(3).split("\\.");
	                                                try {
	                                                    if(ss[1].equals("mp3")){
	                                                        play(cu.getString(3));
	                                                    }
	                                                } catch (Exception e) {
	                                                   	 play(new File(dizi,prefs.getString(cu.getString(3),"")));
	                                                }
					}
					cu.close();
					DeviceScanActivity.lj("D");
				} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_D"
						.equals(action)) {
					if (D_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& D_BluetoothLeService.data_s[1] == 1) {
						if(prefs.getString("ZX", "").equals("")){
							//释放相机
								try {
									DeviceScanActivity.camera.release();
									DeviceScanActivity.boo_sg = true;
								} catch (Exception e) {
								}
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("zhaoxji",""+ "D");
							ed.commit();
							Intent intentz = new Intent(context,
									zhaoxji.class);
							context.startActivity(intentz);
						}
					}
					if (D_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& D_BluetoothLeService.data_s[1] == 3) {
						if(!prefs.getString("zhaoxji", "").equals("D")&&
								!prefs.getString("Myrecord", "").equals("D")){
							if (prefs.getString("setzd", "false").equals(
									"true")) {
								if (!DeviceScanActivity.vib) {
									DeviceScanActivity.vibrator.vibrate(
											vibratePattern, -1);
								} else {
									DeviceScanActivity.vibrator.cancel();
								}
								DeviceScanActivity.vib = !DeviceScanActivity.vib;
							}
							if (prefs.getString("ZX", "").equals("")
									&& prefs.getString("setsg", "false").equals(
										"true")){
								try {
									if (DeviceScanActivity.boo_sg) {
										DeviceScanActivity.camera = Camera.open();
										opensg();
									} else {
										closesg();
										DeviceScanActivity.camera.release();
									}
									DeviceScanActivity.boo_sg = !DeviceScanActivity.boo_sg;
								} catch (Exception e) {
								}
							}else{
										//释放相机
											try {
												DeviceScanActivity.camera.release();
												DeviceScanActivity.boo_sg = true;
											} catch (Exception e) {
											}
							}
							Cursor cu = StudentDB.queryStudent(context , mDeviceAddress);
							cu.moveToNext();
							if(cu.getString(8).equals("t")){
								if(playcz.isPlaying()){
									playcz.stop();
								}else{
									player.stop();
									String[] ss = cu.getString(5).split("\\.");
		                                                        try {
		                                                            if(ss[1].equals("mp3")){
		                                                                play_cz(cu.getString(5));
		                                                            }
		                                                        } catch (Exception e) {
		                                                            play_cz(new File(dizi,prefs.getString(cu.getString(5),"")));
		                                                        }
								}
							}
							cu.close();
						}
					}
					if (D_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& D_BluetoothLeService.data_s[1] == 4) {
						play("www.mp3");
						
					}
					if (D_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& D_BluetoothLeService.data_s[1] == 2) {
						if(prefs.getString("ZX", "").equals("")){
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("Myrecord","" + "D");
							ed.commit();
							Intent intentl = new Intent(context,
									Myrecord.class);
							context.startActivity(intentl);
						}
					}
				}
			}else  if (slot.equals("E")) {
				// Slot E uses "Elj". On disconnect it calls dk before committing, as slots A and D
				// do.
				if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_E"
						.equals(action)) {
					Log.d("test", "ACTION_GATT_CONNECTED");
					e_mBluetoothLeService.connect(mDeviceAddress);
				} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_E"
						.equals(action)) {
					e_mBluetoothLeService.connect(mDeviceAddress);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("Elj", "f");
					DeviceScanActivity.dk("E", mDeviceAddress);
					ed.commit();
					del();
				} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_E"
						.equals(action)) {
					Log.d("test", "ACTION_GATT_SERVICES_DISCOVERED");
					e_mBluetoothLeService.getSupportedGattServices();
					e_mBluetoothLeService.enableLostNoti();
					// As in slots A–D, column 6 = t enables the connect sound named in column 3. It
					// stores Elj only after the cursor is closed.
					Cursor cu = StudentDB.queryStudent(context , mDeviceAddress);
					cu.moveToNext();
					if(cu.getString(6).equals("t")){
							String[] ss = cu.getString(3).split("\\.");
                                                        try {
                                                            if(ss[1].equals("mp3")){
                                                                play(cu.getString(3));
                                                            }
                                                        } catch (Exception e) {
                                                            play(new File(dizi,prefs.getString(cu.getString(3),"")));
                                                        }
					}
					cu.close();
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("Elj", "t");
					ed.commit();
					DeviceScanActivity.lj("E");
				} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_E"
						.equals(action)) {
					if (E_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& E_BluetoothLeService.data_s[1] == 1) {
						if(prefs.getString("ZX", "").equals("")){
							//释放相机
								try {
									DeviceScanActivity.camera.release();
									DeviceScanActivity.boo_sg = true;
								} catch (Exception e) {
								}
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("zhaoxji",""+ "E");
							ed.commit();
							Intent intentz = new Intent(context,
									zhaoxji.class);
							context.startActivity(intentz);
						}
					}
					if (E_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& E_BluetoothLeService.data_s[1] == 3) {
						if(!prefs.getString("zhaoxji", "").equals("E")&&
								!prefs.getString("Myrecord", "").equals("E")){
							if (prefs.getString("setzd", "false").equals(
									"true")) {
								if (!DeviceScanActivity.vib) {
									DeviceScanActivity.vibrator.vibrate(
											vibratePattern, -1);
								} else {
									DeviceScanActivity.vibrator.cancel();
								}
								DeviceScanActivity.vib = !DeviceScanActivity.vib;
							}
							if (prefs.getString("ZX", "").equals("")
									&& prefs.getString("setsg", "false").equals(
										"true")){
								try {
									if (DeviceScanActivity.boo_sg) {
										DeviceScanActivity.camera = Camera.open();
										opensg();
									} else {
										closesg();
										DeviceScanActivity.camera.release();
									}
									DeviceScanActivity.boo_sg = !DeviceScanActivity.boo_sg;
								} catch (Exception e) {
								}
							}else{																	
										//释放相机
											try {
												DeviceScanActivity.camera.release();
												DeviceScanActivity.boo_sg = true;
											} catch (Exception e) {
											}
							}
							Cursor cu = StudentDB.queryStudent(context , mDeviceAddress);
							cu.moveToNext();
							// As in slots A–D, column 8 = t enables the column-5 sound: a press while playcz
							// is playing stops it, otherwise column 5 starts on playcz.
							if(cu.getString(8).equals("t")){
								if(playcz.isPlaying()){
									playcz.stop();
								}else{
									player.stop();
								String[] ss = cu.getString(5).split("\\.");
	                                                        try {
	                                                            if(ss[1].equals("mp3")){
	                                                                play_cz(cu.getString(5));
	                                                            }
	                                                        } catch (Exception e) {
	                                                            play_cz(new File(dizi,prefs.getString(cu.getString(5),"")));
	                                                        }
								}
							}
							cu.close();
						}
					}
					if (E_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& E_BluetoothLeService.data_s[1] == 4) {
						play("www.mp3");
					}
					if (E_BluetoothLeService.data_s[0] == (byte) 0xAA
							&& E_BluetoothLeService.data_s[1] == 2) {
						if(prefs.getString("ZX", "").equals("")){
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("Myrecord","" + "E");
							ed.commit();
							Intent intentl = new Intent(context,
									Myrecord.class);
							context.startActivity(intentl);
						}
					}
				}
			}
		}
	};
	/**
	 * IntentFilter表示一个匹配广播的规则
	 */
	public IntentFilter makeGattUpdateIntentFilter() {
		// A slot outside A–E yields an empty filter, so the receiver gets no broadcasts.
		final IntentFilter intentFilter = new IntentFilter();
		// Each slot adds four actions, and they must match the receiver's strings exactly. A
		// suffix changed here must also be changed there.
		if(slot.equals("A")){
			intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_A");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_A");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_A");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A");
		}else if(slot.equals("B")){
			intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_B");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_B");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_B");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_B");
		}else if(slot.equals("C")){
			intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_C");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_C");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_C");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_C");
		}else if(slot.equals("D")){
			intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_D");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_D");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_D");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_D");
		}else if(slot.equals("E")){
			intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_E");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_E");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_E");
			intentFilter
					.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_E");
		}
		return intentFilter;
	}

	// 开启闪光灯
	public void opensg() {
		// Turns the torch on only if the system lists FEATURE_CAMERA_FLASH. Without it the camera
		// stays open with no torch, and the caller still flips boo_sg. DeviceScanActivity.camera
		// must already be open.
		PackageManager pm = context.getPackageManager();
		FeatureInfo[] features = pm.getSystemAvailableFeatures();
		for (FeatureInfo f : features) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				Camera.Parameters parameters = DeviceScanActivity.camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				DeviceScanActivity.camera.setParameters(parameters);
				DeviceScanActivity.camera.startPreview();
			}
		}
	}
	// 关闭闪光灯
	public void closesg() {
		// Turns the flash off on an open camera. The caller releases the camera right after this.
		Camera.Parameters p = DeviceScanActivity.camera.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		DeviceScanActivity.camera.setParameters(p);
	}

	/**
	 * Stopping and resetting the player returns it to idle so that a new data source can be set.
	 * The descriptor can be closed once setDataSource returns. prepare blocks until the player is
	 * ready. Any failure, such as a missing asset, is swallowed and nothing plays.
	 */
	public void play(String pat) {
		try {
			player.pause();
			player.stop();
			player.reset();
			AssetFileDescriptor afd = context.getAssets()
					.openFd(pat);
			player.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			player.start();
			player.seekTo(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Plays a sound by its name as SetAll stores it: a name ending in .mp3 from the assets, a name
	 * with no dot the recording under dizi whose file name prefs keep under it.
	 */
	public void playNamed(String name) {
		String[] ss = name.split("\\.");
		try {
			// Only the second dot-separated part is checked. "x.y.mp3" gives "y", so nothing plays
			// and no exception reaches the catch.
			if (ss[1].equals("mp3")) {
				play(name);
			}
		} catch (Exception e) {
			play(new File(dizi, prefs.getString(name, "")));
		}
	}

	/**
	 * Same steps as play(String), but on playcz, so the column-5 sound and the connect sound use
	 * separate players.
	 */
	public void play_cz(String pat) {
		try {
			playcz.pause();
			playcz.stop();
			playcz.reset();
			AssetFileDescriptor afd = context.getAssets()
					.openFd(pat);
			playcz.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			playcz.prepare();
			playcz.start();
			playcz.seekTo(0);
		} catch (Exception e) {
		}
	}
    /**
     * Plays a recording from a file path, typically one under dizi. As with the other play
     * methods, errors are swallowed.
     */
    public void play_cz(File f) {
        try {
        	playcz.pause();
        	playcz.stop();
        	playcz.reset();
            playcz.setDataSource(f.getPath());
            playcz.prepare();
            playcz.start();
            playcz.seekTo(0);
        } catch (Exception e) {
        }
    }
    /**
     * Plays a file path through player. The connect sound uses this when its stored name has no
     * dot.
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
	 * Called from the Timer thread, so the blocking prepare holds up that tick. The alarm always
	 * comes from the assets.
	 */
	public void play_tx(String pat) {
		try {
			playtx.pause();
			playtx.stop();
			playtx.reset();
			AssetFileDescriptor afd = context.getAssets()
					.openFd(pat);
			playtx.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			playtx.prepare();
			playtx.start();
			playtx.seekTo(0);
		} catch (Exception e) {
		}
	}
	/**
	 * Does nothing, so a finished player stays stopped and isPlaying returns false. That lets
	 * distanceCheckTask alert again, and makes the next code 3 start the column-5 sound again
	 * rather than stop it.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}
}
