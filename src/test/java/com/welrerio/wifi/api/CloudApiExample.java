package com.welrerio.wifi.api;

import android.net.Uri;

import cloud.CloudServer;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the stand-in cloud server on the setting's port and calls CloudApi as the app
 * does, printing what comes back. Run it with: mvn -B test -Dtest=CloudApiExample
 */
@RunWith(RobolectricTestRunner.class)
public class CloudApiExample {

    @Test
    public void run() throws Exception {
        int port = Uri.parse(App.getInstance().getString(R.string.cloud_base_url)).getPort();
        CloudServer server = new CloudServer(port);
        try {
            System.out.println("registerUser: " + CloudApi.registerUser("ann@example.com", "secret", "us").blockingFirst().userID);
            System.out.println("login: " + CloudApi.login("ann@example.com", "secret", "token-1").blockingFirst().userID);
            CloudApi.loadNations().blockingFirst().forEach(nation -> System.out.println("nation: " + nation.serverCode + " " + nation.name));
        } finally {
            server.stop();
        }
    }
}
