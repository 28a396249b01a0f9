package com.rallato.app.rongim;

import static org.junit.Assert.assertTrue;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;

/** Test helpers for the IM jobs: a new process for the IM clients, login, notifications, view texts. */
public final class ImRun {
    private ImRun() {
    }

    /**
     * What a new process starts without: the IM client sessions and the singletons that keep the last process's
     * context (the IM servers' data stays, as a server's would).
     */
    public static void freshIm() {
        RongIMClient.getInstance().logout();
        cn.jpush.im.android.api.JMessageClient.logout();
        set("com.rallato.app.rongim.YopRongIM", "mInstance", null);
        set("com.rallato.app.rongim.YopRongIMService", "mInstance", null);
        set("com.rallato.app.custom.utils.NotificationUtils", "mInstance", null);
        try {
            Field f = Class.forName("cn.jpush.im.android.api.model.Store").getDeclaredField("receivers");
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in server's seed with another push channel (1 RongIM, 2 JMessage, 0 none), used by the next start. */
    public static void pushChannel(int channel) {
        try {
            String seed = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8");
            File f = File.createTempFile("data", ".json");
            f.deleteOnExit();
            Files.write(f.toPath(), seed.replaceFirst("\"pushChannel\": *\\d", "\"pushChannel\": " + channel).getBytes("UTF-8"));
            System.setProperty("stub.server.data", f.getAbsolutePath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppRun.startServer();
    }

    /** Back to the seed data (after a test that changed the channel). */
    public static void seedData() {
        System.clearProperty("stub.server.data");
    }

    /** Logs in; the system starts the IM service (pushChannel 1) as soon as the main screen asks for it. */
    public static MainActivityV2 login(String user, String password) {
        freshIm();
        AppRun.start();
        AppRun.tapLogin(AppRun.runUntilScreen(AppRun.LOGIN), user, password, true);
        AppRun.runUntil(() -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent().getClassName().equals(YopRongIMService.class.getName())) {
                Robolectric.buildService(YopRongIMService.class, service).create().startCommand(0, 1);
                return true;
            }
            return AppRun.current() instanceof MainActivityV2 && YopRuntimeUtils.pushChannel() != 1;
        }, AppRun.TIMEOUT_MS);
        return (MainActivityV2) AppRun.runUntilScreen(AppRun.MAIN);
    }

    /** Logs in as 张伟 (u1) on RongIM and waits for the connection. */
    public static MainActivityV2 loginConnected() {
        MainActivityV2 main = login("13800000001", "123456");
        assertTrue("connected", AppRun.runUntil(() -> "u1".equals(RongIMClient.getInstance().getCurrentUserId())
                && RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, AppRun.TIMEOUT_MS));
        return main;
    }

    /** Selects a main tab (under Robolectric the TabHost keeps its indicators out of the TabWidget). */
    public static void tab(MainActivityV2 main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        AppRun.idle(300);
    }

    /** The number on the Messages tab. */
    public static long msgTabBadge(MainActivityV2 main) {
        try {
            Field f = MainActivityV2.class.getDeclaredField("mMsgTabIndicator");
            f.setAccessible(true);
            return ((TabIndicator) f.get(main)).getBadgeNum();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    public static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The texts of the visible TextViews under v. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first view of the type under v. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void set(String cls, String field, Object value) {
        try {
            Field f = Class.forName(cls).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(cls + "." + field, e);
        }
    }
}
