/*
 * Stores per-device settings in the table myb, one row per Bluetooth Address, through static
 * helpers that each open a new Mysqlite helper and run one SQL statement. Write methods close the
 * database before returning. Query methods return a live Cursor and leave the database open, so
 * the caller must read the cursor and then close it. A row is created by addstu with default
 * values, and each edit method then changes one column for a given Address.
 */
package com.DALLAREX.mysqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StudentDB {

	//添加一个用户
	public static void addstu(Context context, String Address, String name,
			String touxname) throws Exception {
		Mysqlite
		dbOpenHelper = new Mysqlite(
				context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Each new row starts with these three sound file names and with "t" in all four flag
		// columns. The edit methods below change them one column at a time, but none of them
		// changes zd.
		String connect="connect1.mp3";
		String brea="break1.mp3";
		String find="find1.mp3";
		String conf="t";
		String brfs="t";
		String fifs="t";
		String zd="t";
		// Values are bound in the same order as the column list, so a quote in a name needs no
		// escaping.
		db.execSQL(
				"insert into myb(Address,name,touxname,connect,break,find,conf,brf,fif,zd) values(?,?,?,?,?,?,?,?,?,?)",
				new Object[] { Address, name, touxname,connect,brea,find,conf,brfs,fifs,zd });
		db.close();
	}
	
	//修改一个用户名
	public static void editstuname(Context context, String Address, String name
			) { 
		Mysqlite
		dbOpenHelper = new Mysqlite(
				context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Every edit matches rows by Address: if no row matches, nothing changes and no error is
		// raised; if several rows share the Address, all of them are updated.
		db.execSQL("update myb set name=? where Address=?",
				new Object[] { name,Address });
		db.close();
	}
	
	//修改一个用户头像名称
	public static void editstutx(Context context, String Address, String touxname
			) { 
		Mysqlite
		dbOpenHelper = new Mysqlite(
				context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.execSQL("update myb set touxname=? where Address=?",
				new Object[] { touxname,Address });
		db.close();
	}
	
	//修改一个用户连接名
	public static void editstuconnect(Context context, String Address, String connect
			) { 
		Mysqlite
		dbOpenHelper = new Mysqlite(
				context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.execSQL("update myb set connect=? where Address=?",
				new Object[] { connect,Address });
		db.close();
	}
	
	//修改一个用户断开连接名
	public static void editstubreak(Context context, String Address, String brea
			) { 
		Mysqlite
		dbOpenHelper = new Mysqlite(
				context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.execSQL("update myb set break=? where Address=?",
				new Object[] { brea,Address });
		db.close();
	}
	//修改一个用户寻物提示名
	public static void editstufind(Context context, String Address, String find) { 
		Mysqlite
		dbOpenHelper = new Mysqlite(
				context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.execSQL("update myb set find=? where Address=?",
				new Object[] { find ,Address });
		db.close();
	}
	
	//修改一个用户断开和连接--提示要不要语音
	public static void editstuconf(Context context, String Address, String conf) { 
		Mysqlite
		dbOpenHelper = new Mysqlite(
				context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.execSQL("update myb set conf=? where Address=?",
				new Object[] {conf,Address });
		db.close();
	}
	
	//修改一个用户后退开提示要不要语音
	public static void editstubref(Context context, String Address, String brf) { 
		Mysqlite
		dbOpenHelper = new Mysqlite(
				context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.execSQL("update myb set brf=? where Address=?",
				new Object[] {brf,Address });
		db.close();
	}
	
	//修改一个用户寻物提示要不要语音
	public static void editstufif(Context context, String Address, String fif) { 
		Mysqlite
		dbOpenHelper = new Mysqlite(
				context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.execSQL("update myb set fif=? where Address=?",
				new Object[] {fif,Address });
		db.close();
	}
	
	//根据地址删除用户
	public static void delstu(Context context, String Address) {
		Mysqlite
		dbOpenHelper = new Mysqlite(
				context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Removes every row with this Address; an unknown address deletes nothing.
		db.execSQL("delete from myb where Address=?", new String[] { Address });
		db.close();
		}

	//查询多个用户
	public static Cursor queryStudentAll(Context context) {
		// The database is not closed here because closing it would invalidate the returned cursor.
		SQLiteDatabase db = new Mysqlite(
				context).getReadableDatabase();
		String sql = "SELECT * FROM myb";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	
	//查询单个地址
	public static Cursor queryStudent(Context context, String Address) {
		SQLiteDatabase db = new Mysqlite(
				context).getReadableDatabase();
		String sql = "SELECT * FROM myb where Address=?";
		Cursor cursor = db.rawQuery(sql, new String[] { Address });
		return cursor;
	}

	//根据名字模糊查询
	public static Cursor queryStudent(Context context, String name,
			String touxname) {
		SQLiteDatabase db = new Mysqlite(
				context).getReadableDatabase();
		String sql = "SELECT * FROM myb where name like ? and  touxname like ?";
		// Both terms are wrapped in %, so a name of "ab" matches "xabz". A null argument becomes
		// the text "null", and any % or _ the caller passes acts as a wildcard.
		Cursor cursor = db.rawQuery(sql, new String[] { "%" + name + "%",
				"%" + touxname + "%" });
		return cursor;
	}

}
