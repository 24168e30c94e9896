/*
 * onMeasure makes the view a square no larger than maxSize. onTouchEvent turns each touch into an
 * offset from the centre, clamps it to the movement circle, stores it in handleX and handleY and
 * redraws. onDraw then places the handle drawable at that offset. Both radii are computed from the
 * current size, so they follow any resize.
 */
package com.welrovel.aioc.views.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on-screen joystick: a background image and a handle image that follows the finger within
 * the view. Every move reports pan (right positive) and tilt (up positive), each from -100 to
 * 100, to the listener; on release the handle returns to the centre and reports 0, 0.
 * Orientation 0 moves on both axes, 1 only vertically (pan stays 0), 2 only horizontally (tilt
 * stays 0).
 */
@SuppressWarnings("deprecation")
public class JoystickView extends View {

	private static final int RANGE = 100;

	private OnJoystickMovedListener listener;
	private Drawable handle;
	private String send = "";
	private int orientation = 0;
	/**
	 * Zero until setMaxSize is called; resolveSize then yields 0 unless the parent gives an exact
	 * size.
	 */
	private int maxSize;

	// handle offset from the centre, in pixels
	private float handleX, handleY;

	public JoystickView(Context context) {
		super(context);
	}

	public void setOnJostickMovedListener(OnJoystickMovedListener listener) {
		this.listener = listener;
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setHandle(int resId) {
		handle = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSend(String send) {
		this.send = send;
	}

	public String getSend() {
		return send;
	}

	/**
	 * Recentres the handle for the new axes but calls no listener.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		handleX = 0;
		handleY = 0;
		invalidate();
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * The side of the square joystick in pixels; the view is never measured larger.
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		requestLayout();
	}

	public int getMaxSize() {
		return maxSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps maxSize unless the parent's spec overrides it: with maxSize 300, an
		// AT_MOST 500 width and an EXACTLY 200 height, the sides resolve to 300 and 200, and the
		// view becomes 200 by 200.
		int side = Math.min(resolveSize(maxSize, widthMeasureSpec), resolveSize(maxSize, heightMeasureSpec));
		setMeasuredDimension(side, side);
	}

	private float handleRadius() {
		return Math.min(getWidth(), getHeight()) / 6f;
	}

	/** how far the handle centre may go from the view centre */
	private float movementRadius() {
		// Keeps the whole handle inside the square: a 300-pixel side gives a handle radius of 50
		// and lets its centre move 150 - 50 = 100 pixels.
		return Math.min(getWidth(), getHeight()) / 2f - handleRadius();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (handle != null) {
			float cx = getWidth() / 2f + handleX;
			float cy = getHeight() / 2f + handleY;
			int r = (int) handleRadius();
			// The handle is sized on each draw from the current radius, so it scales with the
			// view.
			handle.setBounds((int) cx - r, (int) cy - r, (int) cx + r, (int) cy + r);
			handle.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Offsets are measured from the view centre in pixels, with y growing downward.
				float x = event.getX() - getWidth() / 2f;
				float y = event.getY() - getHeight() / 2f;
				if (orientation == 1)
					x = 0;
				if (orientation == 2)
					y = 0;
				float radius = movementRadius();
				float distance = (float) Math.sqrt(x * x + y * y);
				// Scales a touch outside the circle back onto its edge in the same direction: with
				// radius 100, a touch at (120, 160) lies 200 away and becomes (60, 80).
				if (distance > radius) {
					x = x * radius / distance;
					y = y * radius / distance;
				}
				handleX = x;
				handleY = y;
				invalidate();
				// Tilt negates y so that up is positive: the clamped (60, 80) above reports pan 60
				// and tilt -80.
				report(Math.round(x / radius * RANGE), Math.round(-y / radius * RANGE));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handleX = 0;
				handleY = 0;
				invalidate();
				report(0, 0);
				break;
		}
		// Returning true for every event keeps the view receiving the MOVE and UP events that
		// follow a DOWN.
		return true;
	}

	private void report(int pan, int tilt) {
		if (listener != null)
			listener.onMoved(pan, tilt, this);
	}
}
