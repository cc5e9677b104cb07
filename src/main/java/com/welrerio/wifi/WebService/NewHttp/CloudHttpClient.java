/*
 * Builds one Retrofit with Gson conversion and RxJava 2 call adapters, against the base URL read
 * from the cloud_base_url string resource. create turns a service interface into a working
 * implementation. The instance is made lazily, under a lock, on the first getInstance. That first
 * call needs App.onCreate to have run, because the constructor reads App.getInstance().
 */
package com.welrerio.wifi.WebService.NewHttp;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit of the cloud endpoints, on the base URL setting (R.string.cloud_base_url).
 */
public class CloudHttpClient {
    private static CloudHttpClient instance;

    private final Retrofit retrofit;

    CloudHttpClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl(App.getInstance().getString(R.string.cloud_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized CloudHttpClient getInstance() {
        if (instance == null) {
            instance = new CloudHttpClient();
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
