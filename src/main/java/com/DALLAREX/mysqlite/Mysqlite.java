/*
 * Defines the schema for both tables and rebuilds them from scratch on any version change.
 */
package com.DALLAREX.mysqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The older app's database: table myb holds one row per saved tag (StudentDB, columns in its
 * insert order: Address, name, touxname, connect, break, find, conf, brf, fif, zd) and table gps
 * one row per recorded loss location (GpsDB).
 */
public class Mysqlite extends SQLiteOpenHelper {
	private static final String DB_NAME = "bluetoothapp.db";
	/**
	 * Raising VERSION runs onUpgrade, which drops both tables along with every stored row.
	 */
	private static final int VERSION = 1;

	public Mysqlite(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// myb has no primary key; rows are looked up by Address.
		db.execSQL("create table myb(Address text, name text, touxname text, connect text, break text,"
				+ " find text, conf text, brf text, fif text, zd text)");
		// With autoincrement, gps ids only grow and are not reused after a delete.
		db.execSQL("create table gps(id integer primary key autoincrement, name text, site text, time text, gps text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists myb");
		db.execSQL("drop table if exists gps");
		onCreate(db);
	}
}
