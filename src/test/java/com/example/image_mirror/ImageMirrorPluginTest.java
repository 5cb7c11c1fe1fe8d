/*
 * Tests the image_mirror channel through Engine. Each test builds a small image whose red region
 * is known, sends it with a method's arguments, decodes the JPEG reply and checks its size and
 * where the red ended up. A fresh Engine is built before each test, so no plugin state carries
 * over. reply builds the arguments and returns the raw answer; call adds a 120x80 white JPEG
 * source and checks the JPEG marker before decoding.
 */
package com.example.image_mirror;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.example.host.Engine;
import com.example.host.HostRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class ImageMirrorPluginTest {
    private Engine engine;

    @Before
    public void attach() {
        engine = new Engine();
    }

    /** A 120x80 white image with a red top-left quadrant, as a JPEG or PNG. */
    private static byte[] image(Bitmap.CompressFormat format, int background) {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // The background fills the three quadrants outside the red one. With Color.TRANSPARENT and
        // PNG they stay see-through, since PNG keeps alpha and JPEG does not.
        bitmap.eraseColor(background);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    private Engine.Reply reply(String method, byte[] image, Object... keyValues) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("imageData", image);
        // Quality 95 is sent with every call made through reply. keyValues are name-value pairs,
        // such as ("vertical", true), that add to these arguments or override them.
        arguments.put("quality", 95);
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        return engine.call("image_mirror", method, arguments);
    }

    private Bitmap call(String method, Object... keyValues) throws Exception {
        byte[] jpeg = (byte[]) reply(method, image(Bitmap.CompressFormat.JPEG, Color.WHITE), keyValues).value;
        // 0xFF 0xD8 is the JPEG start-of-image marker, so a reply in another format fails here,
        // before decoding.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static boolean red(Bitmap bitmap, int x, int y) {
        int color = bitmap.getPixel(x, y);
        // Thresholds are used instead of exact colours, because JPEG shifts them. A decoded (230,
        // 20, 25) still counts as red.
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    private static void assertSize(Bitmap bitmap, int width, int height) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void mirrorFlipsAcrossTheChosenAxis() throws Exception {
        // vertical true flips top to bottom, so the red quadrant moves to the bottom-left: (10,
        // 70) is red and (10, 10) is not. false flips left to right, which moves red to (110, 10).
        Bitmap vertical = call("mirror", "vertical", true);
        assertTrue(red(vertical, 10, 70));
        assertTrue(!red(vertical, 10, 10));
        Bitmap horizontal = call("mirror", "vertical", false);
        assertTrue(red(horizontal, 110, 10));
        assertTrue(!red(horizontal, 10, 10));
    }

    @Test
    public void fixOrientationTurnsExifOrientationsUpright() throws Exception {
        // Each row holds the EXIF orientation, the expected width and height, and a point that
        // must be red once upright. Orientation 3 keeps 120x80 with red at the bottom-right.
        // Orientations 6 and 8 swap the sides to 80x120, with red at the top-right for 6 and the
        // bottom-left for 8.
        int[][] cases = {{3, 120, 80, 110, 70}, {6, 80, 120, 70, 10}, {8, 80, 120, 10, 110}};
        for (int[] orientation : cases) {
            File file = File.createTempFile("exif", ".jpg");
            Files.write(file.toPath(), image(Bitmap.CompressFormat.JPEG, Color.WHITE));
            // Only the orientation tag is rewritten in the temporary file; the pixels stay as they
            // were stored.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation[0]));
            exif.saveAttributes();
            // Both removeTransparency settings must give the same upright size and red point.
            for (boolean removeTransparency : new boolean[]{true, false}) {
                byte[] jpeg = (byte[]) reply("fixOrientation", Files.readAllBytes(file.toPath()),
                        "removeTransparency", removeTransparency).value;
                Bitmap upright = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                assertSize(upright, orientation[1], orientation[2]);
                assertTrue(red(upright, orientation[3], orientation[4]));
            }
        }
    }

    @Test
    public void removeTransparencyPutsATransparentPngOnWhite() throws Exception {
        byte[] jpeg = (byte[]) reply("removeTransparency", image(Bitmap.CompressFormat.PNG, Color.TRANSPARENT)).value;
        Bitmap flat = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Red and blue above 240 at (100, 70), outside the red quadrant, show white under the
        // transparent area; a black fill would fail here.
        assertTrue(Color.red(flat.getPixel(100, 70)) > 240 && Color.blue(flat.getPixel(100, 70)) > 240);
        assertTrue(red(flat, 10, 10));
    }

    @Test
    public void dithersGiveBlackAndWhite() throws Exception {
        for (String method : new String[]{"dither", "jarvisJudiceNinkeDither", "stevensonArceDither"}) {
            Bitmap dithered = call(method);
            assertSize(dithered, 120, 80);
            for (int y = 0; y < 80; y++) {
                for (int x = 0; x < 120; x++) {
                    // Green stands in for gray. Values between 70 and 185 would mean mid-tones
                    // survived, and the wide margins leave room for JPEG noise.
                    int gray = Color.green(dithered.getPixel(x, y));
                    assertTrue(method + " gray " + gray, gray < 70 || gray > 185);
                }
            }
        }
    }

    @Test
    public void rotationsTurnTheImage() throws Exception {
        // 180 degrees keeps 120x80 and moves red to the bottom-right corner.
        Bitmap rotated = call("rotate", "angle", 180.0);
        assertSize(rotated, 120, 80);
        assertTrue(red(rotated, 110, 70));
        // A quarter turn swaps the sides to 80x120. Clockwise moves red to the top-right, and
        // counter-clockwise moves it to the bottom-left.
        Bitmap clockwise = call("rotate90", "clockwise", true);
        assertSize(clockwise, 80, 120);
        assertTrue(red(clockwise, 70, 10));
        Bitmap counterClockwise = call("rotate90", "clockwise", false);
        assertSize(counterClockwise, 80, 120);
        assertTrue(red(counterClockwise, 10, 110));
    }

    @Test
    public void filtersKeepTheSizeAndTheirKindOfOutput() throws Exception {
        for (String method : new String[]{"adaptiveThreshold", "sharpness", "sharpness1", "histogram", "histogram1"}) {
            Bitmap filtered = call(method);
            assertSize(filtered, 120, 80);
            int color = filtered.getPixel(100, 70);
            // Sharpening must keep colour, so red stays at (10, 10). The other filters need only
            // give a near-neutral pixel at (100, 70), with red and blue within 12 of each other.
            if (method.startsWith("sharpness")) {
                assertTrue(method, red(filtered, 10, 10));
            } else {
                assertTrue(method, Math.abs(Color.red(color) - Color.blue(color)) < 12);
            }
        }
    }

    @Test
    public void sharpness1SharpensAVerticalEdge() throws Exception {
        // A PNG with a vertical step from gray 100 to gray 200 at x = 60. Sharpening must
        // overshoot on both sides of the edge, below 50 at x 59 and above 230 at x 60.
        Bitmap step = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        step.eraseColor(Color.rgb(100, 100, 100));
        for (int y = 0; y < 80; y++) {
            for (int x = 60; x < 120; x++) {
                step.setPixel(x, y, Color.rgb(200, 200, 200));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        step.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] jpeg = (byte[]) reply("sharpness1", png.toByteArray()).value;
        Bitmap sharpened = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(Color.green(sharpened.getPixel(59, 40)) < 50);
        assertTrue(Color.green(sharpened.getPixel(60, 40)) > 230);
    }

    @Test
    public void cropResizeAndOperatesShapeTheImage() throws Exception {
        // The red quadrant ends at x 59 and y 39, so in a 20x20 crop from (50, 30) the point (2,
        // 2), which is the source's (52, 32), is red, and (17, 17), the source's (67, 47), is not.
        Bitmap cropped = call("crop", "x", 50, "y", 30, "width", 20, "height", 20);
        assertSize(cropped, 20, 20);
        assertTrue(red(cropped, 2, 2) && !red(cropped, 17, 17));
        // A zero side is derived from the other side and the 3:2 aspect, so height 40 gives width
        // 60. Giving both sides, as in 30x30, ignores the aspect.
        assertSize(call("resize", "width", 0, "height", 40), 60, 40);
        assertSize(call("resize", "width", 60, "height", 0), 60, 40);
        assertSize(call("resize", "width", 30, "height", 30), 30, 30);
        // The expected (5, 5) follows when the steps run in the order resize, turn, mirror.
        // Resizing gives 60x40, the clockwise turn gives 40x60 with red at the top-right, and the
        // left-right mirror brings red back to the top-left.
        Bitmap operated = call("operates", "resize", true, "resizeWidth", 60, "resizeHeight", 0, "rotate90", true,
                "rotate90Turn", 1, "rotate90Clockwise", true, "mirror", true, "mirrorVertical", false);
        assertSize(operated, 40, 60);
        assertTrue(red(operated, 5, 5));
    }

    @Test
    public void unknownMethodsAndMissingArgumentsAreAnswered() throws Exception {
        // An unknown method answers not implemented, even with empty image bytes. mirror without
        // vertical must answer an error, and the final call checks that mirror still works
        // afterwards.
        assertTrue(reply("blur", new byte[0]).notImplemented);
        Engine.Reply missing = reply("mirror", image(Bitmap.CompressFormat.JPEG, Color.WHITE));
        assertNotNull(missing.errorCode);
        assertNotNull(call("mirror", "vertical", false));
    }
}
