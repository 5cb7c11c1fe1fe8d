/*
 * Makes PDF fixtures for tests with PDFBox: one page for each width and height pair, in PDF
 * points, saved to a temporary file whose File the caller gets back.
 */
package com.example.host;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/** Writes a PDF with a black rectangle over the top-left quarter of each page, one page a size. */
public class TestPdf {
    public static File make(float[]... sizes) throws IOException {
        File file = File.createTempFile("pages", ".pdf");
        try (PDDocument document = new PDDocument()) {
            for (float[] size : sizes) {
                PDPage page = new PDPage(new PDRectangle(size[0], size[1]));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // PDF coordinates start at the bottom-left, so the top quarter begins at half
                    // the height. For example, a 200x100 page gets a 100x50 rectangle starting at
                    // (0, 50).
                    content.addRect(0, size[1] / 2, size[0] / 2, size[1] / 2);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }
}
