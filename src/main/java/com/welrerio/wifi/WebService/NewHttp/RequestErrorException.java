package com.welrerio.wifi.WebService.NewHttp;

/**
 * A request the server answered with a failure code, or whose answer could not be used.
 */
public class RequestErrorException extends RuntimeException {
    public final int code;

    public RequestErrorException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
