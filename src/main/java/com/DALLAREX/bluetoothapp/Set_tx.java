/*
 * Offers two buttons, each starting its activity, zx_hd or tp_hd, and finishing this screen so
 * that back does not return here; the exit button just closes it.
 */
package com.DALLAREX.bluetoothapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Set_tx extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_touxiang);
		SysApplication.getInstance().addActivity(this);
		Button exit_but=(Button) findViewById(R.id.exit_but);
		exit_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button zx_but=(Button) findViewById(R.id.zx_but);
		zx_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing right after startActivity removes this screen from the back stack once
				// the next one opens.
				Intent intent = new Intent(Set_tx.this,zx_hd.class);
				startActivity(intent);
				finish();
			}
		});
		Button tp_but=(Button) findViewById(R.id.tp_but);
		tp_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Set_tx.this,tp_hd.class);
				startActivity(intent);
				finish();
			}
		});
		
		
	}

}
