package com.welrerio.wifi.api;

import android.os.Build;
import android.text.TextUtils;

import lib.codec.hex.HexUtils;

import com.google.gson.JsonObject;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.WebService.Models.AlexaRequest;
import com.welrerio.wifi.WebService.Models.AlexaUrlResponse;
import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.Models.InsideIcon;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.Nation;
import com.welrerio.wifi.WebService.Models.RegisterResponse;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SOBindModuleItem;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import com.welrerio.wifi.WebService.Models.SOGroupAddDelete;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOOTACheckCode;
import com.welrerio.wifi.WebService.Models.SOSaveSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.Models.SOUpdateInfo;
import com.welrerio.wifi.WebService.Models.SOUserAccount;
import com.welrerio.wifi.WebService.Models.SoAppUpdateDetail;
import com.welrerio.wifi.WebService.Models.SoAppUpdateInfo;
import com.welrerio.wifi.WebService.Models.SoShareDeviceDetail;
import com.welrerio.wifi.WebService.Models.SynchronizeGroupScene;
import com.welrerio.wifi.WebService.Models.WidgetResponse;
import com.welrerio.wifi.WebService.NewHttp.ApiBase;
import com.welrerio.wifi.WebService.NewHttp.CloudHttpClient;
import com.welrerio.wifi.WebService.NewHttp.JsonSerializer;
import com.welrerio.wifi.WebService.NewHttp.RequestBodies;
import com.welrerio.wifi.WebService.NewHttp.ResultObserver;

import io.reactivex.functions.Consumer;
import io.reactivex.n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Static wrappers around the cloud endpoints. Request bodies are JSON, built by hand with
 * JsonObject or serialized from a model through JsonSerializer. Every response goes through a
 * ResultObserver.
 */
public class CloudApi extends ApiBase {
    /**
     * A single monitor shared by every awaitResponse caller and by wakeWaiter. notifyAll wakes
     * every waiting thread; each goes on only once its own response is in answered.
     */
    private static final Object lock = new Object();
    private static final Set<BaseResponse<?>> answered = new HashSet<>();

    private static CloudService cloudService() {
        return CloudHttpClient.getInstance().create(CloudService.class);
    }

    /**
     * The four account endpoints and bindToMeWithModel carry the "https:true" header.
     * bindToMeWithModelAES and all the others do not.
     */
    public interface CloudService {

        // Account service.
        @Headers("https:true")
        @POST("registerUser/MagicHue")
        n<BaseResponse<RegisterResponse>> registerUser(
                @Body RequestBody body
        );

        @Headers("https:true")
        @POST("login/MagicHue")
        n<BaseResponse<LoginResponse>> login(
                @Body RequestBody body
        );

        @Headers("https:true")
        @POST("forgetPassword/MagicHue")
        n<BaseResponse<Boolean>> forgetPassword(
                @Body RequestBody body
        );

        @Headers("https:true")
        @POST("updatePassword/MagicHue")
        n<BaseResponse<Boolean>> updatePassword(
                @Body RequestBody body
        );


        // Group service.
        @POST("addUserGroup/MagicHue")
        n<BaseResponse<SOGroupInfo>> addUserGroup(@Body RequestBody body);

        @POST("updateGroupAndDevices/MagicHue")
        n<BaseResponse<SOGroupInfo>> updateGroupAndDevices(@Body RequestBody body);

        @GET("getUserGroupList/MagicHue")
        n<BaseResponse<List<SOGroupInfo>>> getUserGroupList();

        @GET("deleteUserGroup/MagicHue")
        n<BaseResponse<Boolean>> deleteUserGroup(@Query("groupUniID") String uniId);

        @POST("manipulationScene/MagicHue")
        n<BaseResponse<WidgetResponse>> manipulateScene(@Body RequestBody body);

        @POST("manipulationGroup/MagicHue")
        n<BaseResponse<WidgetResponse>> manipulateGroup(@Body RequestBody body);


        // Scene service.
        @POST("loadScene/MagicHue")
        n<BaseResponse<List<SOSceneItem>>> loadScene();

        @POST("saveScene/MagicHue")
        n<BaseResponse<SOSceneItem>> saveScene(@Body RequestBody body);

        @GET("deleteScene/MagicHue")
        n<BaseResponse<String>> deleteScene(@Query("sceneUniId") String sceneUniId);

