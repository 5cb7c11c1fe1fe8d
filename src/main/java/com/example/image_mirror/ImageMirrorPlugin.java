/*
 * Serves a Flutter method channel named image_mirror: it takes encoded image bytes from Dart,
 * decodes them to an Android Bitmap, applies one image operation and replies with the result
 * re-encoded as JPEG. onMethodCall reads the arguments for the requested method, decodes them with
 * imageBitmap, calls the matching static transform and hands the Bitmap to dealResult, which
 * answers through the channel Result. Geometric operations use an android.graphics Matrix with
 * Bitmap.createBitmap. Dithering, thresholding, sharpening and contrast equalization go through
 * OpenCV Mats or hand-written error-diffusion loops over gray pixel arrays. OpenCV's native code
 * is loaded when the plugin attaches to the engine, and the channel field is the only instance
 * state.
 */
package com.example.image_mirror;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.Size;
import org.opencv.imgproc.CLAHE;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/**
 * ImageMirrorPlugin
 */
public class ImageMirrorPlugin implements FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    /**
     * Creates the channel on the engine's messenger and routes its calls to this instance.
     * initDebug then loads OpenCV's native code, which every Mat-based method below needs before
     * its first Mat is built.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "image_mirror");
        channel.setMethodCallHandler(this);
        OpenCVLoader.initDebug();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // Each branch reads its named arguments and unboxes them into primitives, so every key a
        // branch reads must be present with a matching type, or the unboxing or cast throws before
        // dealResult runs. Every branch except the last ends in dealResult, so each handled call
        // answers with JPEG bytes or null.
        if (call.method.equals("mirror")) {
            byte[] imageData = call.argument("imageData");
            boolean vertical = call.argument("vertical");
            int quality = call.argument("quality");
            dealResult(mirror(imageBitmap(imageData), vertical), quality, result);
        } else if (call.method.equals("fixOrientation")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            // When true, the EXIF rotation runs first and its output is then flattened onto white.
            boolean removeTransparency = call.argument("removeTransparency");
            if (removeTransparency) {
                dealResult(removeTransparency(fixOrientation(imageData)), quality, result);
            } else {
                dealResult(fixOrientation(imageData), quality, result);
            }
        } else if (call.method.equals("removeTransparency")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            dealResult(removeTransparency(imageBitmap(imageData)), quality, result);
        } else if (call.method.equals("dither")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            dealResult(dither(imageBitmap(imageData)), quality, result);
        } else if (call.method.equals("jarvisJudiceNinkeDither")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            dealResult(jarvisJudiceNinkeDither(imageBitmap(imageData)), quality, result);
        } else if (call.method.equals("stevensonArceDither")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            dealResult(stevensonArceDither(imageBitmap(imageData)), quality, result);
        } else if (call.method.equals("rotate")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            // The value is cast to Double, so the Dart side has to send a floating-point number;
            // rotate90 below builds its angle itself instead.
            double angle = call.argument("angle");
            dealResult(rotate(imageBitmap(imageData), angle), quality, result);
        } else if (call.method.equals("rotate90")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            boolean clockwise = call.argument("clockwise");
            // Clockwise maps to +90 because Matrix.postRotate turns positive angles clockwise on
            // screen, where y grows downward.
            double angle = clockwise ? 90 : -90;
            dealResult(rotate(imageBitmap(imageData), angle), quality, result);
        } else if (call.method.equals("adaptiveThreshold")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            dealResult(adaptiveThreshold(imageBitmap(imageData)), quality, result);
        } else if (call.method.equals("sharpness")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            dealResult(sharpness(imageBitmap(imageData)), quality, result);
        } else if (call.method.equals("sharpness1")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            dealResult(sharpness1(imageBitmap(imageData)), quality, result);
        } else if (call.method.equals("histogram")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            dealResult(histogram(imageBitmap(imageData)), quality, result);
        } else if (call.method.equals("histogram1")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            dealResult(histogram1(imageBitmap(imageData)), quality, result);
        } else if (call.method.equals("crop")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            int x = call.argument("x");
            int y = call.argument("y");
            int width = call.argument("width");
            int height = call.argument("height");
            dealResult(crop(imageBitmap(imageData), x, y, width, height), quality, result);
        } else if (call.method.equals("resize")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            int width = call.argument("width");
            int height = call.argument("height");
            dealResult(resize(imageBitmap(imageData), width, height), quality, result);
        } else if (call.method.equals("operates")) {
            byte[] imageData = call.argument("imageData");
            int quality = call.argument("quality");
            // The Dart key resize lands in the local clip. resizeWidth and resizeHeight follow the
            // zero rules of resize, and rotate90Turn counts quarter turns.
            boolean clip = call.argument("resize");
            int clipWidth = call.argument("resizeWidth");
            int clipHeight = call.argument("resizeHeight");
            boolean rotate = call.argument("rotate90");
            int rotateTurn = call.argument("rotate90Turn");
            boolean rotateClockwise = call.argument("rotate90Clockwise");
            boolean mirror = call.argument("mirror");
            boolean mirrorVertical = call.argument("mirrorVertical");
            dealResult(operates(imageBitmap(imageData), clip, clipWidth, clipHeight, rotate, rotateTurn,
                    rotateClockwise, mirror, mirrorVertical), quality, result);
        } else {
            // Any other method name gets notImplemented, without decoding any image.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Removing the handler stops further calls from reaching this instance after detach.
        channel.setMethodCallHandler(null);
    }

    /**
     * Decode image data into a Bitmap
     *
     * @param imageData Original image data
     * @return Bitmap
     */
    public static Bitmap imageBitmap(byte[] imageData) {
        // Decodes the whole array from offset 0; decodeByteArray yields null rather than throwing
        // when the bytes are not a supported image format.
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    /**
     * process result
     *
     * @param bitmap  Handled result object
     * @param quality jpeg quality
     * @param result  result
     */
    public void dealResult(Bitmap bitmap, int quality, Result result) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // The output is always JPEG, which has no alpha channel, so the encoded bytes drop any
        // transparency a transform leaves. quality is the 0 to 100 JPEG setting, passed straight
        // to compress.
        boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
        if (compress) {
            byte[] imageBytes = outStream.toByteArray();
            result.success(imageBytes);
        } else {
            // A failed compression still replies, with null, so the Dart call completes on this
            // path too.
            result.success(null);
        }
    }

    /**
     * Fixing image orientation
     *
     * @param imageData Original image data
     * @return Bitmap
     */
    public static Bitmap fixOrientation(byte[] imageData) {
        // Decodes first, then reads EXIF from a second stream over the same bytes, because the
        // decoded Bitmap carries no orientation tag.
        Bitmap bitmap = imageBitmap(imageData);
        Bitmap rotatedBitmap = bitmap;

        // ExifInterface's InputStream constructor needs API 24 (N); on older devices the image
        // comes back decoded but not rotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(imageData);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(inputStream);
            } catch (IOException e) {
                // A failed EXIF read becomes an unchecked exception that propagates out of
                // onMethodCall.
                throw new RuntimeException(e);
            }
            // A missing tag defaults to ORIENTATION_NORMAL, which takes the default branch and
            // leaves the matrix as identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            // Only the three pure rotations change the matrix; mirrored and transposed tag values
            // also reach default. For example, a 4000x3000 photo tagged ROTATE_90 comes out
            // 3000x4000.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }

            // createBitmap applies the matrix and sizes the output to the rotated bounds; filter
            // true smooths the resampling.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return rotatedBitmap;
    }

    /**
     * Mirror image
     *
     * @param bitmap   original image
     * @param vertical is mirror vertical
     * @return Bitmap
     */
    public static Bitmap mirror(Bitmap bitmap, boolean vertical) {
        // A negative scale flips about the origin, and createBitmap shifts the transformed bounds
        // back to start at zero, so the result keeps the source width and height. Vertical flips
        // top to bottom (y times -1); otherwise the flip is left to right.
        Matrix matrix = new Matrix();
        if (vertical){
            matrix.postScale(1, -1);
        }else {
            matrix.postScale(-1, 1);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Remove transparent background
     *
     * @param bitmap original image
     * @return Bitmap
     */
    public static Bitmap removeTransparency(Bitmap bitmap) {
        // copy gives a new mutable ARGB_8888 bitmap of the same size, so the painting below never
        // touches the caller's bitmap.
        Bitmap outputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(outputBitmap);
        // Filling with opaque white and then drawing the source over it with the default
        // source-over blend composites every pixel onto white. A pixel with alpha 0 ends up pure
        // white, and a half-transparent black one ends up mid-gray.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return outputBitmap;
    }

    /**
     * Dither
     *
     * @param bitmap original image
     * @return Bitmap
     */
    public static Bitmap dither(Bitmap bitmap) {
        Mat mat = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC4);
        Utils.bitmapToMat(bitmap, mat);
        // bitmapToMat yields four-channel data; cvtColor reduces it to one 8-bit gray channel,
        // which the loop below calls red.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);

        int width = mat.cols();
        int height = mat.rows();

        // Widening to 32-bit ints lets mat.get fill an int array, so one array can hold both gray
        // levels (0 to 255) and packed ARGB colors.
        mat.convertTo(mat, CvType.CV_32S);
        int[] pixels = new int[width * height];
        // The array is row-major with width values per row, matching the index y * width + x used
        // below.
        mat.get(0, 0, pixels);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                int red = pixels[index];
                // Gray above 128 becomes white, and 128 or below becomes black. The pixel is then
                // overwritten with an opaque ARGB color, which works because every neighbour
                // written later lies to the right or below, never at a visited index.
                int newRed = red > 128 ? 255 : 0;
                pixels[index] = newRed == 255 ? 0xffffffff : 0xff000000;
                // The error is spread 7/16 right, 3/16 lower-left, 5/16 below and 1/16
                // lower-right. For gray 200 the error is -55, which gives -24, -10, -17 and -3
                // after truncation toward zero.
                int error = red - newRed;
                if (x + 1 < width) {
                    int neighbour = (y * width) + (x + 1);
                    int neighbourRed = pixels[neighbour];
                    // Each updated neighbour is clamped to 0 to 255, so a run of large errors
                    // cannot push a gray value outside the byte range before its own turn comes.
                    pixels[neighbour] = Math.max(0, Math.min(255, neighbourRed + error * 7 / 16));
                }
                // The guards drop any share that would fall off the image, so error at the edges
                // is partly discarded rather than wrapped into another row.
                if (y + 1 < height) {
                    if (x - 1 >= 0) {
                        int neighbour = ((y + 1) * width) + (x - 1);
                        int neighbourRed = pixels[neighbour];
                        pixels[neighbour] = Math.max(0, Math.min(255, neighbourRed + (int) (error * 3 / 16.0)));
                    }
                    int neighbour = ((y + 1) * width) + x;
                    int neighbourRed = pixels[neighbour];
                    pixels[neighbour] = Math.max(0, Math.min(255, neighbourRed + (int) (error * 5 / 16.0)));
                    if (x + 1 < width) {
                        neighbour = ((y + 1) * width) + (x + 1);
                        neighbourRed = pixels[neighbour];
                        pixels[neighbour] = Math.max(0, Math.min(255, neighbourRed + (int) (error * 1 / 16.0)));
                    }
                }
            }
        }

        Bitmap ditheredImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // setPixels reads the packed ARGB ints directly, giving an opaque black-and-white image of
        // width by height.
        ditheredImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return ditheredImage;
    }

    /**
     * Stevenson-Arce dithering
     *
     * @param bitmap original image
     * @return Bitmap
     */
    public static Bitmap stevensonArceDither(Bitmap bitmap) {
        Mat src = new Mat();
        Utils.bitmapToMat(bitmap, src);

        Mat gray = new Mat();
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_BGR2GRAY);

        int rows = gray.height();
        int cols = gray.width();
        // gray is a one-channel 8-bit Mat, so it holds one byte per pixel in row-major order; each
        // byte is read as unsigned with & 0xFF.
        byte[] grayData = new byte[rows * cols];
        gray.get(0, 0, grayData);

        // Kernel row ky targets image row y + ky, and column kx targets x + kx - 2. The 32 in row
        // 0 therefore lands one pixel to the right, and the other rows reach up to three rows
        // below. The left entries of row 0 are zero, so pixels that are already quantized are
        // never touched again.
        int[][] kernel = {
                {0, 0, 0, 32, 0},
                {12, 0, 26, 0, 12},
                {0, 13, 0, 13, 0},
                {5, 0, 11, 0, 5}
        };

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                int index = y * cols + x;
                int oldPixel = grayData[index] & 0xFF;
                // Gray below 128 becomes black, and 128 or above becomes white.
                int newPixel = oldPixel < 128 ? 0 : 255;
                grayData[index] = (byte) newPixel;
                int quantError = oldPixel - newPixel;

                for (int ky = 0; ky < kernel.length; ky++) {
                    for (int kx = 0; kx < kernel[ky].length; kx++) {
                        int coefficient = kernel[ky][kx];
                        if (coefficient != 0) {
                            int newX = x + kx - 2;
                            int newY = y + ky;
                            // newY only grows, so it needs no lower-bound check; only the columns
                            // and the last rows are bounded.
                            if (newX >= 0 && newX < cols && newY < rows) {
                                int newIndex = newY * cols + newX;
                                // Each share is quantError * coefficient / 128 with integer
                                // truncation. For gray 100 the error is 100, so the right
                                // neighbour gains 100 * 32 / 128 = 25.
                                int value = (grayData[newIndex] & 0xFF) + (quantError * coefficient / 128);
                                grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                            }
                        }
                    }
                }
            }
        }

        // The bytes go back into a Mat of the gray type, which matToBitmap expands into an opaque
        // gray RGBA bitmap.
        Mat resultMat = new Mat(rows, cols, gray.type());
        resultMat.put(0, 0, grayData);

        Bitmap resultBitmap = Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(resultMat, resultBitmap);

        return resultBitmap;
    }

    /**
     * Jarvis, Judice and Ninke's error distribution
     *
     * @param bitmap original image
     * @return Bitmap
     */
    public static Bitmap jarvisJudiceNinkeDither(Bitmap bitmap) {
        Mat src = new Mat();
        Utils.bitmapToMat(bitmap, src);

        Mat gray = new Mat();
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_BGR2GRAY);

        int rows = gray.height();
        int cols = gray.width();
        byte[] grayData = new byte[rows * cols];
        gray.get(0, 0, grayData);

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                int index = y * cols + x;
                int oldPixel = grayData[index] & 0xFF;
                // The threshold here is 10, not the midpoint, so only gray values 0 to 9 become
                // black. Gray 9 passes on an error of +9, while gray 10 becomes white with an
                // error of -245 that darkens its neighbours.
                int newPixel = oldPixel < 10 ? 0 : 255;
                grayData[index] = (byte) newPixel;
                int quantError = oldPixel - newPixel;

                // Error goes to twelve neighbours: weights 7 and 5 to the right in this row, 3 5 7
                // 5 3 one row down and 1 3 5 3 1 two rows down, which sum to 48.
                if (x + 1 < cols) {
                    int newIndex = y * cols + (x + 1);
                    // Integer division truncates toward zero. For an error of -245, the right
                    // neighbour loses 245 * 7 / 48 = 35, and the outer corners two rows down lose
                    // 5.
                    int value = (grayData[newIndex] & 0xFF) + quantError * 7 / 48;
                    grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                }
                if (x + 2 < cols) {
                    int newIndex = y * cols + (x + 2);
                    int value = (grayData[newIndex] & 0xFF) + quantError * 5 / 48;
                    grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                }

                if (y + 1 < rows) {
                    if (x - 2 >= 0) {
                        int newIndex = (y + 1) * cols + (x - 2);
                        int value = (grayData[newIndex] & 0xFF) + quantError * 3 / 48;
                        grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                    }
                    if (x - 1 >= 0) {
                        int newIndex = (y + 1) * cols + (x - 1);
                        int value = (grayData[newIndex] & 0xFF) + quantError * 5 / 48;
                        grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                    }
                    {
                        // This bare block handles the pixel straight below, which always exists
                        // once y + 1 < rows, so it needs no column check.
                        int newIndex = (y + 1) * cols + x;
                        int value = (grayData[newIndex] & 0xFF) + quantError * 7 / 48;
                        grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                    }
                    if (x + 1 < cols) {
                        int newIndex = (y + 1) * cols + (x + 1);
                        int value = (grayData[newIndex] & 0xFF) + quantError * 5 / 48;
                        grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                    }
                    if (x + 2 < cols) {
                        int newIndex = (y + 1) * cols + (x + 2);
                        int value = (grayData[newIndex] & 0xFF) + quantError * 3 / 48;
                        grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                    }
                }

                // The band two rows down uses the smaller weights 1 3 5 3 1, and any target
                // outside the image is skipped.
                if (y + 2 < rows) {
                    if (x - 2 >= 0) {
                        int newIndex = (y + 2) * cols + (x - 2);
                        int value = (grayData[newIndex] & 0xFF) + quantError * 1 / 48;
                        grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                    }
                    if (x - 1 >= 0) {
                        int newIndex = (y + 2) * cols + (x - 1);
                        int value = (grayData[newIndex] & 0xFF) + quantError * 3 / 48;
                        grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                    }
                    {
                        int newIndex = (y + 2) * cols + x;
                        int value = (grayData[newIndex] & 0xFF) + quantError * 5 / 48;
                        grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                    }
                    if (x + 1 < cols) {
                        int newIndex = (y + 2) * cols + (x + 1);
                        int value = (grayData[newIndex] & 0xFF) + quantError * 3 / 48;
                        grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                    }
                    if (x + 2 < cols) {
                        int newIndex = (y + 2) * cols + (x + 2);
                        int value = (grayData[newIndex] & 0xFF) + quantError * 1 / 48;
                        grayData[newIndex] = (byte) Math.max(0, Math.min(255, value));
                    }
                }
            }
        }

        // Rebuilt as in stevensonArceDither: the gray bytes go into a Mat, which is then expanded
        // to an opaque RGBA bitmap.
        Mat resultMat = new Mat(rows, cols, gray.type());
        resultMat.put(0, 0, grayData);

        Bitmap resultBitmap = Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(resultMat, resultBitmap);

        return resultBitmap;
    }

    /**
     * AdaptiveThreshold
     *
     * @param bitmap original image
     * @return Bitmap
     */
    public static Bitmap adaptiveThreshold(Bitmap bitmap) {
        // dstBitmap starts as the input, and the catch also returns the input, so the result is
        // never null here even when OpenCV fails.
        Bitmap dstBitmap = bitmap;
        try {
            // Creating a Mat and converting its color space
            Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, mat);
            // The single 8-bit channel is the form that both fastNlMeansDenoising and
            // adaptiveThreshold require. Because the work runs at half size, a 4000x3000 image is
            // processed at 2000x1500, and the 55-pixel threshold window then spans about 110
            // original pixels. A pixel turns white only when it exceeds its Gaussian-weighted
            // neighbourhood mean minus 10.
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);

            // Resizing the image to improve processing speed
            Imgproc.resize(mat, mat, new Size((double) mat.cols() / 2, (double) mat.rows() / 2));

            // Applying denoising to the image
            Photo.fastNlMeansDenoising(mat, mat, 7f, 7, 21);

            // Applying adaptive thresholding
            Imgproc.adaptiveThreshold(mat, mat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                    Imgproc.THRESH_BINARY, 55, 10);

            // Resizing the image back to its original size
            Imgproc.resize(mat, mat, new Size(mat.cols() * 2, mat.rows() * 2));

            // Converting Mat to Bitmap
            dstBitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
            // matToBitmap needs a destination of the Mat's size, which the createBitmap above
            // provides; the gray result becomes opaque RGBA.
            Utils.matToBitmap(mat, dstBitmap);

        } catch (Exception e) {
            // The stack trace is only printed, and the caller receives the original bitmap.
            e.printStackTrace();
            return bitmap;
        }
        return dstBitmap;
    }

    /**
     * Sharpness
     *
     * @param bitmap original image
     * @return Bitmap
     */
    public static Bitmap sharpness(Bitmap bitmap) {
        Mat source = new Mat();
        // false skips alpha un-premultiplication, so the four RGBA channels are filtered as
        // stored.
        Utils.bitmapToMat(bitmap, source, false);

        // The weights sum to 1 (9 minus eight 1s), so flat regions keep their value while edges
        // are amplified. A pixel of 100 whose neighbours are all 90 becomes 900 - 720 = 180.
        Mat kernel = new Mat(3, 3, CvType.CV_32F);
        kernel.put(0, 0, -1, -1, -1);
        kernel.put(1, 0, -1, 9, -1);
        kernel.put(2, 0, -1, -1, -1);

        Mat dst = new Mat();
        // Depth -1 keeps 8-bit output, so results saturate at 0 and 255. Alpha is filtered too,
        // but a uniform alpha stays unchanged because the weights sum to 1.
        Imgproc.filter2D(source, dst, -1, kernel);

        Bitmap dstBitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, dstBitmap, false);
        return dstBitmap;
    }

    /**
     * sharpness1
     *
     * @param bitmap original image
     * @return Bitmap
     */
    public static Bitmap sharpness1(Bitmap bitmap) {
        Mat source = new Mat();
        Utils.bitmapToMat(bitmap, source, false);

        // Dropping alpha leaves three channels, so only color is sharpened, and matToBitmap writes
        // the result back as opaque.
        Imgproc.cvtColor(source, source, Imgproc.COLOR_RGBA2RGB);

        // A four-neighbour sharpen whose weights also sum to 1: centre 5, each side -1, corners 0.
        // A pixel of 100 with neighbours of 90 becomes 500 - 360 = 140.
        MatOfFloat kernel = new MatOfFloat(
                0, -1, 0,
                -1, 5, -1,
                0, -1, 0
        );

        Mat dst = new Mat();
        // MatOfFloat holds its values as one column: reshape it into the 3x3 kernel.
        Imgproc.filter2D(source, dst, source.depth(), kernel.reshape(1, 3));
        Bitmap dstBitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, dstBitmap, false);

        return dstBitmap;
    }

    /**
     * histogram
     *
     * @param bitmap original image
     * @return Bitmap
     */
    public static Bitmap histogram(Bitmap bitmap) {
        Mat source = new Mat();
        Utils.bitmapToMat(bitmap, source, false);

        // The data is reduced to three channels and then to one gray channel, since CLAHE works on
        // a single 8-bit channel.
        Imgproc.cvtColor(source, source, Imgproc.COLOR_RGBA2RGB);

        Mat gray = new Mat();
        Imgproc.cvtColor(source, gray, Imgproc.COLOR_BGR2GRAY);

        Mat hist = new Mat();
        // CLAHE equalizes contrast tile by tile on the default tile grid, and a clip limit of 2.0
        // caps how far any histogram bin is stretched.
        CLAHE clahe = Imgproc.createCLAHE();
        clahe.setClipLimit(2.0);
        clahe.apply(gray, hist);

        // hist is single-channel, and matToBitmap turns it into an opaque gray bitmap of the same
        // size.
        Bitmap dstBitmap = Bitmap.createBitmap(hist.width(), hist.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(hist, dstBitmap, false);

        return dstBitmap;
    }

    /**
     * histogram
     *
     * @param bitmap original image
     * @return Bitmap
     */
    public static Bitmap histogram1(Bitmap bitmap) {
        Mat source = new Mat();
        Utils.bitmapToMat(bitmap, source, false);

        Mat gray = new Mat();
        // Here the four-channel Mat goes straight to gray, without the three-channel step used in
        // histogram.
        Imgproc.cvtColor(source, gray, Imgproc.COLOR_BGR2GRAY);

        Mat hist = new Mat();
        CLAHE clahe = Imgproc.createCLAHE();
        // Compared with histogram, the clip limit doubles to 4.0 and the image is split into a
        // 10x10 tile grid.
        clahe.setClipLimit(4.0);
        clahe.setTilesGridSize(new Size(10, 10));
        clahe.apply(gray, hist);

        Mat imgResult = new Mat();
        // Erosion replaces each pixel with the minimum of its 3x3 square, so dark strokes grow by
        // about one pixel on each side and light specks shrink.
        Imgproc.erode(hist, imgResult, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));

        // The result is written into the bitmap that was passed in, and that same object is
        // returned. Neither CLAHE nor erosion changes the size, so the sizes match.
        Utils.matToBitmap(imgResult, bitmap, false);

        return bitmap;
    }

    /**
     * rotate
     *
     * @param bitmap original image
     * @param angle rotation angle in degrees
     * @return Bitmap
     */
    public static Bitmap rotate(Bitmap bitmap, double angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle);
        // A 90 or -90 turn swaps width and height. Other angles grow the output to the rotated
        // bounds and leave the corners transparent; for example, 100x50 at 45 degrees becomes
        // about 106x106. filter false means no smoothing.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * crop
     *
     * @param bitmap original image
     * @param x left edge of the crop area
     * @param y top edge of the crop area
     * @param w width of the crop area
     * @param h height of the crop area
     * @return Bitmap
     */
    public static Bitmap crop(Bitmap bitmap, int x, int y, int w, int h) {
        // createBitmap throws IllegalArgumentException unless x and y are non-negative, w and h
        // are positive, x + w fits the width and y + h fits the height.
        return Bitmap.createBitmap(bitmap, x, y, w, h, null, false);
    }

    /**
     * resize; a zero width or height keeps the aspect ratio
     *
     * @param bitmap original image
     * @param width target width
     * @param height target height
     * @return Bitmap
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // When both are zero the input comes back untouched; when one is zero, that side is
        // derived from the aspect ratio. For a 400x300 image, width 0 and height 150 give 150 /
        // 300 * 400 = 200, so the result is 200x150, with fractions truncated.
        if (width == 0 && height == 0) {
            return bitmap;
        }else if (width == 0) {
            return Bitmap.createScaledBitmap(bitmap, (int) ((float) height / bitmap.getHeight() * bitmap.getWidth()), height, true);
        }else if (height == 0) {
            return Bitmap.createScaledBitmap(bitmap, width, (int) ((float) width / bitmap.getWidth() * bitmap.getHeight()), true);
        } else {
            // When both are non-zero the image is scaled to exactly width by height, which can
            // change the aspect ratio; filter true smooths the result.
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }

    /**
     * operates: optional resize followed by rotation in quarter turns and mirroring
     *
     * @param bitmap original image
     * @return Bitmap
     */
    public static Bitmap operates(Bitmap bitmap, boolean clip, int clipWidth, int clipHeight, boolean rotate, int rotateTurn, boolean rotateClockwise, boolean mirror, boolean mirrorVertical) {
        Bitmap result = bitmap;
        // Resizing comes first, so clipWidth and clipHeight refer to the unrotated image and
        // appear swapped after an odd number of quarter turns.
        if (clip) {
            result = resize(result, clipWidth, clipHeight);
        }
        // With zero turns and no mirror the copy is skipped. Otherwise turns become degrees, so 3
        // counterclockwise turns give -270.
        if ((rotate && rotateTurn != 0) || mirror) {
            result = rotateMirror(result, rotate, rotateTurn * (rotateClockwise ? 90 : -90), mirror, mirrorVertical);
        }
        return result;
    }

    /**
     * rotateMirror
     *
     * @param bitmap original image
     * @param angle rotation angle in degrees
     * @return Bitmap
     */
    public static Bitmap rotateMirror(Bitmap bitmap, boolean rotate, double angle, boolean mirror, boolean mirrorVertical) {
        Matrix matrix = new Matrix();
        // Mirror-only calls can arrive with any rotateTurn, so this check still skips the rotation
        // when rotate is false.
        if (rotate && angle != 0) {
            matrix.postRotate((float) angle);
        }
        // postScale comes after postRotate, so the flip applies to the image in its rotated
        // orientation. A vertical mirror after a 90 degree turn flips the turned image top to
        // bottom.
        if (mirror) {
            if (mirrorVertical){
                matrix.postScale(1, -1);
            }else {
                matrix.postScale(-1, 1);
            }
        }
        // One createBitmap applies both transforms in a single copy and moves the bounds back to
        // the origin; filter false keeps quarter-turn pixels exact.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }
}
