/*
 * Loads app settings from the private "myvoicesettings" preferences into public fields on
 * construction, and `write` saves the current field values back under the same keys. Callers
 * change fields and then call `write`; other Setup instances keep the values they read until they
 * are rebuilt.
 */
package com.welrovel.aioc.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Setup {
    public boolean confirmDelete;
    public boolean demoMode;
    public boolean log;
    public boolean autobtoff;
    public boolean showToast;
    public boolean learningMode;
    public boolean isPrem;
    
    
    public int displayWidth;
    public int displayHeight;
    /**
     * Private scale factors, loaded and saved with the rest but with no accessor in this class.
     */
    private float multyWidth;
    private float multyHeight;
    public int rate;

    public Setup(Context c) {
        read(c);
    }

    /**
     * Each missing key falls back to its default, so a fresh install gets confirmDelete, showToast
     * and learningMode true, a 480x800 display, multipliers 1.5 and 3, and rate 0.
     */
    private void read(Context c) {
        SharedPreferences myvoicePrivatePreferences =
            c.getSharedPreferences("myvoicesettings", c.MODE_PRIVATE);
        confirmDelete =
            myvoicePrivatePreferences.getBoolean("confirm_delete", true);
        demoMode = myvoicePrivatePreferences.getBoolean("demo_mode", false);
        
        log = myvoicePrivatePreferences.getBoolean("log", false);
        autobtoff = myvoicePrivatePreferences.getBoolean("autobtoff", false);
        showToast = myvoicePrivatePreferences.getBoolean("show_toast", true);
        learningMode = myvoicePrivatePreferences.getBoolean("learning_mode", true);
        isPrem = myvoicePrivatePreferences.getBoolean("isPrem", false);
        multyHeight=myvoicePrivatePreferences.getFloat("multyheight", 3f);
        multyWidth=myvoicePrivatePreferences.getFloat("multywidth", 1.5f);
        displayHeight= myvoicePrivatePreferences.getInt("height", 800);
        displayWidth = myvoicePrivatePreferences.getInt("width", 480);
        rate= myvoicePrivatePreferences.getInt("rate", 0);
        
    }

    /**
     * Key names and types must match those in `read`, or a saved value is read back as its
     * default.
     */
    public void write(Context c) {
        SharedPreferences myvoicePrivatePreferences =
            c.getSharedPreferences("myvoicesettings", c.MODE_PRIVATE);
        SharedPreferences.Editor myvoicePrivatePreferencesEdit =
            myvoicePrivatePreferences.edit();
        myvoicePrivatePreferencesEdit.putBoolean("confirm_delete",
                                                 confirmDelete);
        myvoicePrivatePreferencesEdit.putBoolean("demo_mode", demoMode);
        
        myvoicePrivatePreferencesEdit.putBoolean("log", log);
        myvoicePrivatePreferencesEdit.putBoolean("autobtoff", autobtoff);
        myvoicePrivatePreferencesEdit.putBoolean("show_toast", showToast);
        myvoicePrivatePreferencesEdit.putBoolean("learning_mode", learningMode);
        myvoicePrivatePreferencesEdit.putBoolean("isPrem", isPrem);
        myvoicePrivatePreferencesEdit.putFloat("multyheight", multyHeight);
        myvoicePrivatePreferencesEdit.putFloat("multywidth", multyWidth);
        myvoicePrivatePreferencesEdit.putInt("height", displayHeight);
        myvoicePrivatePreferencesEdit.putInt("width", displayWidth);
        myvoicePrivatePreferencesEdit.putInt("rate", rate);
        // `apply` writes to disk in the background and returns at once; values are visible to
        // later reads in this process right away.
        myvoicePrivatePreferencesEdit.apply();
        
    }
}
