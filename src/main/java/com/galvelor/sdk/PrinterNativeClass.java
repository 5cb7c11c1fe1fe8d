/*
 * Declares the native print calls of the xprint library used by the driver and implements the BLE
 * side in Java: scanning, connecting, and request and reply commands through the BleConnector
 * singleton. All BLE methods share that singleton's state, so connectBleDevice must succeed before
 * queryPrinterStatus or sendNetworkConfig, and disconnectBle ends the session. Replies are read by
 * polling the connector's reportData after fixed sleeps, so scanning, connecting and commands
 * block the caller for seconds.
 */
package com.galvelor.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import codec.PacketEncoder;

import packet.CommandPacket;

import com.galvelor.sdk.ble.BleConnector;

import util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class PrinterNativeClass {

    public static final String LOG_TAG = "PrinterNativeClass";

    /**
     * 开始打印任务
     * exit -2、-3、-4：失败
     */
    public static native int startJob(String ip, int port, int printerQuality, int xdpi, int ydpi, int pageCount, int copies, int colorMode);

    /**
     * 发送一页图片
     *
     * exit -1、-4、-5、-6：失败
     */
    public static native int startPage(Bitmap bmp, int index, int paperSizeCode, int paperType, int widthPx, int heightPx);

    /**
     * @return -4 数据发送失败
     */
    public static native int printEnd();

    public static native void reportPrinterState(boolean state);

    private static native void closePrinterStateReport();

    private static native String getPrinterStateFromJNI();

    public static native void printCancel();

    static {
        // Runs when the class is first used, so even the pure-Java BLE helpers need the native
        // library to be loadable; if it cannot be found, class initialisation fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("xprint");
    }


    /**
     * Header and command codes written into every CommandPacket; both query methods check that the
     * reply echoes the command code in bytes 2 and 3.
     */
    private static final short PACKET_HEADER = 0xAC;
    private static final short CMD_STATUS_QUERY = 0x17;
    private static final short CMD_NETWORK_CONFIG = 0x18;


    /**
     * 扫描
     *
     * @param context
     * @return
     */
    public static List<BluetoothDevice> scanBleDevices(Context context) {
        // Returns null when Bluetooth is unavailable or switched off. Otherwise it scans for a
        // fixed 10 seconds on the calling thread and keeps only non-null devices with a non-empty
        // name, so unnamed advertisers are dropped.
        BleConnector connector = BleConnector.getInstance();
        // 确认蓝牙可用
        if (!connector.checkAvailable(context)) {
            return null;
        }
        // 若蓝牙不支持或未启用，则返回
        if (!connector.isBluetoothEnabled()) {
            return null;
        }
        // 开始扫描
        connector.startScan();
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        connector.stopScan();
        List<BluetoothDevice> list = new ArrayList<>();
        for (BluetoothDevice device : connector.scannedDevices) {
            if (device == null || TextUtils.isEmpty(device.getName())) {
                continue;
            }
            list.add(device);
        }
        return list;
    }


    /**
     * 断开蓝牙连接
     */
    public static void disconnectBle(){
        BleConnector connector = BleConnector.getInstance();
        connector.disconnect();
    }

    /**
     * 连接到蓝牙设备
     *
     * @param context
     * @param device 蓝牙设备
     * @return 0 成功
     * -1 失败
     */
    public static int connectBleDevice(Context context, BluetoothDevice device) {
        BleConnector connector = BleConnector.getInstance();
        // An existing connection only stops a running scan; connect is still called afterwards.
        if (connector.isConnected()) {
            connector.stopScan();
        }
        // 连接蓝牙设备
        if (connector.connect(context, device) == null) {
            return -1;
        }
        // 等待连接结果
        int loopTimes = 30;
        // connectState is polled every 3 seconds for about 30 seconds, roughly ten checks. A value
        // of -1 fails at once, a value still 0 at the deadline is treated as a timeout and
        // disconnected, and any other value counts as connected.
        long time = System.currentTimeMillis();
        while (System.currentTimeMillis() - time < loopTimes * 1000) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (connector.connectState != 0) {
                break;
            }
        }
        int connectState = connector.connectState;
        if (connectState == -1) {
            return -1;
        } else if (connectState == 0) {
            connector.disconnect();
            return -1;
        }

        return 0;
    }

    /**
     * 蓝牙查询打印机状态
     *
     * @return 1 打印机返回状态 1
     * 0 打印机返回状态 0
     * -1 发送失败或应答异常
     */
    public static int queryPrinterStatus() {
        // A status query has no payload, so its length is 0. After sending, it waits a fixed 5
        // seconds and reads reportData once. Only a 16-byte reply whose command field matches,
        // whose next field is 1 and whose byte 6 is 0 or 1 returns that byte; everything else
        // gives -1.
        BleConnector connector = BleConnector.getInstance();
        // 创建命令包
        CommandPacket commandPacket = new CommandPacket();
        commandPacket.setHeader(PACKET_HEADER);
        commandPacket.setCommand(CMD_STATUS_QUERY);
        commandPacket.setLength((short) 0);
        // 编码命令包
        byte[] bytes = PacketEncoder.encode(commandPacket);
        // 发送命令
        if (!connector.send(bytes)) {
            return -1;
        }
        // 等待接收数据
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 解析数据
        byte[] reportData = connector.reportData;
        if (reportData == null) {
            return -1;
        } else if (reportData.length == 16) {
            if (ByteUtils.bytesToInt(reportData[2], reportData[3]) != CMD_STATUS_QUERY) {
                return -1;
            }
            if (ByteUtils.bytesToInt(reportData[4], reportData[5]) != 0x01) {
                return -1;
            }
            byte result = reportData[6];
            if (result == 1) {
                return 1;
            } else if (result == 0) {
                return 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }



    /**
     * 发送网络配置命令
     *
     * @param ssid    路由名称(最大64字节)
     * @param pwd     路由访问密码(最大64字节)
     * @return 0 参数为空或打印机返回 0
     *         1 打印机返回 1
     *         -1 发送失败、连接中断或应答异常
     */
    public static int sendNetworkConfig(String ssid, String pwd){
        // Empty input returns 0 without touching Bluetooth; configPrinterNetwork rejects empty
        // values first, so there 0 only comes from a printer reply.
        if (ssid == null || ssid.length() == 0 ||
                pwd == null || pwd.length() == 0){
            return 0;
        }
        BleConnector connector = BleConnector.getInstance();
        // 创建命令包
        CommandPacket commandPacket = new CommandPacket();
        commandPacket.setHeader(PACKET_HEADER);
        commandPacket.setCommand(CMD_NETWORK_CONFIG);
        short length = 128;
        commandPacket.setLength(length);
        // ssid 占前64字节，密码占后64字节
        byte[] ssidByte = ssid.getBytes();
        byte[] pwdByte = pwd.getBytes();
        // The payload is fixed at 128 bytes: the default-charset bytes of ssid start at offset 0
        // and those of pwd at 64, each cut at 64 bytes, and the new array is zero-filled, so a
        // 5-byte ssid fills bytes 0 to 4 and leaves 5 to 63 zero.
        byte[] dataByte = new byte[128];
        System.arraycopy(ssidByte, 0, dataByte, 0, Math.min(ssidByte.length, 64));
        System.arraycopy(pwdByte, 0, dataByte, 64, Math.min(pwdByte.length, 64));
        // 编码命令包
        byte[] bytes = PacketEncoder.encode(commandPacket, dataByte);
        // 发送命令
        if (!connector.send(bytes)) {
            return -1;
        }
        // 等待接收数据
        int loopTimes = 30;
        // The budget of 30 drops by 3 per 3-second sleep, allowing at most ten polls. A null
        // reportData ends with -1, and an empty one asks the connector for a report and keeps
        // waiting. A 16-byte reply is checked like a status reply and returns the printer's 0 or
        // 1; any other length, or running out of budget, gives -1.
        while (loopTimes > 0) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loopTimes -= 3;
            byte[] reportData = connector.reportData;
            if (reportData == null) {
                return -1;
            } else if (reportData.length == 0) {
                if (!connector.requestReport()) {
                    return -1;
                }
                continue;
            } else if (reportData.length == 16) {
                if (ByteUtils.bytesToInt(reportData[2], reportData[3]) != CMD_NETWORK_CONFIG) {
                    return -1;
                }
                if (ByteUtils.bytesToInt(reportData[4], reportData[5]) != 0x01) {
                    return -1;
                }
                byte result = reportData[6];
                if (result == 0) {
                    return 0;
                } else if (result == 1) {
                    return 1;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        }
        return -1;
    }

}
