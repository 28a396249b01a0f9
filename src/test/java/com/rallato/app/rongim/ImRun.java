package com.rallato.app.rongim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallato.app.AppRun;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.view.TabIndicator;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;

/** Test helpers for the IM jobs. */
public final class ImRun {
    private ImRun() {
    }

    /** As in a new process: no IM sessions, no singletons with an old context (IM servers keep their data). */
    public static void freshIm() {
        RongIMClient.getInstance().logout();
        cn.jpush.im.android.api.JMessageClient.logout();
        ((List<?>) get("cn.jpush.im.android.api.model.Store", "receivers", null)).clear();
        get("com.rallato.app.rongim.YopRongIM", "mInstance", true);
        get("com.rallato.app.rongim.YopRongIMService", "mInstance", true);
        get("com.rallato.app.custom.utils.NotificationUtils", "mInstance", true);
    }

    /** Restarts the stand-in server with another push channel (1 RongIM, 2 JMessage, 0 none). */
    public static void pushChannel(int channel) {
        try {
            File f = File.createTempFile("data", ".json");
            f.deleteOnExit();
            Files.write(f.toPath(), new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8")
                    .replaceFirst("\"pushChannel\": *\\d", "\"pushChannel\": " + channel).getBytes("UTF-8"));
            System.setProperty("stub.server.data", f.getAbsolutePath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppRun.startServer();
    }

    /** Back to the seed data. */
    public static void seedData() {
        System.clearProperty("stub.server.data");
    }

    /** Logs in; the system starts the IM service when the main screen asks. */
    public static MainActivityV2 login(String user, String password) {
        freshIm();
        AppRun.start();
        AppRun.tapLogin(AppRun.runUntilScreen(AppRun.LOGIN), user, password, true);
        AppRun.runUntil(() -> YopRongIMService.getInstance() != null
                || AppRun.current() instanceof MainActivityV2 && YopRuntimeUtils.pushChannel() != 1, AppRun.TIMEOUT_MS);
        return (MainActivityV2) AppRun.runUntilScreen(AppRun.MAIN);
    }

    /** Logs in as 张伟 (u1) on RongIM and waits for the connection. */
    public static MainActivityV2 loginConnected() {
        MainActivityV2 main = login("13800000001", "123456");
        Assert.assertTrue("connected", AppRun.runUntil(() -> "u1".equals(RongIMClient.getInstance().getCurrentUserId())
                && RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, AppRun.TIMEOUT_MS));
        return main;
    }

    /** Selects a main tab (Robolectric's TabHost keeps the indicators out of the TabWidget). */
    public static void tab(MainActivityV2 main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        AppRun.idle(300);
    }

    /** Lets red-dot polls in flight finish. */
    public static void settle() {
        AppRun.runUntil(() -> false, 1500);
    }

    /** The number on the Messages tab. */
    public static long msgTabBadge(MainActivityV2 main) {
        return ((TabIndicator) get(MainActivityV2.class.getName(), "mMsgTabIndicator", main)).getBadgeNum();
    }

    static List<Notification> posted() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** The texts of the posted notifications. */
    public static List<String> notifications() {
        List<String> out = new ArrayList<>();
        for (Notification n : posted()) {
            out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return out;
    }

    public static void tapNotification() throws Exception {
        posted().get(0).contentIntent.send();
    }

    /** Texts shown under v. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }


    public static <T extends View> T find(View v, Class<T> type) {
        T t = type.isInstance(v) ? type.cast(v) : null;
        for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            t = find(((ViewGroup) v).getChildAt(i), type);
        }
        return t;
    }

    /** A field of obj (static for null or TRUE; TRUE also clears it). */
    private static Object get(String cls, String field, Object obj) {
        try {
            Field f = Class.forName(cls).getDeclaredField(field);
            f.setAccessible(true);
            Object v = f.get(obj instanceof Boolean ? null : obj);
            if (Boolean.TRUE.equals(obj)) {
                f.set(null, null);
            }
            return v;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(cls + "." + field, e);
        }
    }
}
