/*
 * Turns the handler Message from a request into the parsed {succeed, msg, code, data} map, or
 * returns null after showing a toast. getResponse checks the Message, parses its obj text into a
 * HashMap and stores succeed back as a real Boolean. A session timeout makes the application log
 * in again. getContext picks the Context for toasts from the caller and falls back to the
 * application.
 */
package com.rallato.app.custom.comm.okhttp;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.rallato.app.MyApplication;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.utils.Utils;

import java.util.HashMap;

/**
 * 解析Request/Comm的返回：{succeed, msg, code, data}
 */
public class Response {
    /** Message.what：请求成功(obj为返回串) */
    public static final int SUCCEED = 1;
    /** Message.what：请求失败(obj为错误信息) */
    public static final int FAILURE = -1;
    /** 会话超时 */
    public static final int CODE_SESSION_TIMEOUT = 65533;

    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static Response instance;

    private Response() {
    }

    public static synchronized Response getInstance() {
        if (instance == null) {
            instance = new Response();
        }
        return instance;
    }

    /** succeed为true时返回结果，否则提示msg并返回null */
    public HashMap<String, Object> getResponse(Message msg, Object caller) {
        return getResponse(msg, caller, false);
    }

    /**
     * @param caller Activity、Fragment或Handler(用于提示)
     * @param raw    true时succeed为false也返回结果(由调用方提示)
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getResponse(Message msg, Object caller, boolean raw) {
        Context context = getContext(caller);
        // A missing Message, a non-SUCCEED what or a null obj all count as a network failure, and
        // the logged obj is the error text.
        if (msg == null || msg.what != SUCCEED || msg.obj == null) {
            LogUtils.showI("请求失败：" + (msg == null ? null : msg.obj));
            showToast(context, "网络连接错误！");
            return null;
        }
        HashMap<String, Object> map = Utils.readValue(msg.obj.toString(), HashMap.class);
        if (map == null) {
            showToast(context, "数据解析错误！");
            return null;
        }
        // Comparing as text accepts both a Boolean true and the string "true". Anything else,
        // including a missing key, becomes false.
        boolean succeed = "true".equals(String.valueOf(map.get("succeed")));
        map.put("succeed", succeed);
        // Timeout wins over raw: even raw callers get null here. The code is compared as text, so
        // a string or an integer 65533 both match.
        if (!succeed && String.valueOf(CODE_SESSION_TIMEOUT).equals(String.valueOf(map.get("code")))) {
            showToast(context, "会话超时，请重新登录");
            MyApplication.getInstance().onReLogin();
            return null;
        }
        // With raw set, a failed reply is returned with succeed already false, and no toast is
        // shown.
        if (succeed || raw) {
            return map;
        }
        Object text = map.get("msg");
        // An absent or empty msg falls back to a generic busy message.
        showToast(context, text == null || "".equals(text) ? "服务器繁忙，请稍后再试！" : text.toString());
        return null;
    }

    private Context getContext(Object caller) {
        Context context = null;
        if (caller instanceof Activity) {
            context = (Activity) caller;
        } else if (caller instanceof android.support.v4.app.Fragment) {
            context = ((android.support.v4.app.Fragment) caller).getActivity();
        } else if (caller instanceof android.app.Fragment) {
            context = ((android.app.Fragment) caller).getActivity();
        }
        // A detached Fragment gives a null activity. A Handler or any other caller also ends up
        // with the application context.
        return context != null ? context : MyApplication.getInstance();
    }

    private void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
