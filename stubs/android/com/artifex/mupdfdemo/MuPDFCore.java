/*
 * Stand-in for MuPDF's Android MuPDFCore, which no registry serves and which doesn't run off a
 * device: the members that the pdfz plugin calls, rendered by Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.pdf.PdfPages;

public class MuPDFCore {
    private final PdfPages pages;

    public MuPDFCore(String path) throws IOException {
        pages = new PdfPages(Files.readAllBytes(Paths.get(path)));
    }

    public int countPages() {
        return pages.count();
    }

    public PointF getPageSize(int page) {
        return pages.size(page);
    }

    /** A patchW x patchH part of the page rendered at pageW x pageH, on white. */
    public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try {
            pages.render(page, bitmap, pageW, pageH, patchX, patchY);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bitmap;
    }

    public void onDestroy() {
        try {
            pages.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
