package com.welrerio.wifi.WebService.NewHttp;

/**
 * The Retrofit of the scene image endpoints, built like CloudHttpClient's.
 */
public class SceneHttpClient extends CloudHttpClient {
    private static SceneHttpClient instance;

    public static synchronized SceneHttpClient getInstance() {
        if (instance == null) {
            instance = new SceneHttpClient();
        }
        return instance;
    }
}