        @POST("saveSceneItems/MagicHue")
        n<BaseResponse<SOSceneItem>> saveSceneItems(@Body RequestBody body);

        @POST("batchGroupScene/MagicHue")
        n<BaseResponse<SynchronizeGroupScene>> batchGroupScene(@Body RequestBody body);


        //alexa
        @POST("linkToAlexa/MagicHue")
        n<BaseResponse<Boolean>> linkToAlexa(@Body RequestBody body);

        @POST("bindToAlexa/MagicHue")
        n<BaseResponse<AlexaUrlResponse>> bindToAlexa(@Body RequestBody body);


        // send command
        @POST("sendCommandBatch/MagicHue")
        n<BaseResponse<Boolean>> sendCommandBatch(@Body RequestBody body);

        @POST("sendRequestCommand/MagicHue")
        n<BaseResponse<String>> sendRequestCommand(@Body RequestBody body);


        @GET("closeRemoteController/MagicHue")
        n<BaseResponse<Boolean>> closeRemoteController(@Query("macAddress") String macAdress);


        // share service.
        @POST("shareDevice/MagicHue")
        n<BaseResponse<Boolean>> shareDevice(@Body RequestBody body);

        @GET("getBindedUserListByMacAddress/MagicHue")
        n<BaseResponse<List<SOUserAccount>>> getBindedUserListByMacAddress(@Query("macAddress") String macAdress);

        @GET("removeBindedUserItem/MagicHue")
        n<BaseResponse<Boolean>> removeBindedUserItem(@Query("macAddress") String macAddress, @Query("bindedUniID") String bindUniId);


        @POST("postUpdateDeviceName/MagicHue")
        n<BaseResponse<Boolean>> postUpdateDeviceName(@Body RequestBody content);


        @GET("loadSceneIcon/MagicHue")
        n<BaseResponse<List<InsideIcon>>> loadSceneIcon();


        @GET("loadNation/MagicHue")
        n<BaseResponse<List<Nation>>> loadNation();

        @GET("resetedSocketSuccess/MagicHue")
        n<BaseResponse<Boolean>> resetSocketSuccess(@Query("uniID") String uniId);

        @GET("upgradeSuccess/MagicHue")
        n<BaseResponse<Boolean>> upgradeSuccess(@Query("uniID") String uniId);

        @GET("removeDevice/MagicHue")
        n<BaseResponse<Boolean>> removeDevice(@Query("macAddress") String macAddress);

        @GET("getMyBindDevicesAndState/MagicHue")
        n<BaseResponse<List<SOModuleItem>>> getMyBindDevicesAndState();

        @Headers("https:true")
        @POST("bindToMeWithModel/MagicHue")
        n<BaseResponse<Boolean>> bindToMeWithModel(@Body RequestBody body);

        @POST("bindToMeWithModelAES/MagicHue")
        n<BaseResponse<Boolean>> bindToMeWithModelAES(@Body RequestBody createJsonRequestBody);

        @POST("genCheckCode/MagicHue")
        n<BaseResponse<SOOTACheckCode>> genCheckCode(@Body RequestBody body);

        @POST("checkNewVer/MagicHue")
        n<BaseResponse<SOUpdateInfo>> checkNewVersion(@Body RequestBody body);


        //App版本检查接口
        @POST("versionComparison/MagicHue")
        n<BaseResponse<SoAppUpdateInfo>> checkAppVersion(@Body RequestBody body);

        @POST("reportError/MagicHue")
        n<BaseResponse<Boolean>> reportError(@Body RequestBody errorInfo);

        @POST("change/server")
        n<BaseResponse<Boolean>> changeServer(@Body RequestBody body);
    }

    /**
     * The password is sent exactly as passed in; no encoding happens here. The email goes under
     * "userID", and serverCode is sent alongside it.
     */
    public static n<RegisterResponse> registerUser(String email, String encodePassword, String serverCode) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userID", email);
        jsonObject.addProperty("password", encodePassword);
        jsonObject.addProperty("serverCode", serverCode);
        return wrap(cloudService().registerUser(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());
    }

