/*
 * Handles uncaught thread exceptions by shutting the app down through the shared SysApplication
 * instance, without using the exception itself. A helper can show a short toast from a new
 * background thread that runs its own message loop.
 */
package com.DALLAREX.excep;

import android.os.Looper;
import android.widget.Toast;

import com.DALLAREX.bluetoothapp.SysApplication;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CatchExcep";
	CatchExcep application;
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	public UnCeHandler(CatchExcep application) {
		this.application = application;
	}
	

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		// The thread and exception arguments are ignored, so every uncaught exception ends in this
		// same exit call.
		SysApplication.getInstance().exit(); 			
		
	}

	// 使用Toast来显示异常信息
	private boolean handleException(final Throwable ex) {
		if (ex == null) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				// A newly created thread has no Looper, and Toast needs one to show its view, so
				// one is prepared first; loop then keeps the thread alive long enough for the
				// toast to appear.
				Looper.prepare();
				Toast.makeText(application.getApplicationContext(),
						"很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT)
						.show();
				Looper.loop();
			}
		}.start();
		return true;
	}

	
}
