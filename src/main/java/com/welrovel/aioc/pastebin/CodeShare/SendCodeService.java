/*
 * IntentService runs onHandleIntent on a single worker thread. It handles intents one at a time in
 * the order they arrive and stops itself when none are left. The request args go into the form
 * body of a blocking HTTP POST, URL-encoded as UTF-8. The trimmed reply then decides between a
 * broadcast and a toast.
 */
package com.welrovel.aioc.pastebin.CodeShare;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welrovel.aioc.pastebin.Collections.ArgsPair;
import com.welrovel.aioc.pastebin.Pastebin;
import com.welrovel.aioc.utils.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts a paste, started by Pastebin.postPaste with the request's ArgsPair and the paste's name.
 * Pastebin answers a link on success: it is broadcast as ACTION_SHARE_SUCCESS with the link and
 * the name. Any other answer, or a failed request, is logged and shown as a toast, and nothing is
 * broadcast.
 */
public class SendCodeService extends IntentService {

	public static final String API_URL = "http://pastebin.com/api/api_post.php";
	public static final String ACTION_SHARE_SUCCESS = "pastebin.SHARE_SUCCESS";
	public static final String EXTRA_PASTE_LINK = "pastebin.EXTRA_FLAG.LINK";

	public SendCodeService() {
		super("SendCodeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ArgsPair args = intent.getParcelableExtra(Pastebin.EXTRA_FLAG_PASTE_ARGS);
		String name = intent.getStringExtra(Pastebin.EXTRA_FLAG_PASTE_NAME);
		String answer;
		try {
			HttpPost post = new HttpPost(API_URL);
			// The list from args.getList becomes the form fields of the request body.
			post.setEntity(new UrlEncodedFormEntity(args.getList(), HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(post);
			answer = EntityUtils.toString(response.getEntity(), HTTP.UTF_8).trim();
		} catch (Exception e) {
			Logger.e("AIOC_LOG", "Pastebin " + e);
			showToast(e.toString());
			return;
		}
		// Only a reply that starts with http counts as a success; any other reply text is shown
		// unchanged.
		if (answer.startsWith("http")) {
			Intent result = new Intent(ACTION_SHARE_SUCCESS);
			// Every category on a broadcast must also appear in a receiver's filter, so receivers
			// must list CATEGORY_DEFAULT to match.
			result.addCategory(Intent.CATEGORY_DEFAULT);
			result.putExtra(EXTRA_PASTE_LINK, answer);
			result.putExtra(Pastebin.EXTRA_FLAG_PASTE_NAME, name);
			sendBroadcast(result);
		} else {
			Logger.e("AIOC_LOG", "Pastebin " + answer);
			showToast(answer);
		}
	}

	/** Toasts need the main thread; onHandleIntent runs on the service's worker thread. */
	private void showToast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
