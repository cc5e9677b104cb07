/*
 * Tells whether a newer app exists, with the newest app version number.
 */
package com.welrerio.wifi.WebService.Models;

public class SoAppUpdateInfo {
    public boolean hasNew;
    public int appVer;
}
