/*
 * Lets the user type a new name and passes it, together with the value saved under "setname" in
 * the "aaa" preferences, to StudentDB.editstuname, then closes; an empty name only shows a toast.
 * The exit button closes the screen without a change.
 */
package com.DALLAREX.bluetoothapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.DALLAREX.mysqlite.StudentDB;

public class Set_name extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.set_name);
		Button exit_but=(Button) findViewById(R.id.exit_but);
		exit_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		final SharedPreferences sp=getSharedPreferences("aaa", MODE_PRIVATE);
		
		Button tp_but=(Button) findViewById(R.id.tp_but);
		final EditText ed=(EditText) findViewById(R.id.editText1);
		tp_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The "setname" value is read at click time, so a value saved while this screen is
				// open is still used.
				if(!ed.getText().toString().equals("")){
					StudentDB.editstuname(Set_name.this, sp.getString("setname", ""), ed.getText().toString());
					finish();
				}else{
					Toast.makeText(Set_name.this, "Name cannot be empty", 1000).show();
				}
			}
		});
	}

}
