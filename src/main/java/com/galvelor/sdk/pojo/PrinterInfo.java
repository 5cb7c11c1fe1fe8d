/*
 * Mutable record of printer details: identity strings, firmware version, a print counter, device
 * status and error code, a status and level int for each of four colour channels, and battery
 * status and level. Every field has a plain getter and setter with no checks, so values are stored
 * exactly as given. Fields left unset keep the Java defaults, null for strings and 0 for ints.
 */
package com.galvelor.sdk.pojo;

public class PrinterInfo {

    private String serialNumber;

    private String productModel;

    private String printerName;

    /**
     * Stays 0 until set, so a fresh object can't tell an unset count from a reported zero.
     */
    private int printedTimes;

    private String fwVersion;

    /**
     * deviceStatus and errorCode are separate raw ints set independently, so one may change
     * without the other.
     */
    private int deviceStatus;

    private int errorCode;

    /**
     * Cyan, magenta, yellow and key each have an independent status and percent pair; nothing ties
     * a status to its percent or keeps the two in step.
     */
    private int cyanStatus;

    private int cyanPercent;

    private int magentaStatus;

    private int magentaPercent;

    private int yellowStatus;

    private int yellowPercent;

    private int keyStatus;

    private int keyPercent;

    private int batteryStatus;

    private int remainBattery;

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public int getCyanPercent() {
        return cyanPercent;
    }

    public int getCyanStatus() {
        return cyanStatus;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public int getKeyPercent() {
        return keyPercent;
    }

    public int getKeyStatus() {
        return keyStatus;
    }

    public int getMagentaPercent() {
        return magentaPercent;
    }

    public int getMagentaStatus() {
        return magentaStatus;
    }

    public int getPrintedTimes() {
        return printedTimes;
    }

    public String getPrinterName() {
        return printerName;
    }

    public String getProductModel() {
        return productModel;
    }

    public int getRemainBattery() {
        return remainBattery;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getYellowPercent() {
        return yellowPercent;
    }

    public int getYellowStatus() {
        return yellowStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /**
     * Stores any int unchanged, including negatives or values above 100; the same holds for the
     * other percent setters and for setRemainBattery.
     */
    public void setCyanPercent(int cyanPercent) {
        this.cyanPercent = cyanPercent;
    }

    public void setCyanStatus(int cyanStatus) {
        this.cyanStatus = cyanStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setKeyPercent(int keyPercent) {
        this.keyPercent = keyPercent;
    }

    public void setKeyStatus(int keyStatus) {
        this.keyStatus = keyStatus;
    }

    public void setMagentaPercent(int magentaPercent) {
        this.magentaPercent = magentaPercent;
    }

    public void setMagentaStatus(int magentaStatus) {
        this.magentaStatus = magentaStatus;
    }

    public void setPrintedTimes(int printedTimes) {
        this.printedTimes = printedTimes;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setRemainBattery(int remainBattery) {
        this.remainBattery = remainBattery;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setYellowPercent(int yellowPercent) {
        this.yellowPercent = yellowPercent;
    }

    public void setYellowStatus(int yellowStatus) {
        this.yellowStatus = yellowStatus;
    }
}
