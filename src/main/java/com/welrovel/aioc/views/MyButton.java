/*
 * A plain Button with two string fields that start empty and change only through their setters.
 * Nothing in this class reads them.
 */
package com.welrovel.aioc.views;

import android.content.Context;
import android.widget.Button;

/**
 * A Button that holds two strings: send, the command for a press, and sendDown, the command for
 * a release. The button does not send them itself; its touch listener reads them.
 */
public class MyButton extends Button {

	private String send = "";
	private String sendDown = "";

	public MyButton(Context context) {
		super(context);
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

	public void setSendDown(String sendDown) {
		this.sendDown = sendDown;
	}
}
