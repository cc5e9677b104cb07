package com.welrerio.wifi.api;

/**
 * What a blocking call got: its data, or the error code and message.
 */
public class ApiResult<T> {
    private T data;
    private int errorCode;
    private String errorMsg;

    public void setData(T data) {
        this.data = data;
    }

    public void setError(int code, String msg) {
        errorCode = code;
        errorMsg = msg;
    }

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
