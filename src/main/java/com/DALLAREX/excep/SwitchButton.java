/*
 * A custom view drawn entirely in onDraw from the single mSwitchOn flag. A touch ends in
 * performClick, which flips the flag, redraws and calls the listener, while setmSwitchOn changes
 * the flag and redraws without calling it. The default size is 64 by 32 dp unless the layout asks
 * for another.
 */
package com.DALLAREX.excep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-state switch: a green track with the knob on the right and "ON" when on, a grey track
 * with the knob on the left and "OFF" when off. A tap toggles it and tells the listener.
 */
public class SwitchButton extends View {

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	private boolean mSwitchOn = false;
	private OnChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable, so the view takes clicks and performClick is used for taps.
		setClickable(true);
	}

	// Sets the state without telling the listener, as the screens do when restoring it.
	public void setmSwitchOn(boolean on) {
		mSwitchOn = on;
		invalidate();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 64 by 32 dp default unless the parent's spec sets a size; at
		// density 3 that is 192 by 96 px.
		setMeasuredDimension(resolveSize((int) (64 * d), widthMeasureSpec),
				resolveSize((int) (32 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track has round ends and the knob fits its height.
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(mSwitchOn ? Color.rgb(0x43, 0xA0, 0x47) : Color.rgb(0x9E, 0x9E, 0x9E));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob centre is r from the left when off and r from the right when on; the radius r -
		// 3 leaves a 3 px rim.
		canvas.drawCircle(mSwitchOn ? w - r : r, r, r - 3, paint);
		paint.setTextSize(h * 0.4f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(mSwitchOn ? Color.WHITE : Color.BLACK);
		// The text is centred in the part beside the knob: with w 192, h 96 and r 48, ON sits at x
		// 48 and OFF at x 144.
		canvas.drawText(mSwitchOn ? "ON" : "OFF", mSwitchOn ? (w - 2 * r) / 2 : r * 2 + (w - 2 * r) / 2,
				r + h * 0.14f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger lift counts as a tap; returning true for every action keeps the rest of
		// the gesture coming to this view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	// A tap flips the state and reports the new one.
	@Override
	public boolean performClick() {
		// super.performClick plays the click sound and calls any OnClickListener before the state
		// flips.
		super.performClick();
		setmSwitchOn(!mSwitchOn);
		if (listener != null) {
			listener.onChange(this, mSwitchOn);
		}
		return true;
	}
}
