package com.welrerio.wifi.WebService.NewHttp;

import com.welrerio.wifi.WebService.Models.BaseResponse;

import io.reactivex.functions.Function;

/**
 * Unwraps a response: its data on success, else RequestErrorException with its code and msg.
 */
public class ResultObserver<T> implements Function<BaseResponse<T>, T> {

    @Override
    public T apply(BaseResponse<T> response) {
        if (!response.isSuccess()) {
            throw new RequestErrorException(response.code, response.msg);
        }
        return response.data;
    }
}
