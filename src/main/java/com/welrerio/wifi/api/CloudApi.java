/*
 * Wraps the cloud server's account, device, group, scene, sharing, Alexa and version-check
 * endpoints in static methods that return RxJava Observables. Each method builds a JSON body,
 * either by hand with a JsonObject or by serializing a model with JsonSerializer. It then calls
 * the matching CloudService Retrofit method, passes the call through ApiBase.wrap and maps the
 * BaseResponse envelope to its payload with ResultObserver. sendCommandBatchBlocking is the one
 * synchronous path: awaitResponse subscribes, then parks on a static monitor until notifyWaiter
 * records that same response in a shared set. reportError, upgradeSuccess and resetSocketSuccess
 * subscribe themselves and drop the result.
 */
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

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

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
 * Every member is static, so callers use the class without creating an instance.
 */
public class CloudApi extends ApiBase {
    /**
     * A single monitor shared by every awaitResponse caller and by wakeWaiter. notifyAll wakes
     * every waiting thread; each goes on only once its own response is in answered.
     */
    private static final Object lock = new Object();
    /**
     * Holds responses whose result has arrived but whose waiting thread has not yet picked them
     * up; awaitResponse removes its own entry once it sees it.
     */
    private static final Set<BaseResponse<?>> answered = new HashSet<>();

    /**
     * Asks the shared CloudHttpClient for a CloudService implementation on every call, rather than
     * keeping one in a field.
     */
    private static CloudService cloudService() {
        return CloudHttpClient.getInstance().create(CloudService.class);
    }

    /**
     * Retrofit endpoint declarations; paths are relative to the client's base URL and each returns
     * the server's BaseResponse envelope, which the static methods below unwrap.
     */
    public interface CloudService {

        // Account service.
        @Headers("https:true")
        @POST("registerUser/MagicHue")
        Observable<BaseResponse<RegisterResponse>> registerUser(
                @Body RequestBody body
        );

        @Headers("https:true")
        @POST("login/MagicHue")
        Observable<BaseResponse<LoginResponse>> login(
                @Body RequestBody body
        );

        @Headers("https:true")
        @POST("forgetPassword/MagicHue")
        Observable<BaseResponse<Boolean>> forgetPassword(
                @Body RequestBody body
        );

        @Headers("https:true")
        @POST("updatePassword/MagicHue")
        Observable<BaseResponse<Boolean>> updatePassword(
                @Body RequestBody body
        );


        // Group service.
        @POST("addUserGroup/MagicHue")
        Observable<BaseResponse<SOGroupInfo>> addUserGroup(@Body RequestBody body);

        @POST("updateGroupAndDevices/MagicHue")
        Observable<BaseResponse<SOGroupInfo>> updateGroupAndDevices(@Body RequestBody body);

        @GET("getUserGroupList/MagicHue")
        Observable<BaseResponse<List<SOGroupInfo>>> getUserGroupList();

        @GET("deleteUserGroup/MagicHue")
        Observable<BaseResponse<Boolean>> deleteUserGroup(@Query("groupUniID") String uniId);

        @POST("manipulationScene/MagicHue")
        Observable<BaseResponse<WidgetResponse>> manipulateScene(@Body RequestBody body);

        @POST("manipulationGroup/MagicHue")
        Observable<BaseResponse<WidgetResponse>> manipulateGroup(@Body RequestBody body);


        // Scene service.
        @POST("loadScene/MagicHue")
        Observable<BaseResponse<List<SOSceneItem>>> loadScene();

        @POST("saveScene/MagicHue")
        Observable<BaseResponse<SOSceneItem>> saveScene(@Body RequestBody body);

        /**
         * The query key here is sceneUniId, while manipulateScene sends sceneUniID in its JSON
         * body; each endpoint's spelling has to be kept exactly as written.
         */
        @GET("deleteScene/MagicHue")
        Observable<BaseResponse<String>> deleteScene(@Query("sceneUniId") String sceneUniId);

        @POST("saveSceneItems/MagicHue")
        Observable<BaseResponse<SOSceneItem>> saveSceneItems(@Body RequestBody body);

        @POST("batchGroupScene/MagicHue")
        Observable<BaseResponse<SynchronizeGroupScene>> batchGroupScene(@Body RequestBody body);


        //alexa
        @POST("linkToAlexa/MagicHue")
        Observable<BaseResponse<Boolean>> linkToAlexa(@Body RequestBody body);

        @POST("bindToAlexa/MagicHue")
        Observable<BaseResponse<AlexaUrlResponse>> bindToAlexa(@Body RequestBody body);


