/*
 * Stand-in for Android's PdfRenderer, which Robolectric doesn't render: a shadow that hands the
 * page count, the page sizes in points, rendering into the given bitmap and closing on to PDFBox.
 */
package stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer realRenderer;
    private PdfPages pages;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        pages = new PdfPages(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return pages.count();
    }

    /**
     * Unlike Android, which throws while another page is open, this stub opens any number of pages
     * at once.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        pages.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private PdfPages pages;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.pages = ((ShadowPdfRenderer) Shadow.extract(renderer)).pages;
            this.index = index;
        }

        @Implementation
        protected int getWidth() {
            return (int) pages.size(index).x;
        }

        @Implementation
        protected int getHeight() {
            return (int) pages.size(index).y;
        }

        /** Renders the whole page scaled to the bitmap. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            // Unlike Android, which applies destClip and transform and checks renderMode, this
            // stub ignores all three and fills the whole bitmap.
            pages.render(index, destination, destination.getWidth(), destination.getHeight(), 0, 0);
        }

        @Implementation
        protected void close() {
        }
    }
}
