package com.welrerio.wifi.WebService.Models;

/**
 * Every answer of the cloud server: code 0 is success, else msg tells what failed.
 */
public class BaseResponse<T> {
    public T data;
    public int code;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }
}
