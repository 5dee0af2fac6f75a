// Stand-in for the Tencent push SDK (not served): the push settings, kept in the app's own preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("tpns.stand-in", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong("accessId", accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        put(context, "accessKey", accessKey);
    }

    public static void setMiPushAppId(Context context, String appId) {
        put(context, "mi.appId", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        put(context, "mi.appKey", appKey);
    }

    public static void setOppoPushAppId(Context context, String appId) {
        put(context, "oppo.appId", appId);
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        put(context, "oppo.appKey", appKey);
    }

    public static void setMzPushAppId(Context context, String appId) {
        put(context, "meizu.appId", appId);
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        put(context, "meizu.appKey", appKey);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("otherPush", enable).apply();
    }

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).apply();
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
        prefs(context).edit().putBoolean("pullUpOtherApp", enable).apply();
    }

    /** The token of the last registration, or null while the device is not registered. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    /** The vendor channel's token, given at registration when other push is on and a vendor is configured. */
    public static String getOtherPushToken(Context context) {
        return prefs(context).getString("otherPushToken", null);
    }

    public static void setBadgeNum(Context context, int num) {
        prefs(context).edit().putInt("badge", Math.max(0, num)).apply();
    }

    public static void resetBadgeNum(Context context) {
        setBadgeNum(context, 0);
    }

    /** Changes the badge by num, which may be negative. */
    public static void changeHuaweiBadgeNum(Context context, int num) {
        setBadgeNum(context, prefs(context).getInt("badge", 0) + num);
    }
}
