/*
 * Bundles an int result code with a PrinterInfo reference; the two are set independently, so
 * printerInfo stays null and result stays 0 until set.
 */
package com.galvelor.sdk.pojo;

import java.io.Serializable;

public class QueryResult implements Serializable {

    private PrinterInfo printerInfo;

    private int result;

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public int getResult() {

        return result;
    }

    public void setPrinterInfo(PrinterInfo printerInfo) {
        this.printerInfo = printerInfo;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
