/*
 * Exercises CloudApi and SceneImageApi end to end against an in-process CloudServer, started on
 * the port of the cloud_base_url setting. Each test blocks on the returned Observables with
 * blockingFirst. Failures surface as RequestErrorException, carrying the code and message the
 * tests check. A new server is started before each test, so users, groups, scenes and devices
 * start empty every time. Within one test, calls build on what earlier calls stored, such as the
 * login that updatePassword and changeServer rely on. After each test the server is stopped and
 * RxJavaPlugins reset, because commands() replaces the io scheduler.
 */
package com.welrerio.wifi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import cloud.CloudServer;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.*;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs the Android classes used here, such as Uri, Bitmap and Color, on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        // Only the port of the configured base URL is taken, and the server binds localhost, so
        // requests reach it only when the configured host is this machine.
        server = new CloudServer(Uri.parse(App.getInstance().getString(R.string.cloud_base_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        // Removes the scheduler handlers set in commands(), so the next test runs on the normal io
        // scheduler.
        RxJavaPlugins.reset();
    }

    private static RequestErrorException failure(Observable<?> call) {
        // blockingFirst rethrows a RuntimeException from the stream unwrapped, and assertThrows
        // hands it back so callers can read its code and message.
        return assertThrows(RequestErrorException.class, call::blockingFirst);
    }

    @Test
    public void account() {
        assertEquals("ann@example.com", CloudApi.registerUser("ann@example.com", "pw1", "us").blockingFirst().userID);
        // The same user a second time is refused with 10001, whatever the password.
        RequestErrorException again = failure(CloudApi.registerUser("ann@example.com", "pw2", "us"));
        assertEquals(10001, again.code);
        assertEquals("user exists or is empty", again.getMessage());
        // The wrong password gives 10002; the stored password is still pw1.
        RequestErrorException wrong = failure(CloudApi.login("ann@example.com", "pw2", "token"));
        assertEquals(10002, wrong.code);
        assertEquals("wrong user or password", wrong.getMessage());

        assertEquals("ann@example.com", CloudApi.login("ann@example.com", "pw1", "token").blockingFirst().userID);
        // forgetPassword needs only a user the server knows.
        assertTrue(CloudApi.forgetPassword("ann@example.com").blockingFirst());
        // updatePassword acts on the user signed in by the previous login, so it must follow one;
        // afterwards only pw3 logs in.
        assertTrue(CloudApi.updatePassword("pw1", "pw3").blockingFirst());
        assertEquals("ann@example.com", CloudApi.login("ann@example.com", "pw3", "token").blockingFirst().userID);
    }

    @Test
    public void region() {
        List<Nation> nations = CloudApi.loadNations().blockingFirst();
        // The server's nation list is fixed at three entries, with us first.
        assertEquals(3, nations.size());
        assertEquals("us", nations.get(0).serverCode);
        // changeServer needs a signed-in user, hence the register and login first.
        CloudApi.registerUser("ann@example.com", "pw1", "us").blockingFirst();
        CloudApi.login("ann@example.com", "pw1", "token").blockingFirst();
        assertTrue(CloudApi.changeServer("de").blockingFirst());
    }

    @Test
    public void groups() {
        SOAddGroup add = new SOAddGroup();
        add.groupName = "Hall";
        add.macAddresses = Arrays.asList("AA", "BB");
        // The server assigns groupUniID, which the later calls use to address the group.
        SOGroupInfo hall = CloudApi.addUserGroup(add).blockingFirst();
        // Reusing the request object is harmless, because the first call has completed before its
        // fields change.
        add.groupName = "Desk";
        add.macAddresses = Collections.singletonList("CC");
        SOGroupInfo desk = CloudApi.addUserGroup(add).blockingFirst();
        SOGroupAddDelete change = new SOGroupAddDelete();
        change.groupUniID = hall.groupUniID;
        change.addMacAddresses = Collections.singletonList("DD");
        change.deleteMacAddresses = Collections.singletonList("AA");
        // Deletes are applied before adds: [AA, BB] loses AA, then DD is appended, giving [BB,
        // DD].
        assertEquals(Arrays.asList("BB", "DD"), CloudApi.updateGroupMembers(change).blockingFirst().macAddresses);

        List<SOGroupInfo> groups = CloudApi.getUserGroups().blockingFirst();
        // Groups come back in creation order.
        assertEquals(Arrays.asList("Hall", "Desk"), Arrays.asList(groups.get(0).groupName, groups.get(1).groupName));
        assertEquals(Arrays.asList("BB", "DD"), CloudApi.manipulateGroup(hall.groupUniID, true).blockingFirst().macAddresses);
        assertTrue(CloudApi.deleteUserGroup(hall.groupUniID).blockingFirst());
        // With Hall deleted, Desk is the only group left.
        assertEquals(desk.groupUniID, CloudApi.getUserGroups().blockingFirst().get(0).groupUniID);
    }

    private static SODataCommandItem command(String macAddress, String hexData) {
        SODataCommandItem command = new SODataCommandItem();
        command.macAddress = macAddress;
        command.hexData = hexData;
        return command;
    }

    @Test
    public void scenes() {
        // saveScene answers with the scene as stored.
        assertEquals("Evening", CloudApi.saveScene(new SceneItem("s1", "Evening", "m1", "png")).blockingFirst().sceneName);
        // The name argument replaces the SceneItem's own "Evening", and the server stores "Night".
        assertEquals("Night", CloudApi.saveSceneNamed(new SceneItem("s2", "Evening", "m2", "jpg"), "Night").blockingFirst().sceneName);
        SOSaveSceneDetailItem detail = new SOSaveSceneDetailItem();
        detail.sceneUniId = "s1";
        detail.dataCommandItems = Arrays.asList(command("AA", "01"), command("BB", "02"));
        // saveSceneItems attaches the commands to s1 and answers with s1 itself.
        assertEquals("Evening", CloudApi.saveSceneItems(detail).blockingFirst().sceneName);

        List<SOSceneItem> scenes = CloudApi.loadScenes().blockingFirst();
        // Scenes list in save order, and s2 keeps the jpg format it was saved with.
        assertEquals(Arrays.asList("Evening", "Night"), Arrays.asList(scenes.get(0).sceneName, scenes.get(1).sceneName));
        assertEquals("jpg", scenes.get(1).fileFormat);
        // The scene's MAC addresses come from its saved commands, in order.
        assertEquals(Arrays.asList("AA", "BB"), CloudApi.manipulateScene("s1").blockingFirst().macAddresses);
        // deleteScene answers with the deleted ID, leaving only s2.
        assertEquals("s1", CloudApi.deleteScene("s1").blockingFirst());
        assertEquals("s2", CloudApi.loadScenes().blockingFirst().get(0).sceneUniId);
    }

    @Test
    public void batchGroupScene() {
        // This scene is gone after the batch, because a batch replaces every group and scene on
        // the server.
        CloudApi.saveScene(new SceneItem("old", "Old", "m0", "png")).blockingFirst();
        SynchronizeGroupScene sync = new SynchronizeGroupScene();
        SOGroupInfo group = new SOGroupInfo();
        group.groupUniID = "g1";
        group.groupName = "Hall";
        group.macAddresses = Arrays.asList("AA", "BB");
        SOSceneItem scene = new SOSceneItem();
        scene.sceneUniId = "s1";
        scene.sceneName = "Evening";
        sync.groups = Collections.singletonList(group);
        sync.scenes = Collections.singletonList(scene);

        // The answer echoes what the server now holds after the batch.
        SynchronizeGroupScene held = CloudApi.batchGroupScene(sync).blockingFirst();
        assertEquals(Arrays.asList("AA", "BB"), held.groups.get(0).macAddresses);
        assertEquals("Evening", held.scenes.get(0).sceneName);
        assertEquals("Hall", CloudApi.getUserGroups().blockingFirst().get(0).groupName);
        // Only the batch's one scene remains; "old" was dropped.
        assertEquals(1, CloudApi.loadScenes().blockingFirst().size());
    }

    @Test
    public void sceneIcons() {
        // Downloaded icons are expected in the App cache directory, each named by its MD5.
        File cache = App.getInstance().getCacheLocation();
        List<InsideIcon> icons = CloudApi.loadSceneIcons().blockingFirst();
        // The server offers exactly two icons.
        assertEquals(2, icons.size());
        for (InsideIcon icon : icons) {
            // Each icon is 8 pixels wide, and downloading also writes it to the cache under its
            // MD5.
            assertEquals(8, SceneImageApi.downloadSceneIcon(icon.iconMd5).blockingFirst().getWidth());
            assertTrue(new File(cache, icon.iconMd5).length() > 0);
        }
        // An unknown MD5 must fail with 40007 on the client, although the server's own code for an
        // unknown icon is 20003.
        assertEquals(40007, failure(SceneImageApi.downloadSceneIcon("0000")).code);
    }

    @Test
    public void sceneImage() throws Exception {
        File cache = App.getInstance().getCacheLocation();
        // A 6 by 4 image with a pure green top-left pixel, so the round trip can check both size
        // and a pixel.
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x00ff00);
        File file = new File(cache, "upload.png");
        ImageIO.write(image, "png", file);
        // The scene must exist before an image is uploaded for it; the upload fills in the empty
        // md5 and format.
        CloudApi.saveScene(new SceneItem("s1", "Evening", "", "")).blockingFirst();

        // The upload stores the given md5 and format on the scene itself, which loadScenes then
        // shows.
        SOSceneItem scene = SceneImageApi.uploadSceneImage("s1", file, "abc", "png").blockingFirst();
        assertEquals(Arrays.asList("abc", "png"), Arrays.asList(scene.fileMd5, scene.fileFormat));
        assertEquals("abc", CloudApi.loadScenes().blockingFirst().get(0).fileMd5);
        // The second argument names the cache file, as the check on "evening" below shows.
        Bitmap bitmap = SceneImageApi.downloadSceneImage("s1", "evening").blockingFirst();
        assertEquals(Arrays.asList(6, 4), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
        // PNG keeps the pixel exact, so it equals Color.GREEN.
        assertEquals(Color.GREEN, bitmap.getPixel(0, 0));
        assertTrue(new File(cache, "evening").length() > 0);
        // As with icons, a scene the server doesn't know fails with 40007.
        assertEquals(40007, failure(SceneImageApi.downloadSceneImage("s9", "night")).code);
    }

    private static SOModuleItem module(String macAddress, String deviceName) {
        SOModuleItem module = new SOModuleItem();
        module.macAddress = macAddress;
        module.deviceName = deviceName;
        return module;
    }

    @Test
    public void devices() throws Exception {
        // A null securityID binds through the plain endpoint and a set one through the AES
        // endpoint, as the recorded paths below show.
        assertTrue(CloudApi.bindModule(module("AA", "Lamp"), null, "bind").blockingFirst());
        assertTrue(CloudApi.bindModule(module("BB", "Plug"), "sec-1", "bind").blockingFirst());
        // poll gives null after 5 seconds if nothing was recorded, which fails the comparison
        // instead of hanging.
        assertEquals("bindToMeWithModel: AA", server.kept.poll(5, TimeUnit.SECONDS));
        assertEquals("bindToMeWithModelAES: BB", server.kept.poll(5, TimeUnit.SECONDS));

        SODeviceNameInfo name = new SODeviceNameInfo();
        name.macAddress = "AA";
        name.deviceName = "Desk lamp";
        // The new name replaces the one given at binding.
        assertTrue(CloudApi.postDeviceName(name).blockingFirst());
        List<SOModuleItem> devices = CloudApi.getBoundDevices().blockingFirst();
        // Devices list in bind order, with AA renamed.
        assertEquals(Arrays.asList("Desk lamp", "Plug"), Arrays.asList(devices.get(0).deviceName, devices.get(1).deviceName));
        assertTrue(CloudApi.removeDevice("BB").blockingFirst());
        // Removing BB leaves only AA.
        assertEquals(1, CloudApi.getBoundDevices().blockingFirst().size());
    }

    @Test
    public void sharing() {
        // Both shares are for device AA, so one device gets two users.
        for (String user : Arrays.asList("ann@example.com", "bob@example.com")) {
            SoShareDeviceDetail share = new SoShareDeviceDetail();
            share.macAddress = "AA";
            share.userID = user;
            assertTrue(CloudApi.shareDevice(share).blockingFirst());
        }
        List<SOUserAccount> users = CloudApi.getBoundUsers("AA").blockingFirst();
        assertEquals(Arrays.asList("ann@example.com", "bob@example.com"), Arrays.asList(users.get(0).userID, users.get(1).userID));
        // A shared user is removed by the bindedUniID the server assigned, not by user ID.
        assertTrue(CloudApi.removeBindedUserItem("AA", users.get(0).bindedUniID).blockingFirst());
        assertEquals("bob@example.com", CloudApi.getBoundUsers("AA").blockingFirst().get(0).userID);
    }

    /**
     * The timeout keeps the busy-wait and the blocking calls below from hanging the run.
     */
    @Test(timeout = 30000)
    public void commands() throws Exception {
        CloudApi.bindModule(module("AA", "Lamp"), null, "bind").blockingFirst();
        CloudApi.bindModule(module("BB", "Plug"), null, "bind").blockingFirst();
        // Drops the bind records, so only command records are polled below.
        server.kept.clear();
        // The blocking form returns an ApiResult instead of an Observable, and the server's true
        // arrives as the string "true".
        ApiResult<String> sent = CloudApi.sendCommandBatchBlocking(Arrays.asList(command("AA", "01"), command("BB", "02")));
        assertEquals("true", sent.getData());
        assertEquals("sendCommandBatch: AA 01", server.kept.poll(5, TimeUnit.SECONDS));
        assertEquals("sendCommandBatch: BB 02", server.kept.poll(5, TimeUnit.SECONDS));

        // The server checks every MAC before recording any command, so the one unbound MAC ZZ
        // fails the whole batch and leaves kept empty.
        ApiResult<String> unbound = CloudApi.sendCommandBatchBlocking(Arrays.asList(command("AA", "01"), command("ZZ", "02")));
        assertNull(unbound.getData());
        assertEquals(30001, unbound.getErrorCode());
        assertEquals("unknown: ZZ", unbound.getErrorMsg());
        assertTrue(server.kept.isEmpty());
        // An empty list gives neither data nor an error message.
        ApiResult<String> empty = CloudApi.sendCommandBatchBlocking(Collections.emptyList());
        assertNull(empty.getData());
        assertNull(empty.getErrorMsg());

        // An answer that comes before the caller waits, here on a synchronous scheduler, ends the call.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        assertEquals("true", CloudApi.sendCommandBatchBlocking(Arrays.asList(command("AA", "01"))).getData());
        // Another call's answer does not end a call still waiting for its own.
        TestScheduler held = new TestScheduler();
        // The TestScheduler holds the first call's request until triggerActions, so that call
        // waits with no answer.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        // FutureTask runs the first call on its own thread and lets this thread collect the result
        // later with get().
        FutureTask<ApiResult<String>> first = new FutureTask<>(() -> CloudApi.sendCommandBatchBlocking(Arrays.asList(command("AA", "01"))));
        Thread thread = new Thread(first);
        thread.start();
        // Waits until the first call is parked waiting for its answer before the second call
        // starts.
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        // Restores the real io scheduler, so the second call is answered at once.
        RxJavaPlugins.reset();
        // This failing answer must neither wake nor finish the first call.
        assertEquals(30001, CloudApi.sendCommandBatchBlocking(Arrays.asList(command("ZZ", "02"))).getErrorCode());
        // Releases the first call's request; only now can it complete with its own answer.
        held.triggerActions();
        assertEquals("true", first.get().getData());

        // The server echoes the command's hex data, so the bytes 0x0a, 0xff and 0x10 must arrive
        // as the lowercase hex "0aff10".
        assertEquals("0aff10", CloudApi.sendRequestCommand("AA", new byte[]{0x0a, (byte) 0xff, 0x10}, 1).blockingFirst());
        assertTrue(CloudApi.closeRemoteController("AA").blockingFirst());
    }

    @Test
    public void updates() {
        ModuleDetailInfo module = new ModuleDetailInfo();
        module.macAddress = "AA";
        // One below the server's newest firmware, so an update is reported.
        module.firmwareVer = CloudServer.NEWEST_FIRMWARE - 1;
        SOUpdateInfo older = CloudApi.checkNewVersion(module).blockingFirst();
        assertTrue(older.hasNew);
        assertEquals(CloudServer.NEWEST_FIRMWARE, older.firmwareVer);
        // Keeps the check code for the older version to compare with the newer one.
        String checkCode = CloudApi.genCheckCode(module).blockingFirst().checkCode;
        module.firmwareVer = CloudServer.NEWEST_FIRMWARE;
        assertFalse(CloudApi.checkNewVersion(module).blockingFirst().hasNew);
        // The check code depends on the request, so a different firmware version gives a different
        // code.
        assertNotEquals(checkCode, CloudApi.genCheckCode(module).blockingFirst().checkCode);

        SoAppUpdateDetail app = new SoAppUpdateDetail();
        app.appSys = "Android";
        // One below the newest app version, so an update is reported.
        app.appVer = CloudServer.NEWEST_APP - 1;
        assertTrue(CloudApi.checkAppVersion(app).blockingFirst().hasNew);
        app.appVer = CloudServer.NEWEST_APP;
        // At the newest version no update is offered, but the newest number still comes back.
        SoAppUpdateInfo newest = CloudApi.checkAppVersion(app).blockingFirst();
        assertFalse(newest.hasNew);
        assertEquals(CloudServer.NEWEST_APP, newest.appVer);
    }

    @Test
    public void reports() throws Exception {
        // No result is awaited here; the poll waits up to 5 seconds for the server's record of the
        // call.
        CloudApi.upgradeSuccess("u1");
        assertEquals("upgradeSuccess: u1", server.kept.poll(5, TimeUnit.SECONDS));
        CloudApi.resetSocketSuccess("u2");
        // The recorded path is spelled resetedSocketSuccess, unlike the method name.
        assertEquals("resetedSocketSuccess: u2", server.kept.poll(5, TimeUnit.SECONDS));
        CloudApi.reportError("u3", "socket lost");
        assertEquals("reportError: u3 socket lost", server.kept.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void alexa() {
        assertTrue(CloudApi.linkToAlexa("android", "c-1").blockingFirst());
        // An empty code is refused with 40001.
        assertEquals(40001, failure(CloudApi.linkToAlexa("android", "")).code);
        AlexaRequest request = new AlexaRequest();
        request.os = "android";
        // The server builds the URL from the request's Host header, so only the os query at its
        // end is checked.
        assertTrue(CloudApi.bindToAlexa(request).blockingFirst().url.endsWith("?os=android"));
    }
}
