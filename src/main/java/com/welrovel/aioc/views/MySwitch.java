/*
 * Wraps a single Switch from switch_row in a FrameLayout and passes text, color, checked state and
 * listener calls through to it. It also holds two strings, send and sendDown, which it only stores
 * and returns.
 */
package com.welrovel.aioc.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.welrovel.aioc.R;

public class MySwitch extends FrameLayout {

	private Switch aSwitch;
	
	private String send = "";
	private String sendDown = "";
	
	public MySwitch(Context context) {
		super(context);
		initComponent();
	}

	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.switch_row, this);

		aSwitch = (Switch)findViewById(R.id.switch_row);
	}
	
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// Forwarded so the inner switch stops taking touches along with the frame.
		aSwitch.setClickable(clickable);
	}
	
	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		// Forwarded so focus on the inner switch follows the frame's setting.
		aSwitch.setFocusable(focusable);
	}
	
	public void setText(CharSequence txt) {
		aSwitch.setText(txt);
	}
	
	public void setTextColor(int color) {
		aSwitch.setTextColor(color);
	}

	public void setOnSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		aSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	public void setSwitchColors(int fill, int button) {
		// getTrackDrawable exists only from API level 16, so on older systems the colors stay
		// unchanged.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			// If the track in the layout is not a GradientDrawable, this throws
			// ClassCastException.
			GradientDrawable gradientDrawable = (GradientDrawable) aSwitch.getTrackDrawable();
			gradientDrawable.setColor(fill);
			gradientDrawable.setStroke(2, button);
		}
	}
	
	public String getSend() {
		return send;
	}

	public void setSend(String send) {
		this.send = send;
	}
	
	public String getSendDown() {
		return sendDown;
	}

	public void setSendDown(String send) {
		this.sendDown = send;
	}


	public String getText() {
		return aSwitch.getText().toString();
	}

	public void setChecked(boolean checked) {
		aSwitch.setChecked(checked);
	}
	
	public boolean isChecked() {
		return aSwitch.isChecked();
	}
	
}
