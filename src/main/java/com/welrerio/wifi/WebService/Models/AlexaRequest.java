/*
 * Carries one os string, which CloudApiTest passes to CloudApi.bindToAlexa.
 */
package com.welrerio.wifi.WebService.Models;

public class AlexaRequest {
    public String os;
}
