/*
 * Sets up process-wide libraries at app start: LeakCanary first, then Realm with a named file at
 * schema version 1, then MMKV.
 */
package com.dallarex.mytag.application

import com.DALLAREX.bluetoothapp.DemoApplication

import com.squareup.leakcanary.LeakCanary
import com.tencent.mmkv.MMKV

import io.realm.Realm
import io.realm.RealmConfiguration

class MyApplication: DemoApplication() {
    override fun onCreate() {
        super.onCreate()
        // Inside LeakCanary's analyzer process onCreate returns here, so neither Realm nor MMKV is
        // set up in that process.
        if (LeakCanary.isInAnalyzerProcess(this)) return
        LeakCanary.install(this)
        initRealm()
        MMKV.initialize(this)
    }

    private fun initRealm() {
        Realm.init(this)
        val realmConfiguration = RealmConfiguration
                .Builder()
                .schemaVersion(1)
                .name("MyTag.realm")
                .migration(ValueComparator)
                .build()
        Realm.setDefaultConfiguration(realmConfiguration)
    }
}
