package query;

import com.galvelor.sdk.pojo.QueryResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import encoding.TextEncoder;

import static org.junit.Assert.assertEquals;

public class PrinterInfoParserTest {
    private static final byte[] QUERY = TextEncoder.encode("@PJL PRODUCT MODEL=?\r\n@PJL BATTERY STATUS=?\r\n");

    /** Parses the query against a printer that answers with the given text, then closes or stays silent. */
    private static QueryResult against(String answer, boolean close) throws Exception {
        // Port 9100 must be free. The server socket closes when the method returns, so the next
        // call can bind it again.
        try (ServerSocket server = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    Socket socket = server.accept();
                    socket.getInputStream().read(new byte[QUERY.length]);
                    socket.getOutputStream().write(answer.getBytes(StandardCharsets.US_ASCII));
                    if (close) {
                        socket.close();
                    }
                } catch (IOException ignored) {
                }
            }).start();
            return PrinterInfoParser.parse("127.0.0.1", QUERY);
        }
    }

    @Test
    public void answersAreParsedOrTheirFaultIsNamed() throws Exception {
        QueryResult parsed = against("@PJL PRODUCT MODEL=CP-9\r\n@PJL BATTERY STATUS=1,42\r\n", true);
        assertEquals(0, parsed.getResult());
        assertEquals("CP-9", parsed.getPrinterInfo().getProductModel());
        // The second value in BATTERY STATUS=1,42 becomes the remaining battery.
        assertEquals(42, parsed.getPrinterInfo().getRemainBattery());
        assertEquals(-5, against("@PJL PRODUCT MODEL=CP-9\r\n@PJL BATTERY STATUS=full\r\n", true).getResult());
        assertEquals(-5, against("@PJL PRODUCT MODEL=CP-9\r\nBATTERY\r\n", true).getResult());
        assertEquals(-2, against("@PJL PRODUCT MODEL=CP-9\r\n", true).getResult());
        assertEquals(-4, against("@PJL PRODUCT MODEL=CP-9\r\n", false).getResult());
    }
}
