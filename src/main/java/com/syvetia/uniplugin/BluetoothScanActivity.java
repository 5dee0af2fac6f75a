/*
 * Lets the user pick a nearby Bluetooth device. onCreate builds a one-column list, registers
 * foundReceiver for discovery broadcasts and starts discovery. The receiver appends each new
 * device to both devices and the adapter, and a tap returns the tapped device. Because the two
 * lists grow together, row i of the adapter always shows devices.get(i). onDestroy cancels
 * discovery and unregisters the receiver that onCreate registered.
 */
package com.syvetia.uniplugin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Bluetooth devices and lists them; picking one finishes with RESULT_OK and the device, as JSON, in the
 * "respond" extra. Back finishes without a result.
 */
public class BluetoothScanActivity extends Activity {

    /**
     * Runs parallel to the adapter's rows and holds the BluetoothDevice objects that the string
     * rows can't carry.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothAdapter bluetoothAdapter;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // BluetoothDevice equality goes by address, so a device reported twice in one scan
            // gets one row.
            if (device != null && !devices.contains(device)) {
                devices.add(device);
                adapter.add(device.getName() + "  " + device.getAddress());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("BluetoothScanActivity", "options--" + getIntent().getStringExtra("options"));

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position can index devices directly because each row was added in step with its
            // device.
            BluetoothDevice device = devices.get(position);
            JSONObject respond = new JSONObject();
            respond.put("name", device.getName());
            respond.put("address", device.getAddress());
            setResult(RESULT_OK, new Intent().putExtra("respond", respond.toJSONString()));
            finish();
        });
        setContentView(listView);

        // Registered before discovery starts so that no ACTION_FOUND broadcast is missed.
        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // getAdapter returns null on hardware without Bluetooth; then no scan runs and the list
        // stays empty.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }
    }

    @Override
    protected void onDestroy() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        unregisterReceiver(foundReceiver);
        super.onDestroy();
    }
}
