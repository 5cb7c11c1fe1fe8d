package com.example.wifi_color_printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.example.host.Engine;
import com.example.host.HostRunner;
import com.example.host.TestPdf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.printer.WifiPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class WifiColorPrinterPluginTest {
    private Engine engine;

    @Before
    public void attach() {
        engine = new Engine();
    }

    private static WifiPrinter printer() throws Exception {
        return new WifiPrinter(Files.createTempDirectory("printed").toFile());
    }

    private Object send(String method, Object... keyValues) throws Exception {
        // Default settings for every send, which the given pairs override. A new HashMap is needed
        // because Map.of is immutable.
        Map<String, Object> arguments = new HashMap<>(Map.of("ip", "127.0.0.1", "quality", 1, "color", 1,
                "paper", 4, "copies", 1, "borderless", false, "paperType", 1));
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        return engine.call("wifi_color_printer", method, arguments).value;
    }

    /** A JPEG, red on its left half and blue on its right. */
    private static byte[] image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width / 2; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static boolean red(Bitmap page, int x, int y) {
        // The thresholds leave room for JPEG compression, which shifts pure red and blue slightly.
        return Color.red(page.getPixel(x, y)) > 200 && Color.blue(page.getPixel(x, y)) < 60;
    }

    private static boolean blue(Bitmap page, int x, int y) {
        return Color.blue(page.getPixel(x, y)) > 200 && Color.red(page.getPixel(x, y)) < 60;
    }

    @Test
    public void searchFindsTheAnnouncedPrinterAndNothingWithoutIt() throws Exception {
        try (WifiPrinter printer = printer()) {
            assertEquals(List.of(Map.of("serviceName", "Color Printer", "ipAddress", "127.0.0.1")),
                    engine.call("wifi_color_printer", "searchPrinters", null).value);
        }
        // Once the printer is closed, the search answers an empty list.
        assertEquals(List.of(), engine.call("wifi_color_printer", "searchPrinters", null).value);
    }

    @Test
    public void queryAnswersThePrinterStateOrTheFailure() throws Exception {
        try (WifiPrinter printer = printer()) {
            printer.printedTimes = 12;
            Map<?, ?> info = (Map<?, ?>) send("queryPrinterInfo");
            assertEquals(0, info.get("result"));
            assertEquals("CP-200", info.get("productModel"));
            assertEquals("SN20261217", info.get("serialNumber"));
            assertEquals("Color Printer", info.get("printerName"));
            assertEquals("2.1.0", info.get("fwVersion"));
            assertEquals(12, info.get("printedTimes"));
            assertEquals(List.of(1, 0), List.of(info.get("deviceStatus"), info.get("errorCode")));
            assertEquals(List.of(1, 80, 1, 65, 1, 50, 1, 35), List.of(info.get("cyanStatus"), info.get("cyanPercent"),
                    info.get("magentaStatus"), info.get("magentaPercent"), info.get("yellowStatus"),
                    info.get("yellowPercent"), info.get("keyStatus"), info.get("keyPercent")));
            assertEquals(List.of(1, 90), List.of(info.get("batteryStatus"), info.get("remainBattery")));
            // An address that is not a full IPv4 address answers only result -6, with no printer
            // fields.
            assertEquals(Map.of("result", -6), send("queryPrinterInfo", "ip", "127.0.0"));
        }
        // With no printer listening, the query answers result -1.
        assertEquals(Map.of("result", -1), send("queryPrinterInfo"));
    }

    @Test
    public void sendBitmapLaysTheImageOutOnTheSheet() throws Exception {
        try (WifiPrinter printer = printer()) {
            assertEquals(0, send("sendBitmap", "bitmapData", image(100, 200)));
            assertEquals(0, send("sendBitmap", "bitmapData", image(200, 100)));
            assertEquals(0, send("sendBitmap", "bitmapData", image(100, 200), "borderless", true));
            // Bytes that are not an image answer -7. Only 3 pages exist after four sends, so
            // nothing was printed for them.
            assertEquals(-7, send("sendBitmap", "bitmapData", new byte[]{1, 2, 3}));
            assertEquals(3, printer.pages.size());
            Bitmap portrait = BitmapFactory.decodeFile(printer.pages.get(0).getPath());
            assertEquals(1204, portrait.getWidth());
            assertEquals(3590, portrait.getHeight());
            // The portrait image lies upright on the 1204 x 3590 page: at mid-height, its red left
            // half sits left of its blue right half.
            assertTrue(red(portrait, 300, 1800) && blue(portrait, 900, 1800));
            // With borders, the corner stays transparent, so the image does not reach the page
            // edge.
            assertEquals(0, Color.alpha(portrait.getPixel(10, 10)));
            Bitmap landscape = BitmapFactory.decodeFile(printer.pages.get(1).getPath());
            // The 200 x 100 landscape image is turned a quarter turn to fit the tall page, so its
            // red left half ends up on top and its blue half below.
            assertTrue(red(landscape, 600, 1000) && blue(landscape, 600, 2800));
            Bitmap borderless = BitmapFactory.decodeFile(printer.pages.get(2).getPath());
            // Borderless output carries the image out to the page corner.
            assertTrue(red(borderless, 10, 10));
        }
    }

    @Test
    public void sendPdfPrintsEachPageOrAnswersTheFailure() throws Exception {
        File pdf = TestPdf.make(new float[]{200, 300}, new float[]{400, 250});
        try (WifiPrinter printer = printer()) {
            assertEquals(0, send("sendPdf", "pdfPath", pdf.getPath()));
            assertEquals(2, printer.pages.size());
            Bitmap first = BitmapFactory.decodeFile(printer.pages.get(0).getPath());
            assertTrue(Color.green(first.getPixel(300, 600)) < 40 && Color.green(first.getPixel(900, 3000)) > 215);
            Bitmap turned = BitmapFactory.decodeFile(printer.pages.get(1).getPath());
            // The 400 x 250 second page is also turned: its dark region now sits near the
            // top-right and its light one near the bottom-left.
            assertTrue(Color.green(turned.getPixel(900, 600)) < 40 && Color.green(turned.getPixel(300, 3000)) > 215);
            assertEquals(-7, send("sendPdf", "pdfPath", "/no/such.pdf"));
            // This gives -7 for a missing file, -8 for a file that is not a PDF and -6 for an
            // address with an octet above 255.
            assertEquals(-8, send("sendPdf", "pdfPath", Files.write(File.createTempFile("text", ".pdf").toPath(), new byte[]{'x'}).toString()));
            assertEquals(-6, send("sendPdf", "pdfPath", pdf.getPath(), "ip", "300.1.1.1"));
            // Still two pages, so none of the failing calls printed anything.
            assertEquals(2, printer.pages.size());
        }
    }
}
