/*
 * A group name plus MAC addresses, which tests pass to addUserGroup.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

public class SOAddGroup {
    public String groupName;
    public List<String> macAddresses;
}
