/*
 * The one BLE link to a printer: scanning, the GATT connection, writing commands to the printer's
 * write characteristic and receiving its replies from the report characteristic. connectState is 0
 * while connecting, 1 once connected with the printer's service found, and -1 on a failure or a
 * disconnect. reportData is null without a connection, empty after a send until the printer
 * replies, then the reply.
 */
package com.galvelor.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Created with the class and handed out by getInstance, so its callers share one adapter, one GATT
 * link and one set of state fields.
 */
public class BleConnector {
    /**
     * The printer's GATT service. If a connected device doesn't offer it, onServicesDiscovered
     * sets the link to -1, and the two characteristics below are looked up only inside it.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID REPORT_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    private static final BleConnector INSTANCE = new BleConnector();

    /**
     * A copy-on-write list, so callers can iterate it while scan results are still being added.
     */
    public final List<BluetoothDevice> scannedDevices = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a thread that polls connectState or reportData sees what the GATT callbacks
     * write.
     */
    public volatile int connectState = -1;
    public volatile byte[] reportData;

    /**
     * Only checkAvailable sets this. startScan uses it without a null check, so checkAvailable
     * must return true before a scan starts.
     */
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic reportCharacteristic;

    /**
     * Adds each device once, judged by BluetoothDevice equality, however many advertisements it
     * sends during one scan.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!scannedDevices.contains(result.getDevice())) {
                scannedDevices.add(result.getDevice());
            }
        }
    };

    /**
     * Drives connectState: connect sets 0, onServicesDiscovered sets 1, and any failed step or
     * lost link sets -1.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // After a successful connect the state stays 0 until discovery finishes, and drops
                // to -1 at once if discovery can't start.
                if (!gatt.discoverServices()) {
                    connectState = -1;
                }
            } else {
                // Any failing status or non-connected state counts as a lost link, and reportData
                // goes back to null as if there had never been a connection.
                connectState = -1;
                reportData = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                connectState = -1;
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            reportCharacteristic = service.getCharacteristic(REPORT_UUID);
            // Turns on notifications for the report characteristic, so the printer's replies
            // arrive through onCharacteristicChanged.
            gatt.setCharacteristicNotification(reportCharacteristic, true);
            // reportData becomes empty before connectState turns 1, so a caller that sees the
            // connection also sees an empty reply buffer rather than a null one.
            reportData = new byte[0];
            connectState = 1;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification replaces the whole reply, and earlier bytes are not kept.
            reportData = characteristic.getValue();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read leaves reportData as it was, which is empty after a send, so a caller
            // polling for the reply keeps waiting.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                reportData = characteristic.getValue();
            }
        }
    };

    public static BleConnector getInstance() {
        return INSTANCE;
    }

    /** Whether the device has a Bluetooth LE adapter. */
    public boolean checkAvailable(Context context) {
        // Without the LE feature the adapter is not looked up, so adapter keeps its earlier value,
        // which is null if no earlier check succeeded.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    public boolean isBluetoothEnabled() {
        // False until checkAvailable has found an adapter.
        return adapter != null && adapter.isEnabled();
    }

    public void startScan() {
        // Each scan starts from an empty list, so scannedDevices holds only this scan's results.
        scannedDevices.clear();
        adapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    public void stopScan() {
        // Does nothing when no adapter has been set or the adapter gives no scanner.
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    /** Starts a GATT connection; null when it can't start. */
    public BluetoothGatt connect(Context context, BluetoothDevice device) {
        // Drops any earlier link first, so at most one GATT connection is held. disconnect sets
        // the state to -1, and the next line overrides that with 0.
        disconnect();
        connectState = 0;
        // autoConnect false asks for a direct connection. The outcome arrives later through
        // gattCallback, not through the return value.
        BluetoothGatt connecting = device.connectGatt(context, false, gattCallback);
        if (connecting == null) {
            connectState = -1;
        }
        // Stored even when null, so a later disconnect finds nothing to close.
        gatt = connecting;
        return connecting;
    }

    public boolean isConnected() {
        return connectState == 1;
    }

    /** Writes a command to the printer; false when not connected or the write fails. */
    public boolean send(byte[] bytes) {
        // writeCharacteristic is null when the service lacks the write characteristic, and the
        // send then returns false instead of throwing.
        if (!isConnected() || writeCharacteristic == null) {
            return false;
        }
        // The reply is cleared before writing, so a caller can wait for reportData to turn
        // non-empty and take that as the answer to this command.
        reportData = new byte[0];
        writeCharacteristic.setValue(bytes);
        // True means only that the write started; the printer's answer comes later, by
        // notification or through requestReport.
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    /** Asks for the printer's reply by reading the report characteristic. */
    public boolean requestReport() {
        // The value that is read arrives in onCharacteristicRead; the return value tells only
        // whether the read could start.
        return isConnected() && reportCharacteristic != null && gatt.readCharacteristic(reportCharacteristic);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            // close follows disconnect to release the client. gatt is then nulled, so a second
            // call only resets the fields.
            gatt.close();
            gatt = null;
        }
        connectState = -1;
        reportData = null;
        writeCharacteristic = null;
        reportCharacteristic = null;
    }
}
