/*
 * Pairs a MAC address with an int firmware version for checkNewVersion.
 */
package com.welrerio.wifi.WebService.Models;

public class ModuleDetailInfo {
    public String macAddress;
    public int firmwareVer;
}
