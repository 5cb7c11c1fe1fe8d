/*
 * Drives the pdfz channel through Engine.call against a TestPdf document of three pages (200 x
 * 300, 400 x 250 and 100 x 150). openThreePages runs before each test, so each test starts with a
 * fresh Engine and this document already open, then checks replies by their value or errorCode.
 */
package com.example.pdfz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.example.host.Engine;
import com.example.host.HostRunner;
import com.example.host.TestPdf;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class PdfzPluginTest {
    private Engine engine;

    @Before
    public void openThreePages() throws Exception {
        engine = new Engine();
        String path = TestPdf.make(new float[]{200, 300}, new float[]{400, 250}, new float[]{100, 150}).getPath();
        assertEquals(1, engine.call("pdfz", "openPDF", Map.of("path", path)).value);
    }

    @Test
    public void opensAndMeasuresTheDocument() throws Exception {
        assertEquals("Android 15", engine.call("pdfz", "getPlatformVersion", null).value);
        assertEquals(3, engine.call("pdfz", "getPDFPageCount", null).value);
        assertEquals(Map.of("width", 400, "height", 250), engine.call("pdfz", "getPDFPageSize", Map.of("page", 1)).value);
        assertEquals(1, engine.call("pdfz", "openPDFPage", null).value);
        assertEquals(1, engine.call("pdfz", "closePDFPage", null).value);
        // A failed open sets errorCode, not a value. The next line still expects 3 pages, so the
        // document opened earlier stays open after the failure.
        assertNotNull(engine.call("pdfz", "openPDF", Map.of("path", "/no/such.pdf")).errorCode);
        assertEquals(3, engine.call("pdfz", "getPDFPageCount", null).value);
    }

    @Test
    public void rendersAPageAtItsScale() throws Exception {
        byte[] jpeg = (byte[]) engine.call("pdfz", "renderPDFPage", Map.of("page", 0, "scale", 2.0)).value;
        Bitmap page = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Each side is the page size times the scale: 200 x 2 = 400 and 300 x 2 = 600.
        assertEquals(400, page.getWidth());
        assertEquals(600, page.getHeight());
        // A low green channel near the top-left and a high one near the bottom-right show that
        // page content was drawn, not a uniform fill.
        assertTrue(Color.green(page.getPixel(20, 20)) < 40);
        assertTrue(Color.green(page.getPixel(380, 580)) > 215);
        // Rendering page 2 at scale 1 is expected to answer a null value.
        assertNull(engine.call("pdfz", "renderPDFPage", Map.of("page", 2, "scale", 1.0)).value);
        // 20000 x 30000 at scale 100 is too big for 100 MB: each side is divided by 8.
        byte[] large = (byte[]) engine.call("pdfz", "renderPDFPage", Map.of("page", 0, "scale", 100.0)).value;
        Bitmap smaller = BitmapFactory.decodeByteArray(large, 0, large.length);
        // Both sides shrink by the same divisor, so the page keeps its 2:3 shape.
        assertEquals(List.of(2500, 3750), List.of(smaller.getWidth(), smaller.getHeight()));
    }

    @Test
    public void closesOpenAndUnopenedDocuments() throws Exception {
        assertEquals(1, engine.call("pdfz", "closePDF", null).value);
        // A second closePDF, with nothing left open, still answers 1.
        assertEquals(1, engine.call("pdfz", "closePDF", null).value);
    }
}
