/*
 * A user ID plus the binding ID that removeBindedUserItem takes to remove it.
 */
package com.welrerio.wifi.WebService.Models;

public class SOUserAccount {
    public String userID;
    public String bindedUniID;
}