        // send command
        @POST("sendCommandBatch/MagicHue")
        Observable<BaseResponse<Boolean>> sendCommandBatch(@Body RequestBody body);

        @POST("sendRequestCommand/MagicHue")
        Observable<BaseResponse<String>> sendRequestCommand(@Body RequestBody body);


        /**
         * The target device is named by the macAddress query parameter; no body is sent.
         */
        @GET("closeRemoteController/MagicHue")
        Observable<BaseResponse<Boolean>> closeRemoteController(@Query("macAddress") String macAddress);


        // share service.
        @POST("shareDevice/MagicHue")
        Observable<BaseResponse<Boolean>> shareDevice(@Body RequestBody body);

        @GET("getBindedUserListByMacAddress/MagicHue")
        Observable<BaseResponse<List<SOUserAccount>>> getBindedUserListByMacAddress(@Query("macAddress") String macAddress);

        @GET("removeBindedUserItem/MagicHue")
        Observable<BaseResponse<Boolean>> removeBindedUserItem(@Query("macAddress") String macAddress, @Query("bindedUniID") String bindUniId);


        @POST("postUpdateDeviceName/MagicHue")
        Observable<BaseResponse<Boolean>> postUpdateDeviceName(@Body RequestBody content);


        @GET("loadSceneIcon/MagicHue")
        Observable<BaseResponse<List<InsideIcon>>> loadSceneIcon();


        @GET("loadNation/MagicHue")
        Observable<BaseResponse<List<Nation>>> loadNation();

        @GET("resetedSocketSuccess/MagicHue")
        Observable<BaseResponse<Boolean>> resetSocketSuccess(@Query("uniID") String uniId);

        @GET("upgradeSuccess/MagicHue")
        Observable<BaseResponse<Boolean>> upgradeSuccess(@Query("uniID") String uniId);

        @GET("removeDevice/MagicHue")
        Observable<BaseResponse<Boolean>> removeDevice(@Query("macAddress") String macAddress);

        @GET("getMyBindDevicesAndState/MagicHue")
        Observable<BaseResponse<List<SOModuleItem>>> getMyBindDevicesAndState();

        @Headers("https:true")
        @POST("bindToMeWithModel/MagicHue")
        Observable<BaseResponse<Boolean>> bindToMeWithModel(@Body RequestBody body);

        /**
         * The AES variant has no https header; bindModule picks it whenever a non-empty security
         * ID is supplied.
         */
        @POST("bindToMeWithModelAES/MagicHue")
        Observable<BaseResponse<Boolean>> bindToMeWithModelAES(@Body RequestBody body);

        @POST("genCheckCode/MagicHue")
        Observable<BaseResponse<SOOTACheckCode>> genCheckCode(@Body RequestBody body);

        @POST("checkNewVer/MagicHue")
        Observable<BaseResponse<SOUpdateInfo>> checkNewVersion(@Body RequestBody body);


        //App版本检查接口
        @POST("versionComparison/MagicHue")
        Observable<BaseResponse<SoAppUpdateInfo>> checkAppVersion(@Body RequestBody body);

        @POST("reportError/MagicHue")
        Observable<BaseResponse<Boolean>> reportError(@Body RequestBody errorInfo);

        /**
         * Unlike every other path in this interface, this one has no MagicHue suffix.
         */
        @POST("change/server")
        Observable<BaseResponse<Boolean>> changeServer(@Body RequestBody body);
    }

    public static Observable<RegisterResponse> registerUser(String email, String encodedPassword, String serverCode) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userID", email);
        jsonObject.addProperty("password", encodedPassword);
        jsonObject.addProperty("serverCode", serverCode);
        // Mapping with ResultObserver after wrap turns Observable<BaseResponse<RegisterResponse>>
        // into Observable<RegisterResponse>, the pattern most methods below follow.
        return wrap(cloudService().registerUser(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());
    }

