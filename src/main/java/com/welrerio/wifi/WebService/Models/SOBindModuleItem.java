/*
 * Four fields: friendly name, an SOModuleItem, an op type and a security ID.
 */
package com.welrerio.wifi.WebService.Models;

public class SOBindModuleItem {
    public String moduleFriendlyName;
    public SOModuleItem module;
    public String opType;
    public String securityID;
}
