/*
 * Builds OkHttp bodies: a UTF-8 JSON body from a string, and a multipart part named "file" that
 * carries a file as octet-stream.
 */
package com.welrerio.wifi.WebService.NewHttp;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestBodies {

    public static RequestBody jsonBody(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /** The form part "file", named md5.format. */
    public static MultipartBody.Part filePart(File file, String md5, String format) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // With md5 "abc" and format "png", the uploaded filename is "abc.png".
        return MultipartBody.Part.createFormData("file", md5 + "." + format, body);
    }
}
