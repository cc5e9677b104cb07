/*
 * Holds the url string that CloudApi.bindToAlexa yields in CloudApiTest.
 */
package com.welrerio.wifi.WebService.Models;

public class AlexaUrlResponse {
    public String url;
}
