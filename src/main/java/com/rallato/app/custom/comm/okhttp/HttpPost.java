/*
 * Holds the single OkHttp client used here and runs blocking POSTs with empty, JSON, form or
 * multipart bodies. Comm and Request also reuse formBody and multipartBody for their asynchronous
 * calls. Each getResponseString overload builds a body and passes it to execute, which blocks the
 * calling thread until the response is read.
 */
package com.rallato.app.custom.comm.okhttp;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * 同步POST请求(JSON、表单、文件上传)
 */
public class HttpPost {
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static HttpPost instance;

    /**
     * HttpGet and Request use this client too, so these timeouts (15 s connect, 30 s read, 60 s
     * write) govern the calls shown here.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private HttpPost() {
    }

    public static synchronized HttpPost getInstance() {
        if (instance == null) {
            instance = new HttpPost();
        }
        return instance;
    }

    OkHttpClient getClient() {
        return client;
    }

    /** 无参数POST */
    public String getResponseString(String url) throws Exception {
        return execute(url, RequestBody.create(null, new byte[0]));
    }

    /** JSON串POST */
    public String getResponseString(String url, String json) throws Exception {
        // A null JSON string becomes an empty body rather than failing.
        return execute(url, RequestBody.create(JSON, json == null ? "" : json));
    }

    /** 表单POST */
    public String getResponseString(String url, Map<String, String> params) throws Exception {
        return execute(url, formBody(params));
    }

    /** 表单+文件(文件路径)的multipart POST */
    public String getResponseString(String url, Map<String, String> params, Map<String, String> filePaths) throws Exception {
        return execute(url, multipartBody(params, filePaths));
    }

    static RequestBody formBody(Map<String, ?> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Entries with a null key or value are skipped, so callers can put optional fields
                // unconditionally.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return builder.build();
    }

    static RequestBody multipartBody(Map<String, ?> params, Map<String, String> filePaths) {
        // With nothing to send, an empty body without a content type is returned, because a
        // multipart body needs at least one part.
        if ((params == null || params.isEmpty()) && (filePaths == null || filePaths.isEmpty())) {
            return RequestBody.create(null, new byte[0]);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        if (filePaths != null) {
            for (Map.Entry<String, String> entry : filePaths.entrySet()) {
                File file = new File(entry.getValue());
                // The part's content type is guessed from the file name, so "a.png" gives
                // image/png, and falls back to application/octet-stream when unknown. The file
                // itself is read when the request is written, not here.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                builder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            }
        }
        return builder.build();
    }

    private String execute(String url, RequestBody body) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();
        try (okhttp3.Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Any non-2xx status becomes an IOException carrying the code and URL.
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body() == null ? null : response.body().string();
        }
    }
}
