/*
 * Turns a PDF file or a bitmap into sheet-sized raster pages and streams them to a network printer
 * through the native calls of PrinterNativeClass. It also wraps mDNS discovery, a PJL information
 * query, BLE scanning and Wi-Fi setup over BLE. Each print runs startJob, then startPage once per
 * page with a 1-based index, then printEnd, turning negative native codes into ResultEnum values
 * and stopping at the first failure. For layout, convertPdfToImg rasterises a PDF page,
 * getScaleImageSize sizes the content in device pixels, and getImage centres it on a blank sheet
 * bitmap. A static lock serialises info queries.
 */
package com.galvelor.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.galvelor.sdk.mdns.MdnsPrinterSearcher;
import com.galvelor.sdk.pojo.DeviceInfo;
import com.galvelor.sdk.pojo.QueryResult;
import com.galvelor.sdk.pojo.ResultEnum;

import encoding.TextEncoder;
import query.PrinterInfoParser;
import util.BitmapRotator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 驱动入口
 */
public class PrinterDriver {

    private static final String ipRegex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

    // 用于获取信息的锁,防止并发获取信息
    private static final Lock lock = new ReentrantLock();

    /**
     * 蓝牙扫描
     *
     * @param context
     * @return
     */
    public static List<BluetoothDevice> bleScan(Context context) {
        // Blocks for the whole scan period of scanBleDevices and returns null rather than an empty
        // list when Bluetooth is unavailable or switched off, so callers must check for both.
        return PrinterNativeClass.scanBleDevices(context);
    }

