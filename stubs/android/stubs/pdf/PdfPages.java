/*
 * PDF pages rendered by Apache PDFBox into Android bitmaps: the shared work of the MuPDF and the
 * PdfRenderer stand-ins, which have no native renderer off a device.
 */
package stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfPages implements Closeable {
    private final PDDocument document;
    private final PDFRenderer renderer;

    /** Opens the document; throws for data that isn't a PDF. */
    public PdfPages(byte[] pdf) throws IOException {
        document = Loader.loadPDF(pdf);
        renderer = new PDFRenderer(document);
    }

    public int count() {
        return document.getNumberOfPages();
    }

    /** The page's width and height in PDF points. */
    public PointF size(int page) {
        PDRectangle box = document.getPage(page).getCropBox();
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Draws the part of the page at patchX, patchY, rendered at pageW x pageH, over the bitmap's
     * pixels.
     */
    public void render(int page, Bitmap bitmap, int pageW, int pageH, int patchX, int patchY) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage rendered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = rendered.createGraphics();
        // PDFBox clears the page area with the background first: keep it transparent.
        graphics.setBackground(new Color(0, true));
        graphics.translate(-patchX, -patchY);
        PointF size = size(page);
        renderer.renderPageToGraphics(page, graphics, pageW / size.x, pageH / size.y);
        graphics.dispose();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        Graphics2D over = image.createGraphics();
        over.drawImage(rendered, 0, 0, null);
        over.dispose();
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Override
    public void close() throws IOException {
        document.close();
    }
}
