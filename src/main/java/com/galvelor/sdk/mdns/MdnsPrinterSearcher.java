/*
 * Browses mDNS for raw port-9100 printers (_pdl-datastream._tcp) on the Wi-Fi network, under a
 * Wi-Fi multicast lock and bound to the address that WifiManager reports for Wi-Fi; nothing is
 * found when there is none. Each resolved printer goes into devices once, with its service name
 * and IPv4 address.
 */
package com.galvelor.sdk.mdns;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.galvelor.sdk.pojo.DeviceInfo;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class MdnsPrinterSearcher {
    private static final String SERVICE_TYPE = "_pdl-datastream._tcp.local.";
    private static final String TAG = "MdnsPrinterSearcher";

    /**
     * Copy-on-write, so callers can read it while resolved services are being added.
     */
    public final List<DeviceInfo> devices = new CopyOnWriteArrayList<>();
    private final Context context;
    private WifiManager.MulticastLock multicastLock;
    private JmDNS jmdns;

    /**
     * Resolution takes two steps: serviceAdded only asks for the service's details, and a printer
     * is recorded once serviceResolved delivers its addresses.
     */
    private final ServiceListener listener = new ServiceListener() {
        @Override
        public void serviceAdded(ServiceEvent event) {
            event.getDNS().requestServiceInfo(event.getType(), event.getName());
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            Inet4Address[] addresses = event.getInfo().getInet4Addresses();
            // A service resolved without an IPv4 address is skipped; when it has several, only the
            // first is kept.
            if (addresses.length > 0) {
                add(event.getName(), addresses[0].getHostAddress());
            }
        }
    };

    public MdnsPrinterSearcher(Context context) {
        // The application context is kept rather than the context passed in, so the searcher holds
        // no activity.
        this.context = context.getApplicationContext();
    }

    public void start() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // WifiManager reports 0 when there is no Wi-Fi address. start then returns with neither a
        // lock nor a browse, and stop has nothing to release.
        if (ip == 0) {
            return;
        }
        multicastLock = wifiManager.createMulticastLock(TAG);
        // Android filters incoming multicast unless such a lock is held, and mDNS answers are
        // multicast.
        multicastLock.acquire();
        try {
            // WifiManager reports the address with its first byte lowest.
            InetAddress address = InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            // Binds the browse to the Wi-Fi address. For example, ip 0x0100007F gives the bytes
            // 127, 0, 0, 1, which is 127.0.0.1.
            jmdns = JmDNS.create(address, TAG);
            jmdns.addServiceListener(SERVICE_TYPE, listener);
        } catch (IOException e) {
            // On this failure the multicast lock stays held until stop is called.
            Log.e(TAG, "mDNS browse failed", e);
        }
    }

    public void stop() {
        // The listener is removed before closing. Each resource is nulled after it is released, so
        // calling stop again, or before start, does nothing.
        if (jmdns != null) {
            jmdns.removeServiceListener(SERVICE_TYPE, listener);
            try {
                jmdns.close();
            } catch (IOException e) {
                Log.e(TAG, "mDNS close failed", e);
            }
            jmdns = null;
        }
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /**
     * Synchronized, so two resolutions of the same name can't both pass the check. Devices are
     * matched by service name only, so a printer that changes address keeps its first one.
     */
    private synchronized void add(String serviceName, String ipAddress) {
        for (DeviceInfo device : devices) {
            if (device.getServiceName().equals(serviceName)) {
                return;
            }
        }
        DeviceInfo device = new DeviceInfo();
        device.setServiceName(serviceName);
        device.setIpAddress(ipAddress);
        devices.add(device);
    }
}