    public static Observable<LoginResponse> login(String username, String encodedPassword, String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userID", username);
        jsonObject.addProperty("password", encodedPassword);
        // The token argument goes out under the key clientID, and the password is sent as passed
        // in.
        jsonObject.addProperty("clientID", token);
        return wrap(cloudService().login(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());
    }

    /**
     * Synchronous counterpart of sendCommandBatch; the calling thread blocks inside awaitResponse
     * until a response has been recorded.
     */
    public static ApiResult<String> sendCommandBatchBlocking(List<SODataCommandItem> list) {
        ApiResult<String> result = new ApiResult<>();
        // An empty list makes no request and returns an ApiResult with neither data nor error set.
        if (list.size() <= 0) {
            return result;
        }
        try {
            // sendCommandBatch already unwraps the envelope to a Boolean; awaitResponse puts that
            // value into a fresh BaseResponse of its own.
            BaseResponse<Boolean> booleanBaseResponse = awaitResponse(sendCommandBatch(list));
            if (booleanBaseResponse.isSuccess()) {
                // The Boolean payload itself is not read; success alone sets data to the string
                // "true", so a false payload still gives "true".
                result.setData("true");
            } else {
                // Passes on whatever code and message the response holds now, for example the
                // initial 400 and fixed message if nothing overwrote them.
                result.setError(booleanBaseResponse.code, booleanBaseResponse.msg);
            }
        } catch (InterruptedException e) {
            // On interruption the stack trace is printed and the result goes back with nothing
            // set.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The list is sent as {"dataCommandItems": [...]}, with each item serialized by
     * JsonSerializer.
     */
    public static Observable<Boolean> sendCommandBatch(List<SODataCommandItem> list) {
        Map<String, List<SODataCommandItem>> map = new HashMap<>();
        map.put("dataCommandItems", list);
        return wrap(cloudService().sendCommandBatch(RequestBodies.jsonBody(JsonSerializer.getInstance().toJson(map)))).map(new ResultObserver<>());
    }

    // Releases a thread blocked in awaitResponse.
    static void wakeWaiter(BaseResponse<?> response) {
        // Records the response and wakes every waiter, the same steps the success callback in
        // awaitResponse takes.
        notifyWaiter(response);
    }

    // Blocks the calling thread until the request has produced a response.
    private static <T> BaseResponse<T> awaitResponse(Observable<T> observable) throws InterruptedException {

        // Failure values are filled in first, so a waiter released without the success callback
        // having run sees code 400, the fixed message and null data, unless the error handler
        // changed them.
        final BaseResponse<T> response = new BaseResponse<>();
        response.data = null;
        response.code = 400;
        response.msg = "未知错误";

        // The success callback overwrites all three fields before notifying, so the waiter reads a
        // complete result; failures go to ResponseErrorHandler, which gets the same response
        // object.
        observable.subscribe(o -> {
            response.data = o;
            response.code = 0;
            response.msg = "";
            notifyWaiter(response);
        }, new ResponseErrorHandler(response));


        // wait releases lock while the thread is parked, which lets notifyWaiter take it. An answer
        // that came before the wait is already in answered.
        synchronized (lock) {
            // A loop rather than one wait: notifyAll wakes every waiter and wait may return
            // spuriously, so each thread goes on only when its own response is found; remove also
            // clears that entry from the set.
            while (!answered.remove(response)) {
                lock.wait();
            }
        }
        return response;
    }

    public static Observable<List<SOModuleItem>> getBoundDevices() {
        // Here ResultObserver is applied inside wrap, before wrap runs, unlike the order used in
        // most methods of this class.
        return wrap(cloudService().getMyBindDevicesAndState().map(new ResultObserver<>()));
    }

    public static Observable<SOOTACheckCode> genCheckCode(ModuleDetailInfo info) {
        // The model is serialized with JsonSerializer and then re-parsed into an org.json object,
        // so two extra keys can be added without changing ModuleDetailInfo.
        String modelJson = JsonSerializer.getInstance().toJson(info);
        try {
            JSONObject object = new JSONObject(modelJson);
            object.put("appSys", "Android");
            // appVer is the device's SDK level as a string, for example "29" on API level 29, not
            // the app's own version.
            object.put("appVer", "" + Build.VERSION.SDK_INT);
            return wrap(cloudService().genCheckCode(RequestBodies.jsonBody(object.toString()))).map(new ResultObserver<>());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the serialized JSON cannot be parsed; callers then get null instead of
        // an Observable and have to check for it.
        return null;
    }

    public static Observable<Boolean> closeRemoteController(String macAddress) {
        return wrap(cloudService().closeRemoteController(macAddress)).map(new ResultObserver<>());
    }

    public static Observable<Boolean> removeBindedUserItem(String macAddress, String bindedUniId) {
        return wrap(cloudService().removeBindedUserItem(macAddress, bindedUniId)).map(new ResultObserver<>());
    }

    public static Observable<SOUpdateInfo> checkNewVersion(ModuleDetailInfo info) {
        // The model is sent exactly as serialized, without the appSys and appVer keys that
        // genCheckCode adds.
        String content = JsonSerializer.getInstance().toJson(info);
        return wrap(cloudService().checkNewVersion(RequestBodies.jsonBody(content))).map(new ResultObserver<>());
    }

    public static Observable<SOGroupInfo> addUserGroup(SOAddGroup addGroup) {
        String json = JsonSerializer.getInstance().toJson(addGroup);
        return wrap(cloudService().addUserGroup(RequestBodies.jsonBody(json))).map(new ResultObserver<>());
    }

    /**
     * Sends a one-element list under "devices", for example {"devices":[{...}]}; the body format
     * takes a list, but this method always puts exactly one entry in it.
     */
    public static Observable<Boolean> postDeviceName(SODeviceNameInfo nameInfo) {
        List<SODeviceNameInfo> list = new ArrayList<>();
        list.add(nameInfo);
        Map<String, List<SODeviceNameInfo>> map = new HashMap<>();
        map.put("devices", list);
        String json = JsonSerializer.getInstance().toJson(map);
        return wrap(cloudService().postUpdateDeviceName(RequestBodies.jsonBody(json))).map(new ResultObserver<>());
    }

    public static Observable<SOGroupInfo> updateGroupMembers(SOGroupAddDelete data) {
        String json = JsonSerializer.getInstance().toJson(data);
        return wrap(cloudService().updateGroupAndDevices(RequestBodies.jsonBody(json))).map(new ResultObserver<>());
    }

    public static Observable<SOSceneItem> saveScene(SceneItem sceneItem) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sceneUniId", sceneItem.getSceneUniId());
        jsonObject.addProperty("sceneName", sceneItem.getSceneName());
        jsonObject.addProperty("fileMd5", sceneItem.getFileMd5());
        jsonObject.addProperty("fileFormat", sceneItem.getFileFormat());
        return wrap(cloudService().saveScene(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());
    }

    /**
     * Builds the same body as saveScene, but the scene name comes from the name argument; the id,
     * md5 and format are still read from item.
     */
    public static Observable<SOSceneItem> saveSceneNamed(SceneItem item, String name) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sceneUniId", item.getSceneUniId());
        jsonObject.addProperty("sceneName", name);
        jsonObject.addProperty("fileMd5", item.getFileMd5());
        jsonObject.addProperty("fileFormat", item.getFileFormat());
        return wrap(cloudService().saveScene(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());
    }

    public static Observable<SOSceneItem> saveSceneItems(SOSaveSceneDetailItem detail) {
        String json = JsonSerializer.getInstance().toJson(detail);
        return wrap(cloudService().saveSceneItems(RequestBodies.jsonBody(json))).map(new ResultObserver<>());
    }

    /**
     * opType is passed through unchanged. With securityID "abc", the ID is set on the body and the
     * call goes to bindToMeWithModelAES; with null or "" it stays unset and bindToMeWithModel,
     * with its https header, is used.
     */
    public static Observable<Boolean> bindModule(SOModuleItem item, String securityID, String opType) {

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
        Observable<BaseResponse<Boolean>> bindObservable = securityBind ? cloudService().bindToMeWithModelAES(postContent)
                : cloudService().bindToMeWithModel(postContent);
        return wrap(bindObservable).map(new ResultObserver<>());
    }


    public static Observable<SoAppUpdateInfo> checkAppVersion(SoAppUpdateDetail updateDetail) {
        String json = JsonSerializer.getInstance().toJson(updateDetail);
        // As in getBoundDevices, the envelope is unwrapped before wrap rather than after.
        return wrap(cloudService().checkAppVersion(RequestBodies.jsonBody(json)).map(new ResultObserver<>()));
    }


    public static Observable<Boolean> shareDevice(SoShareDeviceDetail shareDeviceDetail) {
        String json = JsonSerializer.getInstance().toJson(shareDeviceDetail);
        return wrap(cloudService().shareDevice(RequestBodies.jsonBody(json)).map(new ResultObserver<>()));
    }


    public static Observable<SynchronizeGroupScene> batchGroupScene(SynchronizeGroupScene groupScene) {
        String json = JsonSerializer.getInstance().toJson(groupScene);
        return wrap(cloudService().batchGroupScene(RequestBodies.jsonBody(json))).map(new ResultObserver<>());
    }

    public static Observable<Boolean> changeServer(String serverCode){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serverCode", serverCode);
        return wrap(cloudService().changeServer(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());
    }

    public static Observable<Boolean> linkToAlexa(String os, String code){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("os", os);
        jsonObject.addProperty("code", code);
        // os and code are forwarded as given under keys of the same names.
        return wrap(cloudService().linkToAlexa(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());

    }

    public static Observable<WidgetResponse> manipulateScene(String sceneUniId){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sceneUniID", sceneUniId);
        return wrap(cloudService().manipulateScene(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());
    }

    /**
     * The groupUniId argument is sent as "groupUniID", and status as the boolean "manipulation".
     */
    public static Observable<WidgetResponse> manipulateGroup(String groupUniId, boolean status){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupUniID", groupUniId);
        jsonObject.addProperty("manipulation", status);
        return wrap(cloudService().manipulateGroup(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());
    }

    public static Observable<AlexaUrlResponse> bindToAlexa(AlexaRequest request){
        // The whole AlexaRequest is serialized as the body, and mapping again happens before wrap.
        return wrap(cloudService().bindToAlexa(RequestBodies.jsonBody(JsonSerializer.getInstance().toJson(request))).map(new ResultObserver<>()));
    }

    /**
     * HexUtils encodes the bytes, so a 3-byte command becomes a 6-character hexData string;
     * repeatCount is sent under the key responseCount.
     */
    public static Observable<String> sendRequestCommand(String macAddress, byte[] bytes, int repeatCount){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("macAddress", macAddress);
        jsonObject.addProperty("hexData", HexUtils.toHexString(bytes));
        jsonObject.addProperty("responseCount", repeatCount);
        return wrap(cloudService().sendRequestCommand(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());
    }

    public static Observable<Boolean> removeDevice(String macAddress){
        return wrap(cloudService().removeDevice(macAddress)).map(new ResultObserver<>());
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

    public static Observable<List<SOSceneItem>> loadScenes() {
        return wrap(cloudService().loadScene()).map(new ResultObserver<>());
    }

    public static Observable<String> deleteScene(String sceneUniId) {
        // Unlike the other delete calls, which yield a Boolean, the payload here is a String.
        return wrap(cloudService().deleteScene(sceneUniId)).map(new ResultObserver<>());
    }


    public static Observable<List<InsideIcon>> loadSceneIcons() {
        return wrap(cloudService().loadSceneIcon().map(new ResultObserver<>()));
    }


    /**
     * Returns nothing and subscribes itself; a successful result is dropped and a failure only
     * prints its stack trace.
     */
    public static void reportError(String uniID, String errorMsg) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uniID", uniID);
        jsonObject.addProperty("errorMessage", errorMsg);
        wrap(cloudService().reportError(RequestBodies.jsonBody(jsonObject.toString())))
                .map(new ResultObserver<>())
                .subscribe(new Consumer<Boolean>() {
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
     * Uses the same subscribe-and-drop pattern as reportError, sending uniID as a query parameter.
     */
    public static void upgradeSuccess(String uniID) {
        wrap(cloudService().upgradeSuccess(uniID)).map(new ResultObserver<>())
                .subscribe(new Consumer<Boolean>() {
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
        // Subscribes with no consumers at all, so the result is discarded; unlike reportError and
        // upgradeSuccess, no error consumer is supplied.
        wrap(cloudService().resetSocketSuccess(uniID)).map(new ResultObserver<>()).subscribe();
    }


    public static Observable<List<SOUserAccount>> getBoundUsers(String macAddress) {
        return wrap(cloudService().getBindedUserListByMacAddress(macAddress)
                .map(new ResultObserver<>()));
    }


    public static Observable<List<Nation>> loadNations() {
        return wrap(cloudService().loadNation()).map(new ResultObserver<>());
    }


    /**
     * Both passwords go into the body as passed; unlike the encodedPassword parameters of login
     * and registerUser, nothing in the names says whether they are encoded.
     */
    public static Observable<Boolean> updatePassword(String oldPassword, String newPassword) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("oldPassword", oldPassword);
        jsonObject.addProperty("newPassword", newPassword);
        return wrap(cloudService().updatePassword(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());
    }


    public static Observable<Boolean> forgetPassword(String userId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userID", userId);
        return wrap(cloudService().forgetPassword(RequestBodies.jsonBody(jsonObject.toString()))).map(new ResultObserver<>());
    }

    public static Observable<List<SOGroupInfo>> getUserGroups() {
        return wrap(cloudService().getUserGroupList()).map(new ResultObserver<>());
    }

    public static Observable<Boolean> deleteUserGroup(String groupUniID){
        return wrap(cloudService().deleteUserGroup(groupUniID)).map(new ResultObserver<>());
    }

}
