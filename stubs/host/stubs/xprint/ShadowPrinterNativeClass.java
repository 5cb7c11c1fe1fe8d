/*
 * Stand-in for the xprint native library that PrinterNativeClass loads: a Robolectric shadow of its
 * library load and of the print calls. A job goes to the printer's raw port as PJL lines: the job's
 * settings, each page as a PNG after a line that gives its index, sizes and byte count, and the end
 * of the job.
 */
package stubs.xprint;

import android.graphics.Bitmap;

import com.galvelor.sdk.PrinterNativeClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PrinterNativeClass.class, isInAndroidSdk = false)
public class ShadowPrinterNativeClass {
    private static Socket socket;

    /** There is no libxprint here to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int startJob(String ip, int port, int printerQuality, int xdpi, int ydpi, int pageCount, int copies, int colorMode) {
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), 3000);
        } catch (IOException e) {
            return -3;
        }
        return send(String.format("@PJL JOB QUALITY=%d XDPI=%d YDPI=%d PAGES=%d COPIES=%d COLOR=%d\r\n",
                printerQuality, xdpi, ydpi, pageCount, copies, colorMode), new byte[0]) ? 0 : -4;
    }

    @Implementation
    protected static int startPage(Bitmap bmp, int index, int paperSizeCode, int paperType, int widthPx, int heightPx) {
        if (bmp == null) {
            return -1;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        return send(String.format("@PJL PAGE INDEX=%d PAPER=%d TYPE=%d WIDTH=%d HEIGHT=%d BYTES=%d\r\n",
                index, paperSizeCode, paperType, widthPx, heightPx, png.size()), png.toByteArray()) ? 0 : -4;
    }

    @Implementation
    protected static int printEnd() {
        boolean sent = send("@PJL EOJ\r\n", new byte[0]);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        return sent ? 0 : -4;
    }

    private static boolean send(String line, byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(line.getBytes(StandardCharsets.US_ASCII));
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
