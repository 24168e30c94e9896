/*
 * A TextView that also carries a code string, which stays empty until setCode is called.
 */
package com.welrovel.aioc.views;

import android.content.Context;
import android.widget.TextView;

public class MyTextView extends TextView {

	String code = "";
	
	
	public MyTextView(Context context) {
		super(context);
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
}
