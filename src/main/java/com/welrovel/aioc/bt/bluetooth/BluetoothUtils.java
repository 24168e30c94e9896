/*
 * Wraps one static DeviceConnector together with the handler of the screen that made this object.
 * setupConnector replaces the shared connector and starts connecting. isConnected reads its state,
 * sendCommand writes through it, and exitConnection stops it and clears it.
 */
package com.welrovel.aioc.bt.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.io.IOException;

/**
 * The panels' Bluetooth link. One connector is shared by every screen (static), so a screen
 * only connects when no link exists.
 */
public class BluetoothUtils {
    public static DeviceConnector connector;
    public BluetoothAdapter btAdapter;
    private Handler mHandler;

    public BluetoothUtils(Handler handler) {
        mHandler = handler;
        btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setupConnector(BluetoothDevice device) {
        connector = new DeviceConnector(device, mHandler);
        connector.connect();
    }

    public boolean isConnected() {
        return connector != null && connector.getState() == DeviceConnector.STATE_CONNECTED;
    }

    /**
     * Precondition: a connector exists. It is null before the first setupConnector and after
     * exitConnection, so callers check isConnected first.
     */
    public void sendCommand(String command) throws IOException {
        connector.write(command);
    }

    public void exitConnection() {
        if (connector != null) {
            connector.stop();
            // Cleared so that isConnected reports false and the next screen makes a new link.
            connector = null;
        }
    }
}
