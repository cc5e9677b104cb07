/*
 * Holds the userID string that CloudApi.login's result exposes in tests.
 */
package com.welrerio.wifi.WebService.Models;

public class LoginResponse {
    public String userID;
}
