/*
 * The Flutter engine's part, under Robolectric as the Android host. Like a Flutter app's plugin
 * registrant it attaches every plugin to one binding with the application context, and the
 * ActivityAware plugin also to the host activity. It sends method calls to the plugins' channels,
 * waits for their replies while running the main looper, and keeps every call that a plugin sends
 * back to Dart.
 */
package com.example.host;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.example.image_mirror.ImageMirrorPlugin;
import com.example.pdfz.PdfzPlugin;
import com.example.third_auth.ThirdAuthPlugin;
import com.example.wifi_color_printer.WifiColorPrinterPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.InetAddress;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

public class Engine implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Every call that a plugin sent to Dart, as channel and call. */
    public final List<Map.Entry<String, MethodCall>> toDart = new CopyOnWriteArrayList<>();
    public final Application application = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter bluetoothAdapter =
            ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    public final ActivityController<FlutterActivity> host = Robolectric.buildActivity(FlutterActivity.class);

    public Engine() {
        // The host's Wi-Fi has the address 127.0.0.1, so that printers are searched for on it alone.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Bluetooth LE is there and on, and the user has allowed the app to use it.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(bluetoothAdapter).setEnabled(true);
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(application, this);
        new ImageMirrorPlugin().onAttachedToEngine(binding);
        new PdfzPlugin().onAttachedToEngine(binding);
        new WifiColorPrinterPlugin().onAttachedToEngine(binding);
        ThirdAuthPlugin thirdAuth = new ThirdAuthPlugin();
        thirdAuth.onAttachedToEngine(binding);
        thirdAuth.onAttachedToActivity(host.setup().get());
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        toDart.add(Map.entry(channel, call));
    }

    /** Sends one call and waits up to two minutes for its reply. */
    public Reply call(String channel, String method, Map<String, Object> arguments) throws InterruptedException {
        Reply reply = new Reply();
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), reply);
        // The host's clock, which Android code reads, keeps pace with the real one while waiting
        // (Robolectric serves its own clock to System.nanoTime here, so real time comes from Instant).
        long start = Instant.now().toEpochMilli();
        long elapsed = 0;
        while (!reply.done.await(10, TimeUnit.MILLISECONDS) && elapsed < 120_000) {
            long now = Instant.now().toEpochMilli() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - elapsed));
            elapsed = now;
        }
        return reply;
    }

    /**
     * A call's answer: its value, an error's code and message, or not implemented. As in the
     * Flutter engine, an answer from a thread other than the main one throws and is lost.
     */
    public static class Reply implements MethodChannel.Result {
        private final CountDownLatch done = new CountDownLatch(1);
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            onMainThread();
            value = result;
            done.countDown();
        }

        @Override
        public void error(String code, String message, Object details) {
            onMainThread();
            errorCode = code;
            errorMessage = message;
            done.countDown();
        }

        @Override
        public void notImplemented() {
            onMainThread();
            notImplemented = true;
            done.countDown();
        }

        private static void onMainThread() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Reply sent on " + Thread.currentThread().getName() + ", not the main thread");
            }
        }
    }
}
