/*
 * Wraps a SeekBar and a text label in a row built from one of three layouts: linear, rotated by
 * 270 degrees, or plain. Each constructor calls initComponent. It inflates a layout, fills a
 * missing screen size from Setup, and for non-linear rows calls setSliderRotation. That method
 * clears the row, inflates it again and sizes it from the screen size.
 */
package com.welrovel.aioc.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrovel.aioc.R;
import com.welrovel.aioc.utils.Setup;

public class MySlider extends LinearLayout{ 

	private static final int ROTATION = 270;
	
	private LayoutInflater inflater;
	
	private SeekBar slider;
	private LinearLayout ll;
	private TextView tv;

	private String send = "";
	/**
	 * Stored for callers only; the SeekBar is never given this minimum and still starts at 0.
	 */
	private int min = 0;
	private boolean rotate = false;
	/**
	 * -1 means unknown, and initComponent then takes the size from Setup.
	 */
	private int displayWidth = -1;
	private int displayHeight = -1;
	private boolean isLinear = false;
	private Context context;
	
	public MySlider(Context context, int width, int height) {
		super(context);
		this.displayHeight = height;
		this.displayWidth = width;
		this.context = context;
		initComponent(false);
	}

	public MySlider(Context context, String send, SeekBar.OnSeekBarChangeListener listener, boolean rotate, 
			int min, int progress, int max, int width, int height) {
		super(context);
		this.context = context;
		this.displayHeight = height;
		this.displayWidth = width;
		initComponent(rotate);
		setComponents(min, send, listener, progress, max);
	}

	public MySlider(Context context, boolean isLinear) {
		super(context);
		this.context = context;
		// Set before initComponent so that it inflates the linear layout and skips
		// setSliderRotation.
		this.isLinear = isLinear;
		initComponent(false);
		
		if (isLinear) {
			int minHeight = -1;
			// Inside the constructor the row has not been added to a parent yet, so getParent()
			// returns null and minHeight stays -1, which equals LayoutParams.MATCH_PARENT.
			LinearLayout linearLayout = (LinearLayout) getParent();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && linearLayout != null)
				minHeight = linearLayout.getMinimumHeight();
				
			this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, minHeight ));
			// A screen width of 1080 gives ll 810 pixels and the slider 1080 * 170 / 300 = 612.
			ll.setLayoutParams(new LinearLayout.LayoutParams(displayWidth * 3 / 4, LayoutParams.MATCH_PARENT));
			slider.setLayoutParams(new LinearLayout.LayoutParams(displayWidth * 170 / 300,LayoutParams.WRAP_CONTENT));
		}
	}

	
	public String getSend() {
		return this.send;
	}
	
	public void setSliderRotation(boolean rotate) {
		this.rotate = rotate;
		// Drops the views from the earlier inflate, so both branches below look up slider, ll and
		// tv again.
		removeAllViews();
        if (rotate) {
			inflater = (LayoutInflater)
					getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.slider_row_rotate, this);
			slider = (SeekBar)findViewById(R.id.slider_row_seek);
			ll = (LinearLayout)findViewById(R.id.slider_row_ll);
			tv = (TextView)findViewById(R.id.slider_row_tv);
			// After the 270-degree turn the width runs vertically, so both sizes come from the
			// display height: 1920 gives 1344 by 473.
			setRotation(ROTATION);
			setLayoutParams(new LinearLayout.LayoutParams(displayHeight * 210/300, displayHeight * 74/300));
		} else {
			// Reuses the inflater set in initComponent, which every constructor runs before this
			// method can be called.
			inflater.inflate(R.layout.slider_row_relative, this);
			slider = (SeekBar)findViewById(R.id.slider_row_seek);
			tv = (TextView)findViewById(R.id.slider_row_tv);
			ll = (LinearLayout)findViewById(R.id.slider_row_ll);
			// A display width of 1080 gives 1080 * 240 / 300 = 864 pixels.
			setLayoutParams(new LinearLayout.LayoutParams(displayWidth * 240 / 300,LayoutParams.WRAP_CONTENT));
		}
		
	}

	public void setSend(String text) {
		this.send = text;
	}
	
	public int getMin() {
		return this.min;
	}
	
	public void setMin(int val) {
		this.min = val;
	}

	public int getMax() {
		return slider.getMax();
	}
	
	public void setMax(int val) {
		this.slider.setMax(val);
	}

	public int getProgress() {
		return slider.getProgress();
	}

	public boolean getRotate() {
		return rotate;
	}

	public void setProgress(int val) {
		this.slider.setProgress(val);
	}

	public LinearLayout getLL() {
		return ll;
	}

	private void initComponent(boolean rotate) {
		this.rotate = rotate;
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (isLinear) {
			inflater.inflate(R.layout.slider_row_lin, this);			
		} else if (rotate) {
			inflater.inflate(R.layout.slider_row_rotate, this);
		} else {
			inflater.inflate(R.layout.slider_row_relative, this);
		}
		
		slider = (SeekBar)findViewById(R.id.slider_row_seek);
		tv = (TextView)findViewById(R.id.slider_row_tv);
		ll = (LinearLayout)findViewById(R.id.slider_row_ll);
		// The size is known before setSliderRotation() sizes the layout with it.
		if (displayWidth == -1 || displayHeight == -1) {
			Setup setup = new Setup(context);
			displayWidth = setup.displayWidth;
			displayHeight = setup.displayHeight;
		}
		
		if (!isLinear) 
			setSliderRotation(rotate);
		
	}
	
	public void setColors(int fill, int text, int button) {
		tv.setTextColor(text );
		// If the row's background is not a GradientDrawable, this cast throws ClassCastException.
		GradientDrawable gradientDrawable = (GradientDrawable) ll.getBackground();
		gradientDrawable.setColor(fill);
		gradientDrawable.setStroke(2, button);
	}
	
	private void setComponents(int min, String send, SeekBar.OnSeekBarChangeListener listener, int progress, int max) {
		this.min = min;
		// Max is set before progress because SeekBar clamps progress to the current max; a
		// progress of 150 against the default max of 100 would become 100.
		slider.setMax(max);
		this.send = send;
		slider.setProgress(progress);
		// Attached last, so the setProgress call above does not notify the listener.
		slider.setOnSeekBarChangeListener(listener);
	}

	public void setSliderText(String s) {
		tv.setText(s);
	}

	public void setOnSliderChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		slider.setOnSeekBarChangeListener(listener);
		
	}

	public void setSliderEnabled(boolean val) {
		slider.setEnabled(val);
	}
}
