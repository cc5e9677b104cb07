package com.welrerio.wifi.api;

import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.functions.Consumer;

/**
 * The error callback of a blocking call: a server failure's code and message go into the
 * response; then the waiting caller is woken.
 */
class ResponseErrorHandler implements Consumer<Throwable> {
    private final BaseResponse<?> response;

    ResponseErrorHandler(BaseResponse<?> response) {
        this.response = response;
    }

    @Override
    public void accept(Throwable throwable) {
        if (throwable instanceof RequestErrorException) {
            response.code = ((RequestErrorException) throwable).code;
            response.msg = throwable.getMessage();
        }
        CloudApi.wakeWaiter(response);
    }
}
