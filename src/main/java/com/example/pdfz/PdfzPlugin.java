package com.example.pdfz;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;

import com.artifex.mupdfdemo.MuPDFCore;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class PdfzPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  private boolean isOpen;
  public MuPDFCore core;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "pdfz");
    channel.setMethodCallHandler(this);
  }

  /**
   * Handles incoming method calls from Flutter. This method is triggered whenever a method is
   * invoked from the Flutter side.
   *
   * @param call   Represents the method call received from Flutter, including the method name and arguments.
   * @param result Used to send results or errors back to Flutter.
   */
  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("openPDF")) {
      final String path = getArgument(call, "path");
      try {
        MuPDFCore opened = new MuPDFCore(path);
        // The document opened before is destroyed only once the new one has opened.
        if (isOpen) {
          core.onDestroy();
        }
        core = opened;
        isOpen = true;
        result.success(1);
      } catch (Exception e) {
        // A failed open is rethrown, so no result is sent and core and isOpen keep their previous
        // values.
        throw new RuntimeException(e);
      }
    } else if (call.method.equals("closePDF")) {
      // Closing when nothing is open still succeeds, so repeated closes are harmless.
      if (isOpen) {
        core.onDestroy();
      }
      isOpen = false;
      result.success(1);
    } else if (call.method.equals("openPDFPage")) {
      result.success(1);
    } else if (call.method.equals("closePDFPage")) {
      result.success(1);
    } else if (call.method.equals("renderPDFPage")) {
      // The cast to Double happens here, so a Dart int sent as "scale" throws ClassCastException.
      // Requires a prior successful openPDF, since core is used unchecked.
      double scale = getArgument(call, "scale");
      int page = getArgument(call, "page");
      PointF size = core.getPageSize(page);
      // Pages with a zero or exactly 100 width or height return null instead of an image.
      if (size.x == 0 || size.y == 0 || size.x == 100 || size.y == 100) {
        result.success(null);
        return;
      }
      // The cap applies only to pages wider than 500. A 600-wide page at scale 5 renders 1800
      // wide, while narrower pages keep any scale.
      if (scale > 3 && size.x > 500) {
        scale = 3;
      }
      // Zero or negative scale keeps the native page size.
      if (scale > 0) {
        size.x = (float) (size.x * scale);
        size.y = (float) (size.y * scale);
      }

      int width = (int) size.x;
      int height = (int) size.y;
      int sampleSize = 1;

      // Halve the output dimensions until the ARGB bitmap fits in 100 MB
      while ((long) width * height * 4 / ((long) sampleSize * sampleSize) > 104857600) {
        sampleSize *= 2;
      }

      // Each side is divided, so the pixel count drops by sampleSize squared. For example,
      // 10000×5000×4 is 200,000,000 bytes, and one halving fits, giving 5000×2500.
      if (sampleSize > 1) {
        width = width / sampleSize;
        height = height / sampleSize;
      }

      Bitmap bitmap =
          core.drawPage(page, width, height, 0, 0, width, height);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      result.success(stream.toByteArray());
    } else if (call.method.equals("getPDFPageSize")) {
      int page = getArgument(call, "page");
      PointF size = core.getPageSize(page);
      Map<String, Integer> map = new HashMap<>();
      // Fractional page sizes are truncated.
      map.put("width", (int) size.x);
      map.put("height", (int) size.y);
      result.success(map);
    } else if (call.method.equals("getPDFPageCount")) {
      result.success(core.countPages());
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    if (isOpen) {
      core.onDestroy();
      isOpen = false;
    }
  }

  /**
   * Retrieves an argument from a MethodCall by key, ensuring it exists and is cast to the
   * generic type T.
   *
   * @param call The MethodCall containing the arguments.
   * @param key  The key identifying the desired argument.
   * @param <T>  The expected type of the argument's value.
   * @return The argument's value cast to type T.
   * @throws ClassCastException if the argument is not present.
   */
  public <T> T getArgument(MethodCall call, String key) {
    if (!call.hasArgument(key)) {
      throw new ClassCastException();
    }
    return call.argument(key);
  }
}
