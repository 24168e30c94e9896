/*
 * Each call gets the service or the default Bluetooth adapter it needs, using the application
 * context, so a Phone may outlive the screen that made it. The switches act at once with no
 * confirmation, and setMobileData logs a refused permission and goes on.
 */
package com.welrovel.aioc.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.welrovel.aioc.Consts;
import com.welrovel.aioc.utils.Logger;

/**
 * Switches the phone's Bluetooth, Wi-Fi and mobile data, and sets its notification volume.
 */
public class Phone {
    private Context context;

    public Phone(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on a device without Bluetooth; both Bluetooth methods
        // assume an adapter exists.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public void setBluetooth(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // enable and disable only start the change; the adapter switches later, so
        // isBluetoothEnabled called right after can still return the old value.
        if (enable)
            adapter.enable();
        else
            adapter.disable();
    }

    public void setWifi(boolean enable) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // setWifiEnabled returns false and changes nothing when the system refuses the request;
        // that result is dropped here.
        wifiManager.setWifiEnabled(enable);
    }

    public void setMobileData(boolean enable) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs MODIFY_PHONE_STATE, which only system apps hold; elsewhere the switch is refused.
        try {
            telephonyManager.setDataEnabled(enable);
        } catch (SecurityException e) {
            Logger.e(Consts.LOG, "setMobileData: " + e.getMessage());
        }
    }

    public int getMaxNotifyVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
    }

    /**
     * @param showUi true shows the system volume panel with the new value
     */
    public void setNotifyVolume(int volume, boolean showUi) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // volume runs from 0 to getMaxNotifyVolume; with a maximum of 7, a value of 7 is full
        // volume and 0 is silent.
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume,
                showUi ? AudioManager.FLAG_SHOW_UI : 0);
    }
}
