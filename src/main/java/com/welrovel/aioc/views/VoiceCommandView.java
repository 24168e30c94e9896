/*
 * Inflates voice_row into an editable pair: a voice phrase and the code sent for it. It adds a
 * small delete button whose click handling is left to the caller.
 */
package com.welrovel.aioc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gc.materialdesign.views.ButtonFloatSmall;
import com.welrovel.aioc.R;

public class VoiceCommandView extends LinearLayout{ 
	
	private Context context;
	
	private EditText etVoice;
	private EditText etSend;
	ButtonFloatSmall delete;
	
	public VoiceCommandView(Context context, String voice, String voiceSend) {
		super(context);
		this.context = context;
		initComponent();
		// The texts can only be set after initComponent has looked up both fields, because the
		// fields are null before that.
		etVoice.setText(voice);
		etSend.setText(voiceSend);
	}

	/** init resources
	 */
	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.voice_row, this);

		etVoice = (EditText)findViewById(R.id.et_voice);
		etSend = (EditText)findViewById(R.id.et_voice_send);
		delete = (ButtonFloatSmall)findViewById(R.id.fab_command_delete);
		
		context.getSharedPreferences("myvoicesettings", Context.MODE_PRIVATE);
	}

	/** return body voice command
	 * @return
	 */
	public String getVoice() {
		// Reads the live field, so edits the user made show here instead of the constructor's
		// value.
		return etVoice.getText().toString();
	}
	
	/** return code send
	 * @return
	 */
	public String getVoiceSend() {
		return etSend.getText().toString();
	}
	
	/** set delete listener
	 * @param onClick
	 */
	public void setOnDeleteClickListener(View.OnClickListener onClick) {
		delete.setOnClickListener(onClick);
	}

}
