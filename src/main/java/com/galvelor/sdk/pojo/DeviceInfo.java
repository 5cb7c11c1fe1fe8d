/*
 * Mutable holder for an IP address string and a service name string; both start null, and the
 * setters store values without validation.
 */
package com.galvelor.sdk.pojo;

public class DeviceInfo {

    private String ipAddress;

    private String serviceName;

    public String getIpAddress() {
        return ipAddress;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
