/*
 * Addresses a group by ID, with MAC lists to add and delete.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

public class SOGroupAddDelete {
    public String groupUniID;
    public List<String> addMacAddresses;
    public List<String> deleteMacAddresses;
}
