/*
 * Pairs a server code with a name, as CloudApi.loadNations lists them.
 */
package com.welrerio.wifi.WebService.Models;

public class Nation {
    public String serverCode;
    public String name;
}
