/*
 * Holds one icon MD5 string, listed by CloudApi.loadSceneIcons in tests.
 */
package com.welrerio.wifi.WebService.Models;

public class InsideIcon {
    public String iconMd5;
}
