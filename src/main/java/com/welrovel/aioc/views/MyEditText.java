package com.welrovel.aioc.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welrovel.aioc.R;

/**
 * An edit box with a send button. The inner container can be styled with rounded corners and
 * colours.
 */
@SuppressWarnings("deprecation")
public class MyEditText extends LinearLayout{ 

	private static final int INPUTTYPE_TEXT = 0;
	private static final int INPUTTYPE_NUMBER = 1;
	
	private EditText editText;
	private Button btnSend;
	private LinearLayout ll;
	
	private int inputType = INPUTTYPE_TEXT;
	private String mSend = "";
	private Context context;
	private float multyWidth;
	private boolean isLinear;
	
	/**
	 * context must be assigned before initComponent(), which reads the width multiplier from
	 * preferences through it.
	 */
	public MyEditText(Context context) {
		super(context);
		this.context = context;
		initComponent();
	}
	
	public MyEditText(Context context, int inputType, String send, View.OnClickListener onClickListener) {
		super(context);
		this.context = context;
		initComponent();
		setComponents(inputType, send, onClickListener);
	}

	/**
	 * The widths scale with multyWidth, which is read during initComponent(), so they must be set
	 * after it. With the default of 1.5 the sizes are 260*1.5 = 390 px and (int)(145*1.5) = 217
	 * px.
	 */
	public MyEditText(Context context, boolean linear) {
		super(context);
		this.context = context;
		initComponent();
		
		if (linear) {
			isLinear = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				ll.setBackground(getResources().getDrawable(R.drawable.roundcorner));
			else
				ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundcorner));
			
			ll.setLayoutParams(new LinearLayout.LayoutParams((int) (260 * multyWidth), LayoutParams.WRAP_CONTENT));
			editText.setLayoutParams(new LinearLayout.LayoutParams((int) (145*multyWidth), LayoutParams.WRAP_CONTENT));
		}
	}

	/** init resources
	 */
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.edittext_row, this);

		editText = (EditText)findViewById(R.id.et_row_et);
		btnSend = (Button)findViewById(R.id.et_row_send);
		ll = (LinearLayout)findViewById(R.id.et_row_ll);
		
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("myvoicesettings", Context.MODE_PRIVATE);
		// Falls back to 1.5 when "multywidth" has never been stored.
		multyWidth = preferences.getFloat("multywidth", 1.5f);
	}

	/**
	 * inputType here goes straight to EditText.setInputType(), so it must already be an InputType
	 * flag value, not 0 or 1.
	 */
	private void setComponents(int inputType, String send, View.OnClickListener onClickListener) {
		this.inputType = inputType;
		this.mSend = send;
		btnSend.setOnClickListener(onClickListener);
		
		updateComponents();
	}
	
	/** set colors
	 * @param fill
	 * @param text
	 * @param button
	 * @param pressed
	 */
	public void setColors(int fill, int text, int button, int pressed) {
		editText.setTextColor(text);
		editText.setHintTextColor(text);
		btnSend.setTextColor(text);
			
			GradientDrawable gradientDrawable = (GradientDrawable) ll.getBackground();
			gradientDrawable.setColor(fill);
			gradientDrawable.setStroke(2, button);
	
			gradientDrawable = (GradientDrawable) btnSend.getBackground();
			gradientDrawable.setColor(fill);
			gradientDrawable.setStroke(2, button);
	}
	/** update settings
	 */
	private void updateComponents() {
		editText.setInputType(inputType);
	}
	
	/** set text in edittext
	 * @param text
	 */
	public void setText(String text) {
		editText.setText(text);
	}

	/** set send text
	 * @param send
	 */
	public void setSend(String send) {
		this.mSend = send;
	}

	/** set type of input - int or text
	 * @param type
	 */
	public void setInputType(int type) {
		inputType = type;
		switch (inputType) {
		case INPUTTYPE_TEXT:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case INPUTTYPE_NUMBER:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}
		
	}

	/** set touch listener in button send
	 * @param onTouchListener
	 */
	public void setBtnSendTouchListener(View.OnTouchListener onTouchListener) {
		btnSend.setOnTouchListener(onTouchListener);
	}

	/** set click listener in edittext
	 * @param onClickListener
	 */
	public void setETClkListener(View.OnClickListener onClickListener) {
		editText.setOnClickListener(onClickListener);
	}
	
	/** set clickable in button send
	 * @param clickable
	 */
	public void setBtnSendClickable(boolean clickable) {
		btnSend.setClickable(clickable);
	}
	
	/** set focusable in edit text
	 * @param focusable
	 */
	public void setBtnSendFocusable(boolean focusable) {
		editText.setFocusable(focusable);
	}
	
	/** return send text
	 * @return
	 */
	public String getSend() {
		return mSend;
	}
	
	/** return body of edit text
	 * @return
	 */
	public String getText() {
		return editText.getText().toString();
	}

	/** return linear layout
	 * @return
	 */
	public LinearLayout getLL() {
		return ll;
	}
	
	/** return button send
	 * @return
	 */
	public Button getButton() {
		return btnSend;
	}

	/** return input type
	 * @return
	 */
	public int getInputType() {
		return inputType;
	}
	
	/** set visibility by parameter
	 * @param visibility
	 */
	public void setVisibilityChilds(int visibility) {
		if (visibility == View.GONE) {
			btnSend.setClickable(false);
		} else {
			btnSend.setClickable(true);
		}
		editText.setVisibility(visibility);
	}
	
	/** set clickable in edit text component
	 * @param clickable
	 */
	public void setETClickable(boolean clickable) {
		editText.setClickable(clickable);
	}
	
	/** set focusable in edit text component
	 * @param val
	 */
	public void setETFocusable(boolean val) {
		editText.setFocusable(val);
		
		// Touch-mode focus is turned on only when val is true.
		if (val)
			editText.setFocusableInTouchMode(true);
	}
}
