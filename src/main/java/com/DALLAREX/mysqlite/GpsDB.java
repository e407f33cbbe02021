/*
 * Each method opens its own Mysqlite helper: the write methods close the database at once, while
 * queryStudentAll leaves it open for the cursor it returns.
 */
package com.DALLAREX.mysqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Loss locations recorded by duankai and listed by Gpslb, in Mysqlite's table gps.
 */
public class GpsDB {

	// Adds one record: the tag's name, the reverse-geocoded address, the time and "lat,lon".
	public static void addstu(Context context, String name, String site, String time, String gps) {
		// On first use getWritableDatabase creates both tables through Mysqlite.onCreate.
		SQLiteDatabase db = new Mysqlite(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("site", site);
		values.put("time", time);
		values.put("gps", gps);
		db.insert("gps", null, values);
		db.close();
	}

	// All records, oldest first; columns 0 key, 1 name, 2 site, 3 time, 4 gps. The caller closes it.
	public static Cursor queryStudentAll(Context context) {
		SQLiteDatabase db = new Mysqlite(context).getReadableDatabase();
		// id is autoincrement, so ORDER BY id lists the records in the order they were inserted.
		return db.rawQuery("SELECT id,name,site,time,gps FROM gps ORDER BY id", null);
	}

	// Deletes the record with this key (column 0 of queryStudentAll).
	public static void delstu(Context context, String key) {
		SQLiteDatabase db = new Mysqlite(context).getWritableDatabase();
		// The key is passed as a bound argument; a key that does not exist deletes nothing.
		db.delete("gps", "id=?", new String[] { key });
		db.close();
	}
}
