/*
 * onCreate lists the bonded devices, registers a receiver for found devices and for the end of
 * discovery, and starts discovery. Every device passes through addDevice, which keeps addresses
 * and the adapter's rows at the same positions, so a tapped position maps to its address. The
 * result defaults to cancelled, so backing out returns no address. onDestroy cancels discovery and
 * unregisters the receiver.
 */
package com.welrovel.aioc.bt.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrovel.aioc.R;

import java.util.ArrayList;

/**
 * Lists the paired devices and those that discovery finds. A tap returns RESULT_OK with the
 * device's address in EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> devicesAdapter;
    private ArrayList<String> addresses = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addDevice(device);
            } else {
                setTitle(R.string.device_list_title);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        setResult(RESULT_CANCELED);

        devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setAdapter(devicesAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Discovery keeps running after this activity closes and slows a following
                // connection, so it is cancelled before the address is returned.
                btAdapter.cancelDiscovery();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bonded devices are added first, so they take the top rows before any device that
        // discovery finds.
        for (BluetoothDevice device : btAdapter.getBondedDevices()) {
            addDevice(device);
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, filter);
        setTitle(R.string.device_list_scanning);
        btAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // A found device that is already bonded, or that is reported twice, is skipped, which
        // keeps one row per address.
        if (addresses.contains(device.getAddress())) return;
        addresses.add(device.getAddress());
        String name = device.getName();
        // A device with no known name shows only its address; otherwise its name sits on the line
        // above the address.
        devicesAdapter.add(name == null ? device.getAddress() : name + "\n" + device.getAddress());
    }

    @Override
    protected void onDestroy() {
        btAdapter.cancelDiscovery();
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
