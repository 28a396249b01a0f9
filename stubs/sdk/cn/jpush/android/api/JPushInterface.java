// Stand-in for JPush's JPushInterface: device registration id and alias, kept on the device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;
import java.util.regex.Pattern;

public class JPushInterface {
    private static final Pattern ALIAS = Pattern.compile("[\\w@!#$&*+=.|]{1,40}");
    private static boolean debug;
    private static String registrationId;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush_device", Context.MODE_PRIVATE);
        registrationId = sp.getString("rid", null);
        if (registrationId == null) {
            // Real JPush gets the registration id from its server after registering. This stub
            // makes one locally from a random UUID during init.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("rid", registrationId).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return registrationId == null ? "" : registrationId;
    }

    /** Code 0: alias saved; 6001: push not initialised; 6003: alias is empty, too long or has bad characters. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final int code = registrationId == null ? 6001 : (alias == null || !ALIAS.matcher(alias).matches()) ? 6003 : 0;
        if (code == 0) {
            context.getSharedPreferences("jpush_device", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        }
        if (debug) {
            Log.d("JPush", "setAlias " + alias + " -> " + code);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(code, alias, null));
    }
}
