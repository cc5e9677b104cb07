package com.welrerio.wifi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import cloud.CloudServer;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.*;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.n;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(Uri.parse(App.getInstance().getString(R.string.cloud_base_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static RequestErrorException failure(n<?> call) {
        return assertThrows(RequestErrorException.class, call::blockingFirst);
    }

    @Test
    public void account() {
        assertEquals("ann@example.com", CloudApi.registerUser("ann@example.com", "pw1", "us").blockingFirst().userID);
        RequestErrorException again = failure(CloudApi.registerUser("ann@example.com", "pw2", "us"));
        assertEquals(10001, again.code);
        assertEquals("user exists or is empty", again.getMessage());
        RequestErrorException wrong = failure(CloudApi.login("ann@example.com", "pw2", "token"));
        assertEquals(10002, wrong.code);
        assertEquals("wrong user or password", wrong.getMessage());

        assertEquals("ann@example.com", CloudApi.login("ann@example.com", "pw1", "token").blockingFirst().userID);
        assertTrue(CloudApi.forgetPassword("ann@example.com").blockingFirst());
        assertEquals(10003, failure(CloudApi.forgetPassword("bob@example.com")).code);
        assertEquals(10004, failure(CloudApi.updatePassword("pw2", "pw3")).code);
        assertTrue(CloudApi.updatePassword("pw1", "pw3").blockingFirst());
        assertEquals("ann@example.com", CloudApi.login("ann@example.com", "pw3", "token").blockingFirst().userID);
    }

    @Test
    public void region() {
        List<Nation> nations = CloudApi.loadNations().blockingFirst();
        assertEquals(3, nations.size());
        assertEquals("us", nations.get(0).serverCode);
        assertEquals(10005, failure(CloudApi.changeServer("de")).code);
        CloudApi.registerUser("ann@example.com", "pw1", "us").blockingFirst();
        CloudApi.login("ann@example.com", "pw1", "token").blockingFirst();
        assertTrue(CloudApi.changeServer("de").blockingFirst());
    }
}
