/*
 * Pairs a MAC address with a hex data string, batched as commands.
 */
package com.welrerio.wifi.WebService.Models;

public class SODataCommandItem {
    public String macAddress;
    public String hexData;
}
