// Stand-in for AMap's 2D MapView: a plain FrameLayout that shows its AMap (camera, my location, markers) as text rows.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        map = new AMap(rows);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) map.restoreCamera(savedInstanceState);
    }

    /** Turns the my-location layer's source back on. */
    public void onResume() {
        map.activateSource();
    }

    public void onPause() {
        map.deactivateSource();
    }

    public void onSaveInstanceState(Bundle outState) {
        map.saveCamera(outState);
    }

    public void onDestroy() {
        map.deactivateSource();
        map.clear();
    }
}
