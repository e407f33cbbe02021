/*
 * Opens the gallery picker once when first created. On a result it copies the picked image's bytes
 * over the head file, and it finishes in every case. The target name comes from the StudentDB row
 * whose address is stored under "settx" in the "aaa" prefs.
 */
package com.DALLAREX.bluetoothapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.DALLAREX.mysqlite.StudentDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image from the gallery and saves it as the tag's head file, the same
 * file zx_hd writes: folder DCIM/toux, named by column 2 of the row whose Address is "settx".
 */
public class tp_hd extends Activity {
	static final int PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// Skipped when the screen is created again, so a rotation while picking does not open a
		// second picker.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, another request code or a missing URI skips the copy, but the screen still
		// finishes.
		if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				saveHead(getContentResolver().openInputStream(data.getData()));
				Toast.makeText(this, "With head is in the success", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// Any failure, such as an empty cursor or an I/O error, is only logged, and the
				// screen still finishes.
				e.printStackTrace();
			}
		}
		finish();
	}

	// Copies the picked image over the tag's head file. An empty cursor makes getString throw.
	void saveHead(InputStream in) throws Exception {
		// mkdir makes only the last folder, so the folder's parent must already exist.
		if (!zx_hd.fileFolder.exists()) {
			zx_hd.fileFolder.mkdir();
		}
		Cursor c = StudentDB.queryStudent(this, getSharedPreferences("aaa", MODE_PRIVATE).getString("settx", ""));
		c.moveToNext();
		// Column 2 is touxname; for a tag saved by the hub it is the address without colons plus
		// ".jpg".
		File jpgFile = new File(zx_hd.fileFolder, c.getString(2));
		c.close();
		OutputStream out = new FileOutputStream(jpgFile);
		byte[] buf = new byte[8192];
		// read returns -1 at the end of the stream; the loop also stops on a read of 0 bytes.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
	}
}
