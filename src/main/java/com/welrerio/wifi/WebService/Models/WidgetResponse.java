/*
 * Holds a single list of MAC address strings and nothing else.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

public class WidgetResponse {
    public List<String> macAddresses;
}
