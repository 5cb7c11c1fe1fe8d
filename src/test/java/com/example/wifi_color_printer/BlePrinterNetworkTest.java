/*
 * Checks Bluetooth printer setup through the wifi_color_printer channel and through
 * PrinterNativeClass directly. Before each test, two BlePrinter devices are made nearby on
 * engine.bluetoothAdapter. Configuration answers 0 on success and negative codes for bad settings
 * or unknown devices.
 */
package com.example.wifi_color_printer;

import com.example.host.Engine;
import com.example.host.HostRunner;
import com.galvelor.sdk.PrinterNativeClass;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.printer.BlePrinter;

import static org.junit.Assert.assertEquals;

@RunWith(HostRunner.class)
public class BlePrinterNetworkTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private Engine engine;
    private BlePrinter printer;

    @Before
    public void printerNearby() {
        engine = new Engine();
        printer = BlePrinter.nearby(engine.bluetoothAdapter, "Color Printer", ADDRESS);
        // This device has an empty name, so the scan is expected to leave it out.
        BlePrinter.nearby(engine.bluetoothAdapter, "", "12:34:56:78:9A:BD");
    }

    private Object config(String address, String account, String password) throws Exception {
        return engine.call("wifi_color_printer", "configPrinterNetwork",
                Map.of("deviceAddress", address, "wifiAccount", account, "wifiPassword", password)).value;
    }

    @Test
    public void scanFindsNamedPrinters() throws Exception {
        assertEquals(List.of(Map.of("name", "Color Printer", "address", ADDRESS)),
                engine.call("wifi_color_printer", "scanBlePrinters", null).value);
    }

    @Test
    public void configSendsTheNetworkToThePrinter() throws Exception {
        assertEquals(0, config(ADDRESS, "home-net", "secret-pw"));
        // The BlePrinter records the network it was sent, which shows the settings reached the
        // device.
        assertEquals(List.of("home-net", "secret-pw"), List.of(printer.ssid, printer.password));
    }

    @Test
    public void configRejectsBadSettingsAndDevices() throws Exception {
        // An empty network name and a 65-character password both answer -12.
        assertEquals(-12, config(ADDRESS, "", "secret-pw"));
        assertEquals(-12, config(ADDRESS, "home-net", "p".repeat(65)));
        // A malformed address comes back as the CONFIG_ERROR errorCode. A well-formed address with
        // no nearby device answers -1.
        assertEquals("CONFIG_ERROR", engine.call("wifi_color_printer", "configPrinterNetwork",
                Map.of("deviceAddress", "not-an-address", "wifiAccount", "a", "wifiPassword", "b")).errorCode);
        assertEquals(-1, config("12:34:56:78:9A:00", "home-net", "secret-pw"));
    }

    @Test
    public void queryPrinterStatusAnswersThePrinterStatus() {
        assertEquals(0, PrinterNativeClass.connectBleDevice(engine.application, engine.bluetoothAdapter.getRemoteDevice(ADDRESS)));
        // queryPrinterStatus takes no device, so it relies on the earlier connectBleDevice. It
        // starts at 1 and follows printer.status.
        assertEquals(1, PrinterNativeClass.queryPrinterStatus());
        printer.status = 0;
        assertEquals(0, PrinterNativeClass.queryPrinterStatus());
        PrinterNativeClass.disconnectBle();
        // After disconnectBle, the status query answers -1.
        assertEquals(-1, PrinterNativeClass.queryPrinterStatus());
    }
}
