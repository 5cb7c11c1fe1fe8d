/*
 * Robolectric's BluetoothDevice shadow, with GATT connections to a nearby stand-in BlePrinter
 * handed to that printer.
 */
package stubs.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowPrinterBluetoothDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        // Only addresses registered through BlePrinter.nearby get a printer that answers; any
        // other device gets Robolectric's plain GATT shadow.
        BlePrinter printer = BlePrinter.NEARBY.get(device.getAddress());
        if (printer != null) {
            printer.accept(gatt);
        }
        return gatt;
    }
}
