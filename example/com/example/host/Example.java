/*
 * The example: sends the method call given on the command line to a plugin, with the Flutter
 * engine's part played by Engine under Robolectric, and prints the reply and every call that a
 * plugin sent back to Dart. Further calls to the same host follow after a lone ";", so that a call
 * can work on what an earlier one opened.
 *
 * Usage: Example <channel> <method> [key=value ...] [; <channel> <method> ...], each value typed as
 * the channel's codec delivers it: an int, a double (with a point), true or false, @file for the
 * file's bytes, else a string.
 */
package com.example.host;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;

import stubs.printer.BlePrinter;

@RunWith(HostRunner.class)
public class Example {
    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: Example <channel> <method> [key=value ...]");
            System.exit(2);
        }
        System.setProperty("example.call", String.join("\n", args));
        org.junit.runner.Result run = new JUnitCore().run(Example.class);
        run.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(run.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Engine engine = new Engine();
        // A BLE printer in reach of the host, for scanBlePrinters and configPrinterNetwork.
        BlePrinter blePrinter = BlePrinter.nearby(engine.bluetoothAdapter, "Color Printer", "12:34:56:78:9A:BC");
        for (String call : System.getProperty("example.call").split("\n;\n")) {
            String[] args = call.split("\n");
            Map<String, Object> arguments = new HashMap<>();
            for (String pair : Arrays.copyOfRange(args, 2, args.length)) {
                String[] keyValue = pair.split("=", 2);
                arguments.put(keyValue[0], value(keyValue[1]));
            }
            System.out.println(args[0] + "." + args[1] + ":");
            print(engine.call(args[0], args[1], arguments), args[1]);
        }
        for (Map.Entry<String, MethodCall> sent : engine.toDart) {
            System.out.println("to Dart " + sent.getKey() + "." + sent.getValue().method + " " + sent.getValue().arguments);
        }
        if (blePrinter.ssid != null) {
            System.out.println("BLE printer holds SSID " + blePrinter.ssid + " and password " + blePrinter.password);
        }
    }

    private static void print(Engine.Reply reply, String method) throws Exception {
        if (reply.notImplemented) {
            System.out.println("not implemented");
        } else if (reply.errorCode != null) {
            System.out.println("error " + reply.errorCode + ": " + reply.errorMessage);
        } else if (reply.value instanceof byte[]) {
            File file = File.createTempFile(method + "-", ".bin");
            Files.write(file.toPath(), (byte[]) reply.value);
            System.out.println("bytes written to " + file);
        } else {
            System.out.println("reply " + reply.value);
        }
    }

    private static Object value(String text) throws Exception {
        if (text.startsWith("@")) {
            return Files.readAllBytes(new File(text.substring(1)).toPath());
        } else if (text.equals("true") || text.equals("false")) {
            return Boolean.parseBoolean(text);
        } else if (text.matches("-?\\d+")) {
            return Integer.parseInt(text);
        } else if (text.matches("-?\\d*\\.\\d+")) {
            return Double.parseDouble(text);
        }
        return text;
    }
}
