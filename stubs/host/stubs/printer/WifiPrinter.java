/*
 * Stand-in for a Wi-Fi color printer, for the wifi_color_printer plugin: on 127.0.0.1:9100 it
 * answers PJL information queries from its own state, takes print jobs and writes each page as a
 * PNG into its folder, logging each job's settings to jobs.log there; it announces itself over mDNS
 * on 127.0.0.1 alone.
 *
 * Start: WifiPrinter [folder], the folder "printed" by default.
 */
package stubs.printer;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class WifiPrinter implements Closeable {
    public static final String SERVICE_TYPE = "_pdl-datastream._tcp.local.";

    public String productModel = "CP-200";
    public String serialNumber = "SN20261217";
    public String printerName = "Color Printer";
    public String fwVersion = "2.1.0";
    public int printedTimes = 0;
    public int deviceStatus = 1;
    public int errorCode = 0;
    /** Cyan, magenta, yellow and key: a status and a percent each. */
    public int[] consumables = {1, 80, 1, 65, 1, 50, 1, 35};
    public int batteryStatus = 1;
    public int remainBattery = 90;

    public final File folder;
    public final List<File> pages = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final JmDNS jmdns;
    private int jobs;

    public static void main(String[] args) throws IOException {
        WifiPrinter printer = new WifiPrinter(new File(args.length > 0 ? args[0] : "printed"));
        System.out.println("Printer on 127.0.0.1:9100, pages go to " + printer.folder.getAbsolutePath());
    }

    public WifiPrinter(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket(9100, 50, loopback);
        new Thread(this::accept, "printer").start();
        jmdns = JmDNS.create(loopback, "printer");
        jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, printerName, 9100, "raw printing"));
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> session(socket), "printer session").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void session(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            int job = 0;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith("@PJL ") && line.endsWith("=?")) {
                    String item = line.substring(5, line.length() - 2);
                    out.write(("@PJL " + item + "=" + answer(item) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } else if (line.startsWith("@PJL JOB ")) {
                    job = nextJob();
                    log("job " + job + ": " + line.substring(9));
                } else if (line.startsWith("@PJL PAGE ")) {
                    Map<String, String> settings = settings(line.substring(10));
                    byte[] png = new byte[Integer.parseInt(settings.get("BYTES"))];
                    in.readFully(png);
                    File page = new File(folder, "job" + job + "-page" + settings.get("INDEX") + ".png");
                    Files.write(page.toPath(), png);
                    pages.add(page);
                    printed();
                    log("job " + job + " page: " + line.substring(10) + " -> " + page.getName());
                } else if (line.equals("@PJL EOJ")) {
                    log("job " + job + " ends");
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("printer session failed: " + e);
        }
    }

    private synchronized String answer(String item) {
        switch (item) {
            case "PRODUCT MODEL":
                return productModel;
            case "SERIAL NUMBER":
                return serialNumber;
            case "PRINTER NAME":
                return printerName;
            case "FIRMWARE VERSION":
                return fwVersion;
            case "PRINTED TIMES":
                return String.valueOf(printedTimes);
            case "STATUS UPDATE":
                return deviceStatus + "," + errorCode;
            case "CONSUMABLE INFO":
                StringBuilder inks = new StringBuilder();
                for (int value : consumables) {
                    inks.append(inks.length() == 0 ? "" : ",").append(value);
                }
                return inks.toString();
            case "BATTERY STATUS":
                return batteryStatus + "," + remainBattery;
            default:
                return "UNKNOWN";
        }
    }

    private synchronized int nextJob() {
        return ++jobs;
    }

    private synchronized void printed() {
        printedTimes++;
    }

    private static Map<String, String> settings(String text) {
        Map<String, String> settings = new HashMap<>();
        for (String pair : text.split(" ")) {
            String[] keyValue = pair.split("=", 2);
            settings.put(keyValue[0], keyValue[1]);
        }
        return settings;
    }

    private synchronized void log(String line) throws IOException {
        System.out.println(line);
        Files.write(new File(folder, "jobs.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    @Override
    public void close() throws IOException {
        server.close();
        jmdns.close();
    }
}
