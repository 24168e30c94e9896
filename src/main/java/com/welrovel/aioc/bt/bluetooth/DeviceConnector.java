/*
 * connect reports connecting on the caller's thread. A worker thread then opens the RFCOMM socket,
 * sets the output stream, reports connected and forwards lines until the stream ends or fails.
 * stop may run on any thread, including the worker itself. The volatile stopped flag keeps the
 * worker from reporting connected after a stop and from calling stop a second time. write needs
 * out, which the worker sets only once the socket is open, so it must wait for the connected
 * state.
 */
package com.welrovel.aioc.bt.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.welrovel.aioc.Consts;
import com.welrovel.aioc.bt.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One serial-port (SPP) link to a device. The state goes to the handler as
 * Consts.MESSAGE_STATE_CHANGE with arg1 0/1/2 (not connected/connecting/connected); each
 * received line as Consts.MESSAGE_READ with the text in obj.
 */
public class DeviceConnector {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final Handler handler;
    /**
     * Volatile so that getState on other threads sees the worker's changes.
     */
    private volatile int state = STATE_NONE;
    private volatile boolean stopped = false;
    private volatile BluetoothSocket socket;
    private OutputStream out;
    private Thread thread;

    public DeviceConnector(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    public int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        handler.obtainMessage(Consts.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    /** Connects in a background thread, then reads lines until the link ends. */
    public void connect() {
        setState(STATE_CONNECTING);
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    out = socket.getOutputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    // If stop ran while the socket was being opened, the worker ends here, so no
                    // connected message follows a not-connected one.
                    if (stopped) return;
                    setState(STATE_CONNECTED);
                    String line;
                    // readLine accepts \n, \r or \r\n as the line end and returns null once the
                    // remote side closes the stream.
                    while ((line = in.readLine()) != null) {
                        handler.obtainMessage(Consts.MESSAGE_READ, line).sendToTarget();
                    }
                } catch (IOException e) {
                    Utils.log("Bluetooth link: " + e.getMessage());
                }
                // After the stream ends or fails, the link reports not connected, unless stop
                // already did this.
                if (!stopped) stop();
            }
        };
        thread.start();
    }

    /** Sends the text as one line. */
    public synchronized void write(String text) throws IOException {
        out.write((text + "\r\n").getBytes("UTF-8"));
        out.flush();
    }

    /** Closes the link and reports it as not connected. */
    public void stop() {
        stopped = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Utils.log("Bluetooth close: " + e.getMessage());
            }
        }
        // The worker is not interrupted when stop runs on the worker itself; closing the socket is
        // what ends a blocked read.
        if (thread != null && thread != Thread.currentThread()) thread.interrupt();
        // Skips a second not-connected message when the state is already none.
        if (state != STATE_NONE) setState(STATE_NONE);
    }
}
