/*
 * Stores the running Application in a static field during onCreate, so getInstance gives null
 * before then, and exposes its cache directory.
 */
package com.welrerio.wifi.Common;

import android.app.Application;

import java.io.File;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    /** Where downloaded images are cached. */
    public File getCacheLocation() {
        return getCacheDir();
    }
}
