package com.welrerio.wifi.WebService.NewHttp;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the static API classes: every request runs on RxJava's io scheduler.
 */
public class ApiBase {

    protected static <T> Observable<T> wrap(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io());
    }
}
