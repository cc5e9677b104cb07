/*
 * Holds the check code string that genCheckCode yields in tests.
 */
package com.welrerio.wifi.WebService.Models;

public class SOOTACheckCode {
    public String checkCode;
}
