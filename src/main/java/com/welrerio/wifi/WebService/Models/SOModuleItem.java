/*
 * Pairs a MAC address with a device name, as getBoundDevices lists them.
 */
package com.welrerio.wifi.WebService.Models;

public class SOModuleItem {
    public String macAddress;
    public String deviceName;
}
