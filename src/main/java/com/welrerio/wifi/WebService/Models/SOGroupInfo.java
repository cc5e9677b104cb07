/*
 * A group's ID, name and member MAC addresses, as addUserGroup returns.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

public class SOGroupInfo {
    public String groupUniID;
    public String groupName;
    public List<String> macAddresses;
}
