/*
 * Builds a row from the gyro_row layout with an image button, a text label and an inner
 * LinearLayout, and keeps a send string, a play flag and a millisecond value beside them. Callers
 * attach the click listener to the image and call setPlay, which swaps the icon and records the
 * flag together so getPlay matches what is shown.
 */
package com.welrovel.aioc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovel.aioc.R;

@SuppressWarnings("deprecation")
public class GyroView extends LinearLayout{ 

	private ImageView imageView;
	private LinearLayout linearLayout;
	private TextView tv;
	
	private String mSend = "";
	private boolean isPlay;

	/**
	 * Defaults to 100 when setMillis is never called; this class only stores it and never reads
	 * it.
	 */
	private int millis = 100;
	
	public GyroView(Context context) {
		super(context);
		initComponent();
	}

	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.gyro_row, this);
		
		imageView = (ImageView)findViewById(R.id.iv_gyro);
		linearLayout = (LinearLayout)findViewById(R.id.ll_gyro);
		tv = (TextView)findViewById(R.id.tv_gyro);
	}

	public void setOnImageViewClickListener(View.OnClickListener onClickListener) {
		imageView.setOnClickListener(onClickListener);
	}

	public void setSend(String text) {
		this.mSend = text;
	}
	
	public String getSend() {
		return mSend;
	}

	public void setPlay(boolean value) {
		// true shows the pause icon and false shows the play icon.
		imageView.setImageResource(value ? R.drawable.pause_gyro:R.drawable.play_gyro);
		this.isPlay = value;
	}
	
	public boolean getPlay() {
		return this.isPlay;
	}
	
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// Forwarded to the image because its own click listener would otherwise keep taking taps.
		imageView.setClickable(clickable);
	}

	public String getText() {
		return tv.getText().toString();
	}
	
	public void setText(String text) {
		tv.setText(text);
	}

	public void setTextColor(int color) {
		tv.setTextColor(color);
	}

	public int getTextColor() {
		// Returns only the default color of the label's ColorStateList, not one for a pressed or
		// other state.
		return tv.getTextColors().getDefaultColor();
	}
	
	public void setFocusableImage(boolean focusable) {
		imageView.setFocusable(focusable);
	}
	
	public LinearLayout getLL() {
		return linearLayout;
	}


	public int getMillis() {
		return millis;
	}
	
	public void setMillis(int val) {
		this.millis = val;
	}
}
