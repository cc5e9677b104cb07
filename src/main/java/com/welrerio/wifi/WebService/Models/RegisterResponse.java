/*
 * Holds the userID string that CloudApi.registerUser's result exposes in tests.
 */
package com.welrerio.wifi.WebService.Models;

public class RegisterResponse {
    public String userID;
}
