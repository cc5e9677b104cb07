/*
 * An app system name and an int app version, sent to checkAppVersion.
 */
package com.welrerio.wifi.WebService.Models;

public class SoAppUpdateDetail {
    public String appSys;
    public int appVer;
}
