/*
 * Stand-in for a printer's BLE side, through Robolectric's Bluetooth shadows: it advertises its
 * name to LE scans, takes GATT connections (see ShadowPrinterBluetoothDevice), offers the
 * printer's service, answers a status query (0x17) with its status and a network config (0x18)
 * with 1 once it holds the SSID and password. Replies are 16 bytes: header, command, length 1,
 * the result byte, then zeros.
 */
package stubs.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import com.galvelor.sdk.ble.BleConnector;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

public class BlePrinter {
    static final Map<String, BlePrinter> NEARBY = new ConcurrentHashMap<>();

    public final String address;
    public int status = 1;
    public volatile String ssid;
    public volatile String password;

    private BlePrinter(String address) {
        this.address = address;
    }

    /** A printer with this name and address in reach of the host's Bluetooth adapter. */
    public static BlePrinter nearby(BluetoothAdapter adapter, String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        BlePrinter printer = new BlePrinter(address);
        NEARBY.put(address, printer);
        return printer;
    }

    /** Takes a GATT connection from the host: offers the service, then connects. */
    void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BleConnector.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleConnector.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic report = new BluetoothGattCharacteristic(BleConnector.REPORT_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(write);
        service.addCharacteristic(report);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(report);
        BluetoothGattCallback host = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                host.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                host.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                host.onCharacteristicWrite(gatt, characteristic, status);
                report.setValue(answer(characteristic.getValue()));
                host.onCharacteristicChanged(gatt, report);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                host.onCharacteristicRead(gatt, characteristic, status);
            }
        });
        shadowGatt.notifyConnection(address);
    }

    private byte[] answer(byte[] command) {
        ByteBuffer in = ByteBuffer.wrap(command);
        short header = in.getShort();
        short code = in.getShort();
        int result = 0;
        if (code == 0x17) {
            result = status;
        } else if (code == 0x18 && command.length >= 6 + 128) {
            ssid = text(Arrays.copyOfRange(command, 6, 70));
            password = text(Arrays.copyOfRange(command, 70, 134));
            result = ssid.isEmpty() || password.isEmpty() ? 0 : 1;
        }
        return ByteBuffer.allocate(16).putShort(header).putShort(code).putShort((short) 1).put((byte) result).array();
    }

    /** The text before the zero padding. */
    private static String text(byte[] field) {
        int end = 0;
        while (end < field.length && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }
}
