/*
 * Packs a title and code text into pastebin paste arguments and hands them to a background
 * service, so the caller never blocks on the network. `postPaste` builds the name/value list, puts
 * it and the title into an Intent for `SendCodeService`, starts that service with the stored
 * Context and shows a toast.
 */
package com.welrovel.aioc.pastebin;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welrovel.aioc.R;
import com.welrovel.aioc.pastebin.CodeShare.SendCodeService;
import com.welrovel.aioc.pastebin.Collections.ArgsPair;
import com.welrovel.aioc.pastebin.Collections.ParcelableNameValuePair;
import com.welrovel.aioc.utils.Logger;

public class Pastebin {
	
	public static final String EXTRA_FLAG_PASTE_ARGS = "pastebin.EXTRA_FLAG.ARGS";
	public static final String EXTRA_FLAG_PASTE_NAME = "pastebin.EXTRA_FLAG.NAME";
	public static final String EXTRA_FLAG_PASTE_LANG = "pastebin.EXTRA_FLAG.LANG";
	public static final String EXTRA_FLAG_PASTE_SCADENZA = "pastebin.EXTRA_FLAG.SCADENZA";
	public static final String EXTRA_FLAG_PASTE_PRIVATE = "pastebin.EXTRA_FLAG.PRIVATE";
	private Context context;

	public Pastebin(Context context) {
		this.context = context;
	}

	/**
	 * The paste is always public ("0"), never expires ("N") and uses format "c"; only the title
	 * and code come from the caller.
	 */
	public void postPaste(String title, String code) {
		// build REST API args
		ArgsPair postData = new ArgsPair();
		postData.add(new ParcelableNameValuePair("api_option", "paste"));
		postData.add(new ParcelableNameValuePair("api_paste_private", "0"));
		postData.add(new ParcelableNameValuePair("api_paste_name", title));
		postData.add(new ParcelableNameValuePair("api_paste_expire_date", "N"));
		postData.add(new ParcelableNameValuePair("api_paste_format", "c"));
		// The developer and user key values are sent exactly as written here.
		postData.add(new ParcelableNameValuePair("api_dev_key", "YOUR_API_DEV_KEY"));
		postData.add(new ParcelableNameValuePair("api_paste_code", code));
		postData.add(new ParcelableNameValuePair("api_user_key", "YOUR_API_USER_KEY"));

        
		// The title goes in twice, inside the argument list and as its own extra, so the service
		// can read it without searching the list.
		Intent i = new Intent(context, SendCodeService.class);
		i.putExtra(Pastebin.EXTRA_FLAG_PASTE_ARGS, postData);
		i.putExtra(Pastebin.EXTRA_FLAG_PASTE_NAME, title);
                Logger.d("AIOC_LOG", "Launch pastebin service");
		context.startService(i);
		// The toast appears as soon as the service is asked to start, before the upload has
		// finished or failed.
		Toast.makeText(context, R.string.sharestarted, Toast.LENGTH_LONG).show();


	}
}
