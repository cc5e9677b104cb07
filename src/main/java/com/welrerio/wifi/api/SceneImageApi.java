/*
 * Uploads and downloads scene pictures and icons through a separate Retrofit client built by
 * SceneHttpClient. A download returns the raw body, which is checked for an octet-stream type and
 * decoded with BitmapFactory. The Bitmap is stored in ImageCache under a key before it is emitted.
 * An upload sends the file as a multipart part with its metadata as query parameters, and
 * ResultObserver unwraps the BaseResponse envelope.
 */
package com.welrerio.wifi.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Common.ImageCache;
import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.NewHttp.ApiBase;
import com.welrerio.wifi.WebService.NewHttp.RequestBodies;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.WebService.NewHttp.ResultObserver;
import com.welrerio.wifi.WebService.NewHttp.SceneHttpClient;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public class SceneImageApi extends ApiBase {

    /**
     * Builds the service from SceneHttpClient, not CloudHttpClient, on every call.
     */
    private static SceneImageService sceneService() {
        return SceneHttpClient.getInstance().create(SceneImageService.class);
    }

    public interface SceneImageService {
        @Multipart
        @POST("uploadSceneImg/MagicHue")
        Observable<BaseResponse<SOSceneItem>> uploadSceneImage(
                @Query("sceneUniId") String sceneUniId,
                @Query("fileMd5") String fileMd5,
                @Query("fileFormat") String fileFormat,
                @Part MultipartBody.Part file
        );

        /**
         * The downloads are typed as a raw ResponseBody, so the bytes are decoded here instead of
         * being parsed as a JSON envelope.
         */
        @GET("downloadSceneImg/MagicHue")
        Observable<ResponseBody> downloadSceneImage(
                @Query("sceneUniId") String sceneUniId
        );

        @GET("downloadSceneIcon/MagicHue")
        Observable<ResponseBody> downloadSceneIcon(@Query("iconMd5") String md5);

    }

    /**
     * Only a non-empty body whose content type contains "octet-stream" is decoded. A missing
     * content type, any other type, an empty body or bytes that fail to decode end in
     * RequestErrorException 40007.
     */
    public static Observable<Bitmap> downloadSceneIcon(String iconMd5) {

        return wrap(sceneService().downloadSceneIcon(iconMd5)).map((ResponseBody response) -> {

            MediaType mediaType = response.contentType();
            // subtype() is the part after the slash, so application/octet-stream matches while
            // image/png does not.
            if (mediaType != null && mediaType.subtype().contains("octet-stream")) {
                byte[] bytes = response.bytes();
                if (bytes.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        // Icons are cached under their md5, the same value used to request them.
                        ImageCache.getInstance().put(iconMd5, bitmap, App.getInstance().getCacheLocation());
                        return bitmap;
                    }
                }
            }
            throw new RequestErrorException(40007, "下载图片失败");

        });
    }

    /**
     * md5 and fileFormat are used twice: as query parameters and as arguments to
     * RequestBodies.filePart, which builds the multipart part for the file.
     */
    public static Observable<SOSceneItem> uploadSceneImage(String sceneUniId, File file, String md5, String fileFormat) {
        MultipartBody.Part filePart = RequestBodies.filePart(file, md5, fileFormat);
        return wrap(sceneService().uploadSceneImage(sceneUniId, md5, fileFormat, filePart))
                .map(new ResultObserver<>());

    }


    public static Observable<Bitmap> downloadSceneImage(String sceneUniId, String key) {
        return wrap(sceneService().downloadSceneImage(sceneUniId)).map((ResponseBody response) -> {
            MediaType mediaType = response.contentType();
            if (mediaType != null && mediaType.subtype().contains("octet-stream")) {
                byte[] bytes = response.bytes();
                if (bytes.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        // Unlike downloadSceneIcon, the cache key is the caller's key argument,
                        // not the scene id used for the request.
                        ImageCache.getInstance().put(key, bitmap, App.getInstance().getCacheLocation());
                        return bitmap;
                    }
                }
            }
            // Uses the same code and message as downloadSceneIcon, so one error check covers both
            // downloads.
            throw new RequestErrorException(40007, "下载图片失败");
        });
    }

}
