/*
 * Turns bitmaps for printing.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapRotator {
    /** The bitmap turned by the given degrees, clockwise for positive ones; 90 swaps its sides. */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
