/*
 * Receives a broadcast, makes a Logger from the context, logs it and starts `IconService`.
 */
package com.welrovel.aioc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver  extends BroadcastReceiver {
 
    @Override
    public void onReceive(Context context, Intent intent) {  
        new Logger(context);
        Logger.d("AIOC_LOG", "boot up");
        Intent i=new Intent(context, IconService.class);
        context.startService(i);

    }
 
}
