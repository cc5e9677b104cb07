/*
 * Pairs a MAC address with a new device name for postDeviceName.
 */
package com.welrerio.wifi.WebService.Models;

public class SODeviceNameInfo {
    public String macAddress;
    public String deviceName;
}
