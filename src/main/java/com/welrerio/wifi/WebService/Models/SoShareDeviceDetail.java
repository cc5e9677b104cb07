/*
 * Pairs a MAC address with a user ID, passed to shareDevice.
 */
package com.welrerio.wifi.WebService.Models;

public class SoShareDeviceDetail {
    public String macAddress;
    public String userID;
}
