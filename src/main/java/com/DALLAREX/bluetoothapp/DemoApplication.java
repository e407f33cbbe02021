package com.DALLAREX.bluetoothapp;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

/**
 * Runs once per process, before any activity uses the map SDK.
 */
public class DemoApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
		// 注意该方法要在 setContentView 方法之前调用
		SDKInitializer.initialize(this);
	}
}
