package com.welrerio.wifi.WebService.NewHttp;

import io.reactivex.n;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the static API classes: every request runs on RxJava's io scheduler.
 */
public class ApiBase {

    protected static <T> n<T> wrap(n<T> observable) {
        return new n<>(observable.subscribeOn(Schedulers.io()));
    }
}