    /**
     * 关闭pdf文件
     *
     * @param renderer
     * @param file
     */
    private static void closePdfRenderer(PdfRenderer renderer, ParcelFileDescriptor file){
        // Takes either argument as null so every exit of sendPdf can call it; the renderer is
        // closed before the descriptor it reads from, and an IOException from the descriptor is
        // only logged.
        if (renderer != null){
            renderer.close();
        }
        if (file != null){
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pdf打印
     *
     * @param ip            需要连接的设备的ip地址
     * @param file          需要打印的pdf文件
     * @param printQuality  打印质量 0~3，决定打印的DPI
     * @param colorMode     颜色模式，传给 startJob
     * @param paperSize     纸张尺寸 1~6，其他值按 A4 处理
     * @param copies        打印份数，传给 startJob
     * @param borderless    为 true 时不留边距并按铺满方式缩放
     * @param paperType     纸张类型，传给 startPage
     */
    public static int sendPdf(String ip, File file, int printQuality, int colorMode, int paperSize, int copies, boolean borderless, int paperType) {
        // 校验ip地址
        if (ip == null || !ip.matches(ipRegex)) {
            return ResultEnum.IP_ADDRESS_ILLEGAL.getValue();
        }
        if (file == null || !file.exists()) {
            return ResultEnum.FILE_NOT_EXISTS.getValue();
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        PdfRenderer pdfRenderer = null;
        try {
            // If the file cannot be opened or parsed as a PDF, only the descriptor can exist at
            // this point, so it is closed here directly and FILE_LOAD_FAIL is returned before
            // anything reaches the printer.
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
        } catch (Exception e) {
            e.printStackTrace();
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return ResultEnum.FILE_LOAD_FAIL.getValue();
        }
        // 获取页数
        int pageCount = pdfRenderer.getPageCount();
        int xDPI = 0;
        int yDPI = 0;
        int paperSizeCode = 0;
        // Quality picks the device resolution: 1 gives 300 x 600, 2 gives 600 x 1200, and 0, 3 or
        // any other value give 600 x 600; the raw quality value is also passed on to startJob.
        if (printQuality == 0 || printQuality == 3) {
            xDPI = 600;
            yDPI = 600;
        } else {
            if (printQuality == 1) {
                // 300*600
                xDPI = 300;
                yDPI = 600;
            } else if (printQuality == 2) {
                // 600*1200
                xDPI = 600;
                yDPI = 1200;
            } else {
                xDPI = 600;
                yDPI = 600;
            }
        }
        // The page count is sent up front, so a PDF with zero pages still starts a job, skips the
        // loop and ends with printEnd. The job is opened before any page is rasterised; -2, -3 and
        // -4 are mapped, and every other value is taken as success.
        int flag = PrinterNativeClass.startJob(ip, 9100, printQuality, xDPI, yDPI, pageCount, copies, colorMode);
        if (flag == -2) {
            closePdfRenderer(pdfRenderer, parcelFileDescriptor);
            return ResultEnum.IP_ADDRESS_ILLEGAL.getValue();
        }
        if (flag == -3) {
            closePdfRenderer(pdfRenderer, parcelFileDescriptor);
            return ResultEnum.SERVER_CONNECT_FAIL.getValue();
        }
        if (flag == -4) {
            closePdfRenderer(pdfRenderer, parcelFileDescriptor);
            return ResultEnum.DATA_SEND_FAIL.getValue();
        }
        // 页宽 单位mm
        int pageWidth = 0;
        // 页高 单位mm
        int pageHeight = 0;
        // paperSize selects the sheet size in millimetres and the paperSizeCode handed to
        // startPage; any value outside 1 to 6 falls back to 210 x 297 mm with code 1.
        switch (paperSize) {
            case 1:
                pageWidth = 148;
                pageHeight = 210;
                paperSizeCode = 5;
                break;
            case 2:
                pageWidth = 182;
                pageHeight = 257;
                paperSizeCode = 8;
                break;
            case 3:
                pageWidth = 216;
                pageHeight = 279;
                paperSizeCode = 2;
                break;
            case 4:
                pageWidth = 102;
                pageHeight = 152;
                paperSizeCode = 0;
                break;
            case 5:
                pageWidth = 127;
                pageHeight = 178;
                paperSizeCode = 0;
                break;
            case 6:
                pageWidth = 203;
                pageHeight = 254;
                paperSizeCode = 0;
                break;
            default:
                pageWidth = 210;
                pageHeight = 297;
                paperSizeCode = 1;
                break;
        }
        // 计算像素值
        int windowWidth = (int) (pageWidth / 25.4 * xDPI);
        // Both window sizes are the sheet in device pixels and are computed before the borderless
        // enlargement; the default sheet at quality 0 gives (int)(210 / 25.4 * 600) = 4960 by
        // (int)(297 / 25.4 * 600) = 7015, and at quality 2 the height becomes 14031.
        int windowHeight = (int) (pageHeight / 25.4 * yDPI);
        // Only the millimetre size given to getImage grows, so in this mode the bitmap sent is 4
        // mm larger each way than the window passed to startPage, for example 5055 x 7110 instead
        // of 4960 x 7015 at 600 DPI.
        if (borderless) {
            pageWidth += 4;
            pageHeight += 4;
        }
        // Pages are opened one at a time, and convertPdfToImg closes each page after rendering,
        // which PdfRenderer requires before the next openPage; startPage receives the 1-based page
        // number.
        for (int i = 1; i <= pageCount; i++) {
            PdfRenderer.Page page = pdfRenderer.openPage(i - 1);
            // source pdf转换成图片
            Bitmap imageSrc = getImage(page, pageWidth, pageHeight, xDPI, yDPI, borderless);
            // Without borderless the page bitmap matches the window, so the default sheet at
            // quality 2 is 4960 x 14031 ARGB_8888 pixels, about 278 MB; -1, -4, -5 and -6 end the
            // job, and any other value moves on to the next page.
            flag = PrinterNativeClass.startPage(imageSrc, i, paperSizeCode, paperType, windowWidth, windowHeight);
            if (flag == -1) {
                closePdfRenderer(pdfRenderer, parcelFileDescriptor);
                return ResultEnum.IMAGE_INFO_GET_FAIL.getValue();
            }
            if (flag == -4) {
                closePdfRenderer(pdfRenderer, parcelFileDescriptor);
                return ResultEnum.DATA_SEND_FAIL.getValue();
            }
            if (flag == -5) {
                closePdfRenderer(pdfRenderer, parcelFileDescriptor);
                return ResultEnum.IMAGE_FORMAT_UNSUPPORT.getValue();
            }
            if (flag == -6) {
                closePdfRenderer(pdfRenderer, parcelFileDescriptor);
                return ResultEnum.OUT_OF_MEMORY.getValue();
            }
        }
        // The renderer is released once every page has been passed to startPage; on the success
        // path printEnd is the last native call of the job, and only its -4 is treated as a
        // failure.
        closePdfRenderer(pdfRenderer, parcelFileDescriptor);
        flag = PrinterNativeClass.printEnd();
        if (flag == -4) {
            return ResultEnum.DATA_SEND_FAIL.getValue();
        }
        return ResultEnum.SERVER_PARSING_DATA_SUCCESS.getValue();
    }

    /**
     * 图片打印
     *
     * @param ip            需要连接的设备的ip地址
     * @param bitmap        需要打印的图片
     * @param printQuality  打印质量 0~3，决定打印的DPI
     * @param colorMode     颜色模式，传给 startJob
     * @param paperSize     纸张尺寸 1~6，其他值按 A4 处理
     * @param copies        打印份数，传给 startJob
     * @param borderless    为 true 时不留边距并按铺满方式缩放
     * @param paperType     纸张类型，传给 startPage
     */
    public static int sendBitmap(String ip, Bitmap bitmap, int printQuality, int colorMode, int paperSize, int copies, boolean borderless, int paperType) {
        // 校验ip地址
        if (ip == null || !ip.matches(ipRegex)) {
            return ResultEnum.IP_ADDRESS_ILLEGAL.getValue();
        }
        // A null bitmap is reported with the FILE_NOT_EXISTS code that sendPdf uses for a missing
        // file.
        if (bitmap == null) {
            return ResultEnum.FILE_NOT_EXISTS.getValue();
        }
        int xDPI = 0;
        int yDPI = 0;
        int paperSizeCode = 0;
        if (printQuality == 0 || printQuality == 3) {
            xDPI = 600;
            yDPI = 600;
        } else {
            if (printQuality == 1) {
                xDPI = 300;
                yDPI = 600;
            } else if (printQuality == 2) {
                xDPI = 600;
                yDPI = 1200;
            } else {
                xDPI = 600;
                yDPI = 600;
            }
        }
        // Same flow as sendPdf with a fixed page count of 1; no renderer or descriptor exists
        // here, so every failure returns without cleanup.
        int flag = PrinterNativeClass.startJob(ip, 9100, printQuality, xDPI, yDPI, 1, copies, colorMode);
        if (flag == -2) {
            return ResultEnum.IP_ADDRESS_ILLEGAL.getValue();
        }
        if (flag == -3) {
            return ResultEnum.SERVER_CONNECT_FAIL.getValue();
        }
        if (flag == -4) {
            return ResultEnum.DATA_SEND_FAIL.getValue();
        }
        // 页宽 单位mm
        int pageWidth = 0;
        // 页高 单位mm
        int pageHeight = 0;
        switch (paperSize) {
            case 1:
                pageWidth = 148;
                pageHeight = 210;
                paperSizeCode = 5;
                break;
            case 2:
                pageWidth = 182;
                pageHeight = 257;
                paperSizeCode = 8;
                break;
            case 3:
                pageWidth = 216;
                pageHeight = 279;
                paperSizeCode = 2;
                break;
            case 4:
                pageWidth = 102;
                pageHeight = 152;
                paperSizeCode = 0;
                break;
            case 5:
                pageWidth = 127;
                pageHeight = 178;
                paperSizeCode = 0;
                break;
            case 6:
                pageWidth = 203;
                pageHeight = 254;
                paperSizeCode = 0;
                break;
            default:
                pageWidth = 210;
                pageHeight = 297;
                paperSizeCode = 1;
                break;
        }
        // 计算像素值
        int windowWidth = (int) (pageWidth / 25.4 * xDPI);
        int windowHeight = (int) (pageHeight / 25.4 * yDPI);
        if (borderless) {
            pageWidth += 4;
            pageHeight += 4;
        }
        // 图片按页面尺寸排版
        Bitmap imageSrc = getImage(bitmap, pageWidth, pageHeight, xDPI, yDPI, borderless);
        // The single page is sent with index 1, matching the page count of 1 declared in startJob.
        flag = PrinterNativeClass.startPage(imageSrc, 1, paperSizeCode, paperType, windowWidth, windowHeight);
        if (flag == -1) {
            return ResultEnum.IMAGE_INFO_GET_FAIL.getValue();
        }
        if (flag == -4) {
            return ResultEnum.DATA_SEND_FAIL.getValue();
        }
        if (flag == -5) {
            return ResultEnum.IMAGE_FORMAT_UNSUPPORT.getValue();
        }
        if (flag == -6) {
            return ResultEnum.OUT_OF_MEMORY.getValue();
        }
        flag = PrinterNativeClass.printEnd();
        if (flag == -4) {
            return ResultEnum.DATA_SEND_FAIL.getValue();
        }
        return ResultEnum.SERVER_PARSING_DATA_SUCCESS.getValue();
    }

    /**
     * 局域网中通过 mDNS 搜索打印机
     *
     * @param context
     * @return List 设备信息列表
     */
    public static List<DeviceInfo> searchPrinters(Context context) {
        // Runs up to three discovery rounds of 3 seconds, each with a fresh MdnsPrinterSearcher,
        // and stops at the first round that finds a device, so the call blocks for about 3 to 9
        // seconds. The list is copied from the searcher after stop and is empty, never null, when
        // nothing answers.
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        // 如果没有找到设备，尝试3次
        for (int i = 0; i < 3; i++) {
            MdnsPrinterSearcher mdnsPrinterSearcher = new MdnsPrinterSearcher(context);
            mdnsPrinterSearcher.start();
            try {
                // An interrupt only ends this wait early and is logged, so the round still stops
                // the searcher and reads whatever it collected.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mdnsPrinterSearcher.stop();
            devices = new ArrayList<>(mdnsPrinterSearcher.devices);
            if (devices.size() > 0) {
                break;
            }
        }
        return devices;
    }

    /**
     * 通过IP获取打印机的基本信息
     *
     * @param ip 需要获取信息的设备ip
     * @return 结果信息
     */
    public static QueryResult queryPrinterInfo(String ip) {
        // 校验ip地址
        if (!ip.matches(ipRegex)) {
            // An invalid address returns a QueryResult that carries only the IP_ADDRESS_ILLEGAL
            // code.
            QueryResult queryResult = new QueryResult();
            queryResult.setResult(ResultEnum.IP_ADDRESS_ILLEGAL.getValue());
            return queryResult;
        }
        // One PJL request for model, serial number, name, firmware, print count, status,
        // consumables and battery, each line ended by CR LF; it is encoded by TextEncoder and
        // handed with the ip to PrinterInfoParser.parse, which builds the result.
        String sendCommand = "@PJL PRODUCT MODEL=?\r\n@PJL SERIAL NUMBER=?\r\n@PJL PRINTER NAME=?\r\n@PJL FIRMWARE VERSION=?\r\n@PJL PRINTED TIMES=?\r\n@PJL STATUS UPDATE=?\r\n@PJL CONSUMABLE INFO=?\r\n@PJL BATTERY STATUS=?\r\n";
        byte[] sendData = TextEncoder.encode(sendCommand);
        // 获取锁
        lock.lock();
        // The static lock lets only one query run at a time across all threads, and the pause
        // after acquiring it spaces consecutive queries by about 50 ms.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        QueryResult queryResult = PrinterInfoParser.parse(ip, sendData);
        // 释放锁
        lock.unlock();
        return queryResult;
    }


    /**
     * Both credentials must be non-empty and at most 64 bytes before Bluetooth is touched. A
     * failed connect gives SERVER_CONNECT_FAIL. Once connected, the link is always dropped before
     * the reply is mapped: -1 gives SERVER_CONNECT_BREAK, 0 gives SERVER_PARSING_DATA_FAIL, and 1
     * gives success.
     */
    public static int configPrinterNetwork(Context context, BluetoothDevice device, String ssid, String pwd) {
        if (TextUtils.isEmpty(ssid) || ssid.getBytes().length > 64 || TextUtils.isEmpty(pwd) || pwd.getBytes().length > 64) {
            return ResultEnum.PARAM_ERROR.getValue();
        }
        // 连接
        int connect = PrinterNativeClass.connectBleDevice(context, device);
        if (connect == -1) {
            return ResultEnum.SERVER_CONNECT_FAIL.getValue();
        }
        connect = PrinterNativeClass.sendNetworkConfig(ssid, pwd);
        // 断开
        PrinterNativeClass.disconnectBle();
        if (connect == -1) {
            return ResultEnum.SERVER_CONNECT_BREAK.getValue();
        }
        if (connect == 0) {
            return ResultEnum.SERVER_PARSING_DATA_FAIL.getValue();
        }
        return ResultEnum.SERVER_PARSING_DATA_SUCCESS.getValue();
    }


    /**
     * Rasterises one page at the lower of the two DPIs so its aspect ratio is kept, into the sheet
     * less 10 mm (5 mm per side) unless borderless, with the window turned landscape for landscape
     * pages. Without borderless the page fits inside; with it, the page covers the window. A 612 x
     * 792 point page on the default sheet at 600 DPI has a window of 4724 x 6779, and 4724 /
     * 0.7727 = 6113 stays within 6779, so the bitmap is 4724 x 6113.
     */
    private static Bitmap convertPdfToImg(PdfRenderer.Page page, int pageWidthMM, int pageHeightMM, int xDPI, int yDPI, boolean borderless) {
        // 页宽  像素
        int pageWidth = page.getWidth();
        // 页高  像素
        int pageHeight = page.getHeight();

        if (!borderless) {
            pageWidthMM -= 10;
            pageHeightMM -= 10;
        }
        int minDPI = Math.min(xDPI, yDPI);
        // 计算像素值
        int windowWidth = (int) (pageWidthMM / 25.4 * minDPI);
        int windowHeight = (int) (pageHeightMM / 25.4 * minDPI);
        if (pageWidth > pageHeight) {
            // 横向的
            int temp = windowWidth;
            windowWidth = windowHeight;
            windowHeight = temp;
        }
        float pageScale = pageWidth * 1.0f / pageHeight;
        // 根据页宽高比例计算出预期的宽
        if (borderless) {
            // 铺满窗口
            int tempW = (int) (windowWidth / pageScale);
            // 过小 说明预期的宽太小， windowWidth 太小导致的，需要放大尺寸
            if (tempW < windowHeight) {
                // Covering case: when the height implied by the full width falls short, the width
                // grows instead; a 612 x 792 page in a 5055 x 7110 window gives 5055 / 0.7727 =
                // 6541, which is below 7110, so the bitmap becomes (int)(7110 x 0.7727) = 5494 by
                // 7110.
                windowWidth = (int) (windowHeight * pageScale);
            } else {// 正常或者过大
                windowHeight = tempW;
            }
        } else {// 完整放入窗口
            int temp = (int) (windowWidth / pageScale);
            // 过大 说明预期的宽太大， windowWidth 太大导致的，需要缩小尺寸
            if (temp > windowHeight) {
                windowWidth = (int) (windowHeight * pageScale);
            } else {// 正常或者过小
                windowHeight = temp;
            }
        }
        // 创建一个空的bitmap ，等待pdf内容填充
        Bitmap dstBitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);
        //白色底图
        dstBitmap.eraseColor(Color.WHITE);
        // With no clip and no transform the page is stretched over the whole bitmap, which is why
        // the window was shaped to the page ratio first; the white fill gives transparent page
        // areas a paper background.
        page.render(dstBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        // Closing here is what lets sendPdf open the next page, so the page must not be used after
        // this call.
        page.close();
        return dstBitmap;
    }

    /**
     * Builds the sheet bitmap at full device resolution, xDPI by yDPI, unlike the single DPI of
     * convertPdfToImg. It then draws the rendered page centred in the area left inside a 5 mm
     * margin, or in the whole sheet when borderless. Drawing is clipped to that area, so a
     * covering image is trimmed at the sheet edges, and pixels outside stay transparent.
     */
    private static Bitmap getImage(PdfRenderer.Page page, int pageWidthMM, int pageHeightMM, int xDPI, int yDPI, boolean borderless) {
        // 计算像素值
        int windowWidth = (int) (pageWidthMM / 25.4 * xDPI);
        int windowHeight = (int) (pageHeightMM / 25.4 * yDPI);
        Bitmap dstBitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        // 5mm 内边距 = 0.19685 英寸
        int paddingLeft = 0;
        int paddingTop = 0;
        if (!borderless) {
            // At 600 DPI each margin is (int)(600 x 0.19685) = 118 px, and the fractional margins
            // are subtracted before truncating, so the default sheet's inner area is (int)(4960 -
            // 236.22) = 4723 by (int)(7015 - 236.22) = 6778; at 300 DPI horizontally the margin is
            // 59 px.
            double paddingX = xDPI * 0.1968503937007874;
            double paddingY = yDPI * 0.1968503937007874;
            paddingLeft = (int) paddingX;
            paddingTop = (int) paddingY;
            windowHeight = (int) (windowHeight - 2.0 * paddingY);
            windowWidth = (int) (windowWidth - paddingX * 2.0);
        }
        // source pdf转换成图片
        Bitmap temp = convertPdfToImg(page, pageWidthMM, pageHeightMM, xDPI, yDPI, borderless);

        //当源text的width大于height的时候，需要将图片进行顺时针旋转90度,目的让横向文本 转为 竖向文本
        if (temp.getWidth() > temp.getHeight()) {
            temp = BitmapRotator.rotate(temp, 90.0F);
        }
        // The rendered page was sized at one DPI, but the target comes from its aspect ratio
        // alone, so drawBitmap rescales it and stretches one axis when the DPIs differ.
        Point imageSize = getScaleImageSize(temp.getWidth(), temp.getHeight(), pageWidthMM, pageHeightMM, xDPI, yDPI, borderless);
        // 相对于去除内边距后窗口的位置
        int offsetLeft = (windowWidth - imageSize.x) / 2 + paddingLeft;
        int offsetTop = (windowHeight - imageSize.y) / 2 + paddingTop;
        int width = imageSize.x;
        int height = imageSize.y;
        canvas.save();
        // 内边距裁剪
        Rect srcRect = new Rect(paddingLeft, paddingTop, windowWidth + paddingLeft, paddingTop + windowHeight);
        // With borderless the clip is the whole sheet; otherwise it keeps the drawing inside the
        // margins even when the centred rectangle overshoots by a pixel.
        canvas.clipRect(srcRect);
        //图片绘制到指定bitmap中，处理padding
        canvas.drawBitmap(temp, null, new Rect(offsetLeft, offsetTop, offsetLeft + width, offsetTop + height), null);
        canvas.restore();
        return dstBitmap;
    }

    /**
     * Same layout as the PDF overload, except that the caller's bitmap is used at whatever
     * resolution it has and drawBitmap scales it to the size getScaleImageSize returns.
     */
    private static Bitmap getImage(Bitmap bitmap, int pageWidthMM, int pageHeightMM, int xDPI, int yDPI, boolean borderless) {
        // 计算像素值
        int windowWidth = (int) (pageWidthMM / 25.4 * xDPI);
        int windowHeight = (int) (pageHeightMM / 25.4 * yDPI);
        Bitmap dstBitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        // 5mm 内边距 = 0.19685 英寸
        int paddingLeft = 0;
        int paddingTop = 0;
        if (!borderless) {
            double paddingX = xDPI * 0.1968503937007874;
            double paddingY = yDPI * 0.1968503937007874;
            paddingLeft = (int) paddingX;
            paddingTop = (int) paddingY;
            windowHeight = (int) (windowHeight - 2.0 * paddingY);
            windowWidth = (int) (windowWidth - paddingX * 2.0);
        }
        Bitmap temp = bitmap;

        //当源text的width大于height的时候，需要将图片进行顺时针旋转90度,目的让横向文本 转为 竖向文本
        if (temp.getWidth() > temp.getHeight()) {
            temp = BitmapRotator.rotate(temp, 90.0F);
        }
        // For a portrait 1000 x 2000 bitmap on the default sheet at 600 DPI this is 3389 x 6779,
        // so offsetLeft = (4723 - 3389) / 2 + 118 = 785 and offsetTop = (6778 - 6779) / 2 + 118 =
        // 118, and the clip cuts the one-pixel overshoot.
        Point imageSize = getScaleImageSize(temp.getWidth(), temp.getHeight(), pageWidthMM, pageHeightMM, xDPI, yDPI, borderless);
        // 相对于去除内边距后窗口的位置
        int offsetLeft = (windowWidth - imageSize.x) / 2 + paddingLeft;
        int offsetTop = (windowHeight - imageSize.y) / 2 + paddingTop;
        int width = imageSize.x;
        int height = imageSize.y;
        canvas.save();
        // 内边距裁剪
        Rect srcRect = new Rect(paddingLeft, paddingTop, windowWidth + paddingLeft, paddingTop + windowHeight);
        canvas.clipRect(srcRect);
        //图片绘制到指定bitmap中，处理padding
        canvas.drawBitmap(temp, null, new Rect(offsetLeft, offsetTop, offsetLeft + width, offsetTop + height), null);
        canvas.restore();
        return dstBitmap;
    }

    /**
     * Works in square pixels at the lower DPI: it fits the image's aspect ratio into the sheet
     * less the 10 mm margin, or covers the sheet when borderless, then stretches one axis by the
     * DPI ratio to reach device pixels. At quality 1 on the default sheet the window is 2362 x
     * 3389; a 1000 x 2000 image fits as 1694 x 3389, and the ratio 0.5 doubles the height to 6778.
     */
    private static Point getScaleImageSize(int imgWidth, int imgHeight, int pageWidthMM, int pageHeightMM, int xDPI, int yDPI, boolean borderless) {
        if (!borderless) {
            pageWidthMM -= 10;
            pageHeightMM -= 10;
        }
        int minDPI = Math.min(xDPI, yDPI);
        int windowWidth = (int) (pageWidthMM / 25.4 * minDPI);
        int windowHeight = (int) (pageHeightMM / 25.4 * minDPI);
        // In the covering branch, a 1000 x 2000 image on the enlarged default sheet at 600 DPI
        // (window 5055 x 7110) gives 5055 / 0.5 = 10110 rows, which is not below 7110, so the
        // result is 5055 x 10110 and getImage centres it with offsetTop -1500.
        float imageScale = imgWidth * 1.0f / imgHeight;
        // 根据页宽高比例计算出预期的宽
        if (borderless) {
            // 铺满窗口
            int tempW = (int) (windowWidth / imageScale);
            // 过小 说明预期的宽太小， windowWidth 太小导致的，需要放大尺寸
            if (tempW < windowHeight) {
                windowWidth = (int) (windowHeight * imageScale);
            } else {// 正常或者过大
                windowHeight = tempW;
            }
        } else {// 完整放入窗口

            int temp = (int) (windowWidth / imageScale);
            // 过大 说明预期的宽太大， windowWidth 太大导致的，需要缩小尺寸
            if (temp > windowHeight) {
                windowWidth = (int) (windowHeight * imageScale);
            } else {// 正常或者过小
                windowHeight = temp;
            }
        }
        // Equal DPIs return the fitted size unchanged; 300 x 600 and 600 x 1200 both give 0.5, so
        // the height is divided by 0.5 and the width is kept.
        float scaleRatio = xDPI * 1.0f / yDPI;
        // 只在一个方向上按 DPI 比例放大
        int scaleW = 0;
        int scaleH = 0;
        if (scaleRatio > 1) {
            scaleW = (int) (windowWidth * scaleRatio);
            scaleH = windowHeight;
        } else if (scaleRatio < 1) {
            scaleW = windowWidth;
            scaleH = (int) (windowHeight / scaleRatio);
        } else {
            scaleW = windowWidth;
            scaleH = windowHeight;
        }
        return new Point(scaleW, scaleH);
    }


}
