/*
 * Stand-in for OpenCV's Android Utils: Bitmap pixels to and from 8UC4 RGBA Mats. An ARGB_8888
 * bitmap holds premultiplied bytes, RGBA on a device and BGRA on some hosts; they are copied in
 * RGBA order, unpremultiplied (bitmapToMat) or premultiplied (matToBitmap) where the flag asks.
 * Like OpenCV's native one, matToBitmap takes 1-, 3- and 4-channel Mats and writes into immutable
 * bitmaps too.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;

public class Utils {
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        byte[] rgba = new byte[bmp.getWidth() * bmp.getHeight() * 4];
        bmp.copyPixelsToBuffer(ByteBuffer.wrap(rgba));
        swapRedBlueOnBgraHosts(rgba);
        if (unPremultiplyAlpha) {
            scaleByAlpha(rgba, false);
        }
        mat.create(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        if (mat.rows() != bmp.getHeight() || mat.cols() != bmp.getWidth()) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        Mat rgbaMat = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_RGB2RGBA);
        } else {
            mat.copyTo(rgbaMat);
        }
        byte[] rgba = new byte[(int) rgbaMat.total() * 4];
        rgbaMat.get(0, 0, rgba);
        if (premultiplyAlpha) {
            scaleByAlpha(rgba, true);
        }
        swapRedBlueOnBgraHosts(rgba);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
    }

    private static void swapRedBlueOnBgraHosts(byte[] pixels) {
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.eraseColor(Color.RED);
        byte[] bytes = new byte[4];
        probe.copyPixelsToBuffer(ByteBuffer.wrap(bytes));
        if (bytes[0] != 0) {
            return;
        }
        for (int i = 0; i < pixels.length; i += 4) {
            byte blue = pixels[i];
            pixels[i] = pixels[i + 2];
            pixels[i + 2] = blue;
        }
    }

    private static void scaleByAlpha(byte[] rgba, boolean multiply) {
        for (int i = 0; i < rgba.length; i += 4) {
            int alpha = rgba[i + 3] & 0xFF;
            if (alpha == 255 || (!multiply && alpha == 0)) {
                continue;
            }
            for (int c = i; c < i + 3; c++) {
                int value = rgba[c] & 0xFF;
                rgba[c] = (byte) (multiply ? value * alpha / 255 : Math.min(255, value * 255 / alpha));
            }
        }
    }
}
