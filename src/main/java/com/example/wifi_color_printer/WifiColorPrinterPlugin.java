/*
 * Bridges the Flutter method channel "wifi_color_printer" to the PrinterDriver SDK for Wi-Fi
 * printer discovery, status queries, printing bitmaps and PDFs, BLE scanning and sending Wi-Fi
 * credentials to a printer over Bluetooth. onAttachedToEngine must run first, since it stores the
 * context and registers this handler; onMethodCall then dispatches each call by name to a private
 * handler. Every handler runs its blocking SDK call on a new thread and posts one success or error
 * back through a main-looper Handler. SDK results are flattened into maps and lists the channel
 * codec can carry.
 */
package com.example.wifi_color_printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvelor.sdk.PrinterDriver;
import com.galvelor.sdk.pojo.DeviceInfo;
import com.galvelor.sdk.pojo.PrinterInfo;
import com.galvelor.sdk.pojo.QueryResult;
import com.galvelor.sdk.pojo.ResultEnum;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiColorPrinterPlugin implements FlutterPlugin, MethodCallHandler {
  private MethodChannel channel;
  /**
   * Application context from the engine binding, used by the search, BLE scan and network config
   * calls; it is null until onAttachedToEngine has run.
   */
  private Context context;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
    context = binding.getApplicationContext();

    // The Dart side must use this same channel name, or its calls never reach onMethodCall.
    channel = new MethodChannel(binding.getBinaryMessenger(), "wifi_color_printer");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Each case hands the Result to a handler that replies later from another thread; unknown
    // names get notImplemented, which Dart sees as a MissingPluginException.
    switch (call.method) {
      case "searchPrinters":
        searchPrinters(result);
        break;
      case "queryPrinterInfo":
        queryPrinterInfo(call, result);
        break;
      case "sendBitmap":
        sendBitmap(call, result);
        break;
      case "scanBlePrinters":
        scanBlePrinters(result);
        break;
      case "configPrinterNetwork":
        configPrinterNetwork(call, result);
        break;
      case "sendPdf":
        sendPdf(call, result);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * Each DeviceInfo becomes a map with "serviceName" and "ipAddress"; that address is what the
   * print and query calls take as "ip". If no printers are found, an empty list is returned as
   * success.
   */
  private void searchPrinters(Result result) {
    new Thread(() -> {
      try {
        List<DeviceInfo> devices = PrinterDriver.searchPrinters(context);
        List<Map<String, String>> deviceList = new ArrayList<>();
        for (DeviceInfo device : devices) {
          Map<String, String> deviceMap = new HashMap<>();
          deviceMap.put("serviceName", device.getServiceName());
          deviceMap.put("ipAddress", device.getIpAddress());
          deviceList.add(deviceMap);
        }
        // Channel results must be delivered on the platform main thread, so the reply is posted to
        // the main looper rather than sent from the worker thread.
        new Handler(Looper.getMainLooper()).post(() -> result.success(deviceList));
      } catch (Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> result.error("SEARCH_ERROR", e.getMessage(), null));
      }
    }).start();
  }

  private void sendPdf(MethodCall call, Result result) {
    new Thread(() -> {
      try {
        String ip = call.argument("ip");
        String pdfPath = call.argument("pdfPath");
        // The boxed Integer from call.argument is unboxed here, so a missing or null "quality" (or
        // any later int or boolean key) throws a NullPointerException that is reported as
        // SEND_PDF_ERROR.
        int printQuality = call.argument("quality");
        int colorMode = call.argument("color");
        int paperSize = call.argument("paper");
        int copies = call.argument("copies");
        boolean borderless = call.argument("borderless");
        int paperType = call.argument("paperType");
        File pdfFile = new File(pdfPath);
        // The SDK's int code goes back unchanged as a success value; only an exception becomes a
        // channel error, so the Dart side must read the code itself.
        int printResult = PrinterDriver.sendPdf(ip, pdfFile, printQuality, colorMode, paperSize, copies, borderless, paperType);
        new Handler(Looper.getMainLooper()).post(() -> result.success(printResult));
      } catch (Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> result.error("SEND_PDF_ERROR", e.getMessage(), null));
      }
    }).start();
  }

  private void sendBitmap(MethodCall call, Result result) {
    new Thread(() -> {
      try {
        String ip = call.argument("ip");
        byte[] bitmapData = call.argument("bitmapData");
        int printQuality = call.argument("quality");
        int colorMode = call.argument("color");
        int paperSize = call.argument("paper");
        int copies = call.argument("copies");
        boolean borderless = call.argument("borderless");
        int paperType = call.argument("paperType");
        // decodeByteArray returns null for bytes that are not a decodable image, and that null is
        // passed on to sendBitmap as is; a null bitmapData throws on .length and is reported as
        // SEND_BITMAP_ERROR.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
        int printResult = PrinterDriver.sendBitmap(ip, bitmap, printQuality, colorMode, paperSize, copies, borderless, paperType);
        new Handler(Looper.getMainLooper()).post(() -> result.success(printResult));
      } catch (Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> result.error("SEND_BITMAP_ERROR", e.getMessage(), null));
      }
    }).start();
  }

  private void queryPrinterInfo(MethodCall call, Result result) {
    new Thread(() -> {
      try {
        String ip = call.argument("ip");
        Log.d("printer", "queryPrinterInfo ip=" + ip);
        QueryResult queryResult = PrinterDriver.queryPrinterInfo(ip);
        // The SDK result code is always returned under "result", whether or not the query
        // succeeded.
        int resultCode = queryResult.getResult();
        Log.d("printer", "query result code=" + resultCode);

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("result", resultCode);

        // Only code 0 adds the printer fields, so for any other code the map holds just "result"
        // and the Dart side must check it before reading other keys.
        if (resultCode == ResultEnum.SERVER_PARSING_DATA_SUCCESS.getValue()) {
          PrinterInfo info = queryResult.getPrinterInfo();
          Log.d("printer", "productModel = " + info.getProductModel());
          Log.d("printer", "serialNumber = " + info.getSerialNumber());
          Log.d("printer", "printerName  = " + info.getPrinterName());
          Log.d("printer", "fwVersion    = " + info.getFwVersion());
          Log.d("printer", "printedTimes = " + info.getPrintedTimes());
          Log.d("printer", "deviceStatus = " + info.getDeviceStatus());
          Log.d("printer", "errorCode    = " + info.getErrorCode());
          Log.d("printer", "cyanPercent  = " + info.getCyanPercent() + "%");
          Log.d("printer", "magentaPercent=" + info.getMagentaPercent() + "%");
          Log.d("printer", "yellowPercent=" + info.getYellowPercent() + "%");
          Log.d("printer", "keyPercent   = " + info.getKeyPercent() + "%");
          Log.d("printer", "remainBattery= " + info.getRemainBattery() + "%");

          // Populate resultMap
          resultMap.put("productModel", info.getProductModel());
          resultMap.put("serialNumber", info.getSerialNumber());
          resultMap.put("printerName", info.getPrinterName());
          resultMap.put("fwVersion", info.getFwVersion());
          resultMap.put("printedTimes", info.getPrintedTimes());
          resultMap.put("deviceStatus", info.getDeviceStatus());
          resultMap.put("errorCode", info.getErrorCode());
          // Each ink colour and the battery contribute a status and a percent; the status values
          // go to Dart but are not logged above.
          resultMap.put("cyanStatus", info.getCyanStatus());
          resultMap.put("cyanPercent", info.getCyanPercent());
          resultMap.put("magentaStatus", info.getMagentaStatus());
          resultMap.put("magentaPercent", info.getMagentaPercent());
          resultMap.put("yellowStatus", info.getYellowStatus());
          resultMap.put("yellowPercent", info.getYellowPercent());
          resultMap.put("keyStatus", info.getKeyStatus());
          resultMap.put("keyPercent", info.getKeyPercent());
          resultMap.put("batteryStatus", info.getBatteryStatus());
          resultMap.put("remainBattery", info.getRemainBattery());
        }
        new Handler(Looper.getMainLooper()).post(() -> result.success(resultMap));
      } catch (Exception e) {
        Log.e("printer", "queryPrinterInfo error", e);
        new Handler(Looper.getMainLooper()).post(() -> result.error("QUERY_ERROR", e.getMessage(), null));
      }
    }).start();
  }

  private void scanBlePrinters(Result result) {
    new Thread(() -> {
      try {
        // BluetoothDevice.getName can return null for devices that advertise no name, so "name"
        // may be null in the returned maps.
        List<BluetoothDevice> devices = PrinterDriver.bleScan(context);
        List<Map<String, String>> deviceList = new ArrayList<>();
        for (BluetoothDevice device : devices) {
          Map<String, String> deviceMap = new HashMap<>();
          deviceMap.put("name", device.getName());
          // This MAC string is what configPrinterNetwork later expects as "deviceAddress".
          deviceMap.put("address", device.getAddress());
          deviceList.add(deviceMap);
        }
        new Handler(Looper.getMainLooper()).post(() -> result.success(deviceList));
      } catch (Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> result.error("BLE_SCAN_ERROR", e.getMessage(), null));
      }
    }).start();
  }

  private void configPrinterNetwork(MethodCall call, Result result) {
    // Arguments are read on the calling thread before the worker starts, and the lambda captures
    // these locals.
    String deviceAddress = call.argument("deviceAddress");
    String wifiAccount = call.argument("wifiAccount");
    String wifiPassword = call.argument("wifiPassword");

    new Thread(() -> {
      try {
        // getDefaultAdapter returns null on hardware without Bluetooth, and getRemoteDevice throws
        // IllegalArgumentException for a malformed address; both are caught below and reported as
        // CONFIG_ERROR.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
        int configResult = PrinterDriver.configPrinterNetwork(context, device, wifiAccount, wifiPassword);
        new Handler(Looper.getMainLooper()).post(() -> result.success(configResult));
      } catch (Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> result.error("CONFIG_ERROR", e.getMessage(), null));
      }
    }).start();
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Clearing the handler stops the engine from routing further calls here; worker threads
    // already started still post their replies.
    channel.setMethodCallHandler(null);
  }
}
