/*
 * Sends a PJL information query to a printer's raw port and reads its answer, one line per item
 * asked, "@PJL ITEM=value" and CR LF, into a QueryResult.
 */
package query;

import com.galvelor.sdk.pojo.PrinterInfo;
import com.galvelor.sdk.pojo.QueryResult;
import com.galvelor.sdk.pojo.ResultEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PrinterInfoParser {
    private static final int PORT = 9100;
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int ANSWER_TIMEOUT_MS = 5000;

    public static QueryResult parse(String ip, byte[] query) {
        QueryResult queryResult = new QueryResult();
        // The number of answer lines to read is the number of CR LF-separated lines in the query,
        // so three query lines wait for three answers. split drops trailing empty strings, so a
        // final CR LF adds no item.
        int asked = new String(query, StandardCharsets.US_ASCII).split("\r\n").length;
        Socket socket = new Socket();
        try {
            // Any failure to connect within three seconds, or to set the timeout, is reported as
            // SERVER_CONNECT_FAIL.
            socket.connect(new InetSocketAddress(ip, PORT), CONNECT_TIMEOUT_MS);
            // Each read below waits at most five seconds, so a silent printer ends as
            // SERVER_RESPONSE_FAIL instead of blocking.
            socket.setSoTimeout(ANSWER_TIMEOUT_MS);
        } catch (IOException e) {
            // The socket is closed on every early return: explicitly here and after the write, and
            // through finally while reading.
            close(socket);
            queryResult.setResult(ResultEnum.SERVER_CONNECT_FAIL.getValue());
            return queryResult;
        }
        try {
            socket.getOutputStream().write(query);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            close(socket);
            queryResult.setResult(ResultEnum.DATA_SEND_FAIL.getValue());
            return queryResult;
        }
        List<String> lines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            // Reads exactly the number of lines asked for, and ignores any further ones. If the
            // stream ends early, readLine returns null, which gives SERVER_CONNECT_BREAK.
            while (lines.size() < asked) {
                String line = reader.readLine();
                if (line == null) {
                    queryResult.setResult(ResultEnum.SERVER_CONNECT_BREAK.getValue());
                    // The finally block below still closes the socket on this return.
                    return queryResult;
                }
                lines.add(line);
            }
        } catch (SocketTimeoutException e) {
            queryResult.setResult(ResultEnum.SERVER_RESPONSE_FAIL.getValue());
            return queryResult;
        } catch (IOException e) {
            queryResult.setResult(ResultEnum.SERVER_CONNECT_BREAK.getValue());
            return queryResult;
        } finally {
            close(socket);
        }
        // Parsing runs after the socket is closed. A malformed line or number throws before
        // setPrinterInfo, so a parsing failure carries no PrinterInfo.
        try {
            queryResult.setPrinterInfo(printerInfo(lines));
            queryResult.setResult(ResultEnum.SERVER_PARSING_DATA_SUCCESS.getValue());
        } catch (RuntimeException e) {
            queryResult.setResult(ResultEnum.SERVER_PARSING_DATA_FAIL.getValue());
        }
        return queryResult;
    }

    private static PrinterInfo printerInfo(List<String> lines) {
        PrinterInfo info = new PrinterInfo();
        for (String line : lines) {
            int equals = line.indexOf('=');
            // For example, "@PJL PRINTED TIMES=42" has its '=' at index 18, which gives the item
            // substring(5, 18) = "PRINTED TIMES" and the value "42".
            if (!line.startsWith("@PJL ") || equals < 0) {
                throw new IllegalArgumentException(line);
            }
            String value = line.substring(equals + 1);
            // Item names must match exactly, spaces included. An unknown item fails the whole
            // parse instead of being skipped.
            switch (line.substring(5, equals)) {
                case "PRODUCT MODEL":
                    info.setProductModel(value);
                    break;
                case "SERIAL NUMBER":
                    info.setSerialNumber(value);
                    break;
                case "PRINTER NAME":
                    info.setPrinterName(value);
                    break;
                case "FIRMWARE VERSION":
                    info.setFwVersion(value);
                    break;
                case "PRINTED TIMES":
                    // A non-numeric count throws NumberFormatException, which is a
                    // RuntimeException, so it also ends as a parsing failure.
                    info.setPrintedTimes(Integer.parseInt(value));
                    break;
                case "STATUS UPDATE": {
                    // For example, "1,0" gives device status 1 and error code 0.
                    int[] status = numbers(value, 2);
                    info.setDeviceStatus(status[0]);
                    info.setErrorCode(status[1]);
                    break;
                }
                case "CONSUMABLE INFO": {
                    // Four status and percent pairs, in the order cyan, magenta, yellow, key. For
                    // example, "0,80,0,65,0,40,0,90" gives cyan 80 and key 90 percent.
                    int[] inks = numbers(value, 8);
                    info.setCyanStatus(inks[0]);
                    info.setCyanPercent(inks[1]);
                    info.setMagentaStatus(inks[2]);
                    info.setMagentaPercent(inks[3]);
                    info.setYellowStatus(inks[4]);
                    info.setYellowPercent(inks[5]);
                    info.setKeyStatus(inks[6]);
                    info.setKeyPercent(inks[7]);
                    break;
                }
                case "BATTERY STATUS": {
                    int[] battery = numbers(value, 2);
                    info.setBatteryStatus(battery[0]);
                    info.setRemainBattery(battery[1]);
                    break;
                }
                default:
                    throw new IllegalArgumentException(line);
            }
        }
        return info;
    }

    /** The comma-separated ints of a value, which must hold exactly count of them. */
    private static int[] numbers(String value, int count) {
        // split drops trailing empty strings, so "1,2," counts as two parts. Spaces around each
        // number are trimmed before parsing.
        String[] parts = value.split(",");
        if (parts.length != count) {
            throw new IllegalArgumentException(value);
        }
        int[] numbers = new int[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        return numbers;
    }

    /**
     * Errors from close are ignored, because the result code already records the outcome.
     */
    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
