/*
 * Shows every file in zhaoxji.fileFolder as a grid cell, with an empty-state text when there is
 * none and a back button that finishes the screen. The adapter reads the array taken once in
 * onCreate, so files added later show up only when the screen is created again. Each cell gets its
 * bitmap from zhaoxji.byte2Bitmap when it is bound.
 */
package com.DALLAREX.bluetoothapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Shows the photos zhaoxji saved in its folder (DCIM/Play) as a grid of downsampled images.
 * zhaoxji opens it from its thumbnail without extras.
 */
public class ShowPicActivity extends Activity {
	File[] photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.showpic);
		// listFiles gives null when the folder is missing; the grid is then empty.
		photos = zhaoxji.fileFolder.listFiles();
		if (photos == null) {
			photos = new File[0];
		}
		TextView empty = (TextView) findViewById(R.id.empty_text);
		empty.setVisibility(photos.length == 0 ? View.VISIBLE : View.GONE);
		GridView grid = (GridView) findViewById(R.id.pic_grid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return photos.length;
			}

			@Override
			public Object getItem(int position) {
				return photos[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is a recycled cell from this adapter and always an ImageView, so the
				// cast holds; only new cells get their size and scale type set.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(ShowPicActivity.this);
					// Cells are 110 dp squares: at density 2.0 that is 220 by 220 px.
					int size = (int) (110 * getResources().getDisplayMetrics().density);
					image.setLayoutParams(new AbsListView.LayoutParams(size, size));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// The bitmap is loaded on the UI thread every time a cell is bound, including when
				// it scrolls back into view.
				image.setImageBitmap(zhaoxji.byte2Bitmap(photos[position].getPath()));
				return image;
			}
		});
		findViewById(R.id.fanhui_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
