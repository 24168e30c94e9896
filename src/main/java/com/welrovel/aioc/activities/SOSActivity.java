/*
 * Shows a red warning screen that vibrates in a repeating pattern and loops an alarm sound until
 * the activity stops. The player is built on a background thread, and a lock on the activity plus
 * the stopped flag decide whether that thread starts it or releases it.
 */
package com.welrovel.aioc.activities;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import com.welrovel.aioc.R;

public class SOSActivity extends Activity {
	MediaPlayer mp;
	Vibrator vibrator;
	boolean stopped;

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the repeating vibration started in onCreate.
		vibrator.cancel();
		synchronized (this) {
			stopped = true;
			if (mp != null)
				mp.stop();
		}
	}

	@Override
	protected synchronized void onDestroy() {
		// Synchronized so release cannot overlap the thread assigning mp.
		super.onDestroy();
		if (mp != null)
			mp.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("SOS");
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		long[] pattern = {60, 120, 180, 240, 300, 360, 420, 480};
		 // A repeat index of 1 makes the pattern loop from its second element until cancel is
		 // called.
		 vibrator.vibrate(pattern, 1);
		
		TextView tv = new TextView(this);
		tv.setBackgroundColor(Color.RED);
		tv.setText(R.string.something_wrong);
		tv.setPadding(20, 20, 20, 20);
		// The player is created and started off the UI thread; one made after the stop is only
		// released.
		new Thread(){
			@Override
			public void run() {
				MediaPlayer player = MediaPlayer.create(SOSActivity.this,
						R.raw.sos);
				player.setLooping(true);
				synchronized (SOSActivity.this) {
					if (stopped)
						player.release();
					else {
						mp = player;
						mp.start();
					}
				}
			};
		}.start();
		
		setContentView(tv);
	}

}
