/*
 * Hosts the app's navigation drawer and, on each creation, records screen data and starts
 * listening for broadcasts. init fills the drawer with five sections and a bottom log section.
 * onCreate reads the default display and stores width and height divided by 300 as multipliers in
 * preferences. It then loads Setup, sets its display size with the action bar height removed,
 * increments its rate and writes it back. receiver() registers two broadcast receivers kept in
 * fields, and onDestroy unregisters both.
 */
package com.welrovel.aioc.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.welrovel.aioc.Consts;
import com.welrovel.aioc.R;
import com.welrovel.aioc.bt.Utils;
import com.welrovel.aioc.fragments.AboutFragment;
import com.welrovel.aioc.fragments.LogFragment;
import com.welrovel.aioc.fragments.MainFragment;
import com.welrovel.aioc.fragments.PremiumFragment;
import com.welrovel.aioc.fragments.SettingsFragment;
import com.welrovel.aioc.fragments.VoiceCommandsFragment;
import com.welrovel.aioc.pastebin.CodeShare.CodeShareReceiver;
import com.welrovel.aioc.utils.Logger;
import com.welrovel.aioc.utils.Messages;
import com.welrovel.aioc.utils.Setup;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

public class Main2Activity extends MaterialNavigationDrawer {

    private BroadcastReceiver mReceiver;
    private CodeShareReceiver codeShareReceiver;


    /**
     * Sections appear in call order: Projects, Voice commands, Premium, About and Settings, with
     * Log pinned at the bottom.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        //set header
        setDrawerHeaderImage(R.drawable.drawer);

        addSection(newSection("Проекты", R.drawable.ic_home, new MainFragment()));
        addSection(newSection("Голосовые команды", R.drawable.ic_mic_white_24dp, new VoiceCommandsFragment()));
        addSection(newSection("Премиум", R.drawable.ic_premium, new PremiumFragment()));
        addSection(newSection("О приложении", android.R.drawable.ic_dialog_info, new AboutFragment()));
        addSection(newSection("Настройки", R.drawable.ic_settings, new SettingsFragment()));
        addBottomSection(newSection("Лог", new LogFragment()));
        setBackPattern(BACKPATTERN_BACK_TO_FIRST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Logger is constructed only for what its constructor does; the instance is not kept.
        new Logger(getApplicationContext());
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        SharedPreferences mPrefs = getSharedPreferences(Consts.APP_PREFERENCES, MODE_PRIVATE);
        // A 1080-pixel width stores 3.6.
        mPrefs.edit().putFloat("multywidth", displayMetrics.widthPixels / 300f).apply();
        // Same scale for height: a 1920-pixel height stores 6.4.
        mPrefs.edit().putFloat("multyheight", displayMetrics.heightPixels / 300f).apply();
        // Read after the multipliers, so that its write below keeps them.
        Setup setup = new Setup(getApplicationContext());
        setup.displayWidth = displayMetrics.widthPixels;
        // The action bar takes space from the usable height, so 1920 pixels with a 168-pixel bar
        // gives 1752.
        setup.displayHeight = displayMetrics.heightPixels - getActionBarHeight();
        // rate grows by one every time the activity is created and is saved with the rest of
        // Setup.
        setup.rate ++;
        setup.write(getApplicationContext());

        receiver();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in receiver() during onCreate; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        unregisterReceiver(codeShareReceiver);
    }


    /**
     * Resolves the theme's actionBarSize attribute into pixels for the current display metrics,
     * returning 0 below API 11 or when the theme does not define it.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());
        }
        // Else, return the fallback
        return actionBarHeight;
    }

    /**
     * Shows a styled one-button dialog that its OK button dismisses and that a touch outside also
     * cancels.
     */
    private void alertDialogCall() {
        final NiftyDialogBuilder alertDialog = NiftyDialogBuilder.getInstance(this);
        boolean swCoupon = false;

        alertDialog.withTitleColor("#FFFFFF") // DialogTitleColor in HexValue
                .withDividerColor("#11000000") // DialogDividerColor in HexValue
                .withMessageColor("#FFFFFFFF") // DialogMessageColor in HexValue
                .withDialogColor("#FF3C4CE7") // DialogColor in HexValue
                .withDuration(700) // Duration of dialog
                .withEffect(Effectstype.Fall) // withEffect
                .isCancelableOnTouchOutside(true) // isCancelableOnTouchOutside
                .withTitle("Скидка 50%!") // Title of dialog
                .withMessage("Только до 15 февраля скидка " +
                        "на покупку платной версии 50%!") // Message of dialog
                .withButton1Text(getString(R.string.ok)) // Button1 Text
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                })
                .show();
    }

    private void receiver() {
        codeShareReceiver = new CodeShareReceiver();

        // codeShareReceiver only hears the pastebin share-success action in the default category.
        IntentFilter intentFilter = new IntentFilter("pastebin.SHARE_SUCCESS");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        IntentFilter intentFilter2 = new IntentFilter(Consts.FILTER_APP);

        // mReceiver reacts to the FILTER_APP action and passes the text extra to Utils.log only
        // when the msg extra equals Messages.log; the null check comes first, so an intent without
        // msg is ignored.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg_for_me = intent.getStringExtra("msg");
                if (msg_for_me != null && msg_for_me.equals(Messages.log)) {
                    Utils.log(intent.getStringExtra("text"));
                }
            }
        };
        registerReceiver(codeShareReceiver, intentFilter);
        registerReceiver(mReceiver, intentFilter2);
    }
}
