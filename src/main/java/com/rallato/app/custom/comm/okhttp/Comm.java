/*
 * Sends asynchronous POSTs to a named endpoint. It builds the URL, turns the parameters into
 * strings and hands the body to Request.send, which reports back through the given Handler.
 */
package com.rallato.app.custom.comm.okhttp;

import android.os.Handler;

import com.rallato.app.conf.option.HostPath;
import com.rallato.app.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面(sendRequest)指定接口的异步POST
 */
public class Comm {
    private static Comm instance;

    private Comm() {
    }

    public static synchronized Comm getInstance() {
        if (instance == null) {
            instance = new Comm();
        }
        return instance;
    }

    /**
     * @param method 接口名，相对于HostPath.getYopHost()，或完整的http(s)地址
     * @param params 表单参数，对象/数组值以JSON串提交
     * @param filePaths 上传文件(字段名->文件路径)，可为null
     */
    public void sendHttpPost(String method, HashMap<String, Object> params, Map<String, String> filePaths, Handler handler) {
        // A full http or https address is used as given. Otherwise the host is prefixed, with a
        // slash added only when missing, so "user/x" and "/user/x" both become host + "/user/x".
        String url = method.startsWith("http://") || method.startsWith("https://") ? method
                : HostPath.getYopHost() + (method.startsWith("/") ? "" : "/") + method;
        Map<String, String> form = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Map and Iterable values are sent as JSON text; null values are left out of the
                // form.
                if (value instanceof Map || value instanceof Iterable) {
                    form.put(entry.getKey(), Utils.writeValueAsString(value));
                } else if (value != null) {
                    form.put(entry.getKey(), value.toString());
                }
            }
        }
        // Without files a urlencoded form is sent; any file switches the body to multipart.
        Request.getInstance().send(url, filePaths == null || filePaths.isEmpty()
                ? HttpPost.formBody(form) : HttpPost.multipartBody(form, filePaths), handler);
    }
}
