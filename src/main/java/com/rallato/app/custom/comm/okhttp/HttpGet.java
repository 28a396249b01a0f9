/*
 * Performs blocking GET requests on the client shared with HttpPost, so the same timeouts apply.
 */
package com.rallato.app.custom.comm.okhttp;

import java.io.IOException;

/**
 * 同步GET请求
 */
public class HttpGet {
    private static HttpGet instance;

    private HttpGet() {
    }

    public static synchronized HttpGet getInstance() {
        if (instance == null) {
            instance = new HttpGet();
        }
        return instance;
    }

    public String getResponseString(String url) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).get().build();
        try (okhttp3.Response response = HttpPost.getInstance().getClient().newCall(request).execute()) {
            // A non-2xx status throws IOException with the code and URL; try-with-resources closes
            // the response either way.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body() == null ? null : response.body().string();
        }
    }
}