    /**
     * The token is sent as "clientID". The username goes under "userID", the same key registerUser
     * uses for the email.
     */
    public static n<LoginResponse> login(String username, String encodedPassword, String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userID", username);
        jsonObject.addProperty("password", encodedPassword);
        jsonObject.addProperty("clientID", token);
        return wrap(cloudService().login(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());
    }

    /**
     * Blocks the calling thread until the batch request reports back. An empty list returns at
     * once with neither data nor error, and no request is sent. On success the data is the string
     * "true". On a server failure the response code and message become the error. If the wait is
     * interrupted, the result is returned unchanged.
     */
    public static ApiResult<String> sendCommandBatchBlocking(List<SODataCommandItem> list) {
        ApiResult<String> result = new ApiResult<>();
        if (list.size() <= 0) {
            return result;
        }
        try {
            BaseResponse<Boolean> booleanBaseResponse = awaitResponse(sendCommandBatch(list));
            if (booleanBaseResponse.isSuccess()) {
                result.setData("true");
            } else {
                result.setError(booleanBaseResponse.code, booleanBaseResponse.msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Body shape: {"dataCommandItems":[...]}, with the list serialized in the order given.
     */
    public static n<Boolean> sendCommandBatch(List<SODataCommandItem> list) {
        Map<String, List<SODataCommandItem>> map = new HashMap<>();
        map.put("dataCommandItems", list);
        return wrap(cloudService().sendCommandBatch(RequestBodies.jsonBody(JsonSerializer.getInstance().toJson(map)))).a(new ResultObserver<>());
    }

    // Releases a thread blocked in awaitResponse.
    static void wakeWaiter(BaseResponse<?> response) {
        notifyWaiter(response);
    }

    // Blocks the calling thread until the request has produced a response.
    private static <T> BaseResponse<T> awaitResponse(n<T> observable) throws InterruptedException {

        // These defaults mean "no answer yet": code 400 and a generic message. They remain unless
        // the success callback overwrites them, or the error handler does, since it holds the same
        // object.
        final BaseResponse<T> response = new BaseResponse<>();
        response.data = null;
        response.code = 400;
        response.msg = "未知错误";

        // The fields are written before notifyWaiter. The waiter reads them only after it
        // reacquires lock, so these writes are visible to it.
        observable.a(o -> {
            response.data = o;
            response.code = 0;
            response.msg = "";
            notifyWaiter(response);
        }, new ResponseErrorHandler(response));


        // wait releases lock while the thread is parked, which lets notifyWaiter take it. An answer
        // that came before the wait is already in answered.
        synchronized (lock) {
            while (!answered.remove(response)) {
                lock.wait();
            }
        }
        return response;
    }

    public static n<List<SOModuleItem>> getBoundDevices() {
        return wrap(cloudService().getMyBindDevicesAndState().a(new ResultObserver<>()));
    }

    /**
     * appVer carries the Android API level as text, e.g. "30" on API 30, not the app's own
     * version. On a JSONException the stack trace is printed and null is returned instead of a
     * stream, so callers must handle null.
     */
    public static n<SOOTACheckCode> genCheckCode(ModuleDetailInfo info) {
        String modelJson = JsonSerializer.getInstance().toJson(info);
        try {
            // The model is reparsed into a JSONObject so the two extra fields join its top level.
            JSONObject object = new JSONObject(modelJson);
            object.put("appSys", "Android");
            object.put("appVer", "" + Build.VERSION.SDK_INT);
            return wrap(cloudService().genCheckCode(RequestBodies.jsonBody(object.toString()))).a(new ResultObserver<>());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static n<Boolean> closeRemoteController(String macAddress) {
        return wrap(cloudService().closeRemoteController(macAddress)).a(new ResultObserver<>());
    }

    public static n<Boolean> removeBindedUserItem(String macAddress, String bindedUniId) {
        return wrap(cloudService().removeBindedUserItem(macAddress, bindedUniId)).a(new ResultObserver<>());
    }

    public static n<SOUpdateInfo> checkNewVersion(ModuleDetailInfo info) {
        String content = JsonSerializer.getInstance().toJson(info);
        return wrap(cloudService().checkNewVersion(RequestBodies.jsonBody(content))).a(new ResultObserver<>());
    }

    public static n<SOGroupInfo> addUserGroup(SOAddGroup addGroup) {
        String json = JsonSerializer.getInstance().toJson(addGroup);
        return wrap(cloudService().addUserGroup(RequestBodies.jsonBody(json))).a(new ResultObserver<>());
    }

    /**
     * A single name change is sent as a one-element list: {"devices":[{...}]}.
     */
    public static n<Boolean> postDeviceName(SODeviceNameInfo nameInfo) {
        List<SODeviceNameInfo> list = new ArrayList<>();
        list.add(nameInfo);
        Map<String, List<SODeviceNameInfo>> map = new HashMap<>();
        map.put("devices", list);
        String json = JsonSerializer.getInstance().toJson(map);
        return wrap(cloudService().postUpdateDeviceName(RequestBodies.jsonBody(json))).a(new ResultObserver<>());
    }

    public static n<SOGroupInfo> updateGroupMembers(SOGroupAddDelete data) {
        String json = JsonSerializer.getInstance().toJson(data);
        return wrap(cloudService().updateGroupAndDevices(RequestBodies.jsonBody(json))).a(new ResultObserver<>());
    }

    /**
     * Only the id, name, md5 and format are sent; no other field of the item goes into the body.
     */
    public static n<SOSceneItem> saveScene(SceneItem sceneItem) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sceneUniId", sceneItem.getSceneUniId());
        jsonObject.addProperty("sceneName", sceneItem.getSceneName());
        jsonObject.addProperty("fileMd5", sceneItem.getFileMd5());
        jsonObject.addProperty("fileFormat", sceneItem.getFileFormat());
        return wrap(cloudService().saveScene(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());
    }

    /**
     * Same body as saveScene, except the name comes from the argument. The item's own name is not
     * sent.
     */
    public static n<SOSceneItem> saveSceneNamed(SceneItem item, String name) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sceneUniId", item.getSceneUniId());
        jsonObject.addProperty("sceneName", name);
        jsonObject.addProperty("fileMd5", item.getFileMd5());
        jsonObject.addProperty("fileFormat", item.getFileFormat());
        return wrap(cloudService().saveScene(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());
    }

    public static n<SOSceneItem> saveSceneItems(SOSaveSceneDetailItem detail) {
        String json = JsonSerializer.getInstance().toJson(detail);
        return wrap(cloudService().saveSceneItems(RequestBodies.jsonBody(json))).a(new ResultObserver<>());
    }

    /**
     * A non-empty securityID is set on the payload and selects the AES endpoint. With null or
     * empty, securityID stays unset and bindToMeWithModel is used. The module's deviceName is sent
     * as moduleFriendlyName.
     */
    public static n<Boolean> bindModule(SOModuleItem item, String securityID, String opType) {

        boolean securityBind = false;

        SOBindModuleItem bindModule = new SOBindModuleItem();
        bindModule.moduleFriendlyName = item.deviceName;
        bindModule.module = item;
        bindModule.opType = opType;
        if (!TextUtils.isEmpty(securityID)) {
            bindModule.securityID = securityID;
            securityBind = true;
        }

        RequestBody postContent = RequestBodies.jsonBody(JsonSerializer.getInstance().toJson(bindModule));
        n<BaseResponse<Boolean>> bindObservable = securityBind ? cloudService().bindToMeWithModelAES(postContent)
                : cloudService().bindToMeWithModel(postContent);
        return wrap(bindObservable).a(new ResultObserver<>());
    }


    public static n<SoAppUpdateInfo> checkAppVersion(SoAppUpdateDetail updateDetail) {
        String json = JsonSerializer.getInstance().toJson(updateDetail);
        return wrap(cloudService().checkAppVersion(RequestBodies.jsonBody(json)).a(new ResultObserver<>()));
    }


    public static n<Boolean> shareDevice(SoShareDeviceDetail shareDeviceDetail) {
        String json = JsonSerializer.getInstance().toJson(shareDeviceDetail);
        return wrap(cloudService().shareDevice(RequestBodies.jsonBody(json)).a(new ResultObserver<>()));
    }


    public static n<SynchronizeGroupScene> batchGroupScene(SynchronizeGroupScene groupScene) {
        String json = JsonSerializer.getInstance().toJson(groupScene);
        return wrap(cloudService().batchGroupScene(RequestBodies.jsonBody(json))).a(new ResultObserver<>());
    }

    /**
     * The body holds only the server code: {"serverCode":...}.
     */
    public static n<Boolean> changeServer(String serverCode){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serverCode", serverCode);
        return wrap(cloudService().changeServer(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());
    }

    public static n<Boolean> linkToAlexa(String os, String code){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("os", os);
        jsonObject.addProperty("code", code);
        return wrap(cloudService().linkToAlexa(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());

    }

    /**
     * The id goes under "sceneUniID" with a capital D, unlike the "sceneUniId" keys used by
     * saveScene.
     */
    public static n<WidgetResponse> manipulateScene(String sceneUniId){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sceneUniID", sceneUniId);
        return wrap(cloudService().manipulateScene(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());
    }

    /**
     * The sceneUniId argument is sent as "groupUniID", and status as the boolean "manipulation".
     */
    public static n<WidgetResponse> manipulateGroup(String sceneUniId, boolean status){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupUniID", sceneUniId);
        jsonObject.addProperty("manipulation", status);
        return wrap(cloudService().manipulateGroup(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());
    }

    public static n<AlexaUrlResponse> bindToAlexa(AlexaRequest request){
        return wrap(cloudService().bindToAlexa(RequestBodies.jsonBody(JsonSerializer.getInstance().toJson(request))).a(new ResultObserver<>()));
    }

    /**
     * The bytes travel as a hex string of two characters per byte, so 3 bytes give 6 characters.
     * repeatCount is sent under "responseCount".
     */
    public static n<String> sendRequestCommand(String macAddress, byte[] bytes, int repeatCount){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("macAddress", macAddress);
        jsonObject.addProperty("hexData", HexUtils.toHexString(bytes));
        jsonObject.addProperty("responseCount", repeatCount);
        return wrap(cloudService().sendRequestCommand(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());
    }

    public static n<Boolean> removeDevice(String macAddress){
        return wrap(cloudService().removeDevice(macAddress)).a(new ResultObserver<>());
    }

    /**
     * Called by the success callback in awaitResponse and by wakeWaiter. notifyAll must be called
     * while holding lock, otherwise it throws IllegalMonitorStateException.
     */
    private static void notifyWaiter(BaseResponse<?> response) {
        synchronized (lock) {
            answered.add(response);
            lock.notifyAll();
        }
    }

    public static n<List<SOSceneItem>> loadScenes() {
        return wrap(cloudService().loadScene()).a(new ResultObserver<>());
    }

    public static n<String> deleteScene(String sceneUniId) {
        return wrap(cloudService().deleteScene(sceneUniId)).a(new ResultObserver<>());
    }


    public static n<List<InsideIcon>> loadSceneIcons() {
        return wrap(cloudService().loadSceneIcon().a(new ResultObserver<>()));
    }


    /**
     * Fire-and-forget: a successful result is dropped and any failure is only printed.
     */
    public static void reportError(String uniID, String errorMsg) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uniID", uniID);
        jsonObject.addProperty("errorMessage", errorMsg);
        wrap(cloudService().reportError(RequestBodies.jsonBody(jsonObject.toString())))
                .a(new ResultObserver<>())
                .a(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // Ignore result.
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Fire-and-forget like reportError: the result is ignored and errors are only printed.
     */
    public static void upgradeSuccess(String uniID) {
        wrap(cloudService().upgradeSuccess(uniID)).a(new ResultObserver<>())
                .a(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // Ignore result.
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }


    public static void resetSocketSuccess(String uniID) {
        wrap(cloudService().resetSocketSuccess(uniID)).a(new ResultObserver<>()).i();
    }


    public static n<List<SOUserAccount>> getBoundUsers(String adress) {
        return wrap(cloudService().getBindedUserListByMacAddress(adress)
                .a(new ResultObserver<>()));
    }


    public static n<List<Nation>> loadNations() {
        return wrap(cloudService().loadNation()).a(new ResultObserver<>());
    }


    public static n<Boolean> updatePassword(String oldPassword, String newPassword) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("oldPassword", oldPassword);
        jsonObject.addProperty("newPassword", newPassword);
        return wrap(cloudService().updatePassword(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());
    }


    public static n<Boolean> forgetPassword(String userId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userID", userId);
        return wrap(cloudService().forgetPassword(RequestBodies.jsonBody(jsonObject.toString()))).a(new ResultObserver<>());
    }

    public static n<List<SOGroupInfo>> getUserGroups() {
        return wrap(cloudService().getUserGroupList()).a(new ResultObserver<>());
    }

    public static n<Boolean> deleteUserGroup(String groupUniID){
        return wrap(cloudService().deleteUserGroup(groupUniID)).a(new ResultObserver<>());
    }

}
