/*
 * Tells whether newer firmware exists, with that firmware version number.
 */
package com.welrerio.wifi.WebService.Models;

public class SOUpdateInfo {
    public boolean hasNew;
    public int firmwareVer;
}
