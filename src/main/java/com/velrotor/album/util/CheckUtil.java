/*
 * Licence check, run once per call. check builds a request URL from a system property and the
 * app's package name, then fetches it on a new thread. A Handler receives the parsed JSON, updates
 * the static enable and msg fields and calls the listener. Because these fields are static and
 * public, any later reader sees the last result.
 */
package com.velrotor.album.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 验证用户是否有权限使用本插件
 */
public class CheckUtil {

    public static String msg = "";
    /**
     * Stays false until a reply with Type 200 arrives; a failed request leaves it as it was.
     */
    public static boolean enable = false;

    private static CheckUtil instance;

    private CheckUtil() {
    }

    public static CheckUtil getInstance() {
        if (instance == null) {
            synchronized (CheckUtil.class) {
                if (instance == null) {
                    instance = new CheckUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the licence server whether this package may use the plug-in and reports on the caller's thread. The
     * server's address is the setting "velrotor.licence.velrotor".
     */
    public void check(Context context, OnResultListener listener) {
        final String req_url = System.getProperty("velrotor.licence.velrotor", "https://plugin.vendor.example")
                + "/api/Reg/CheckReg?platForm=1&nameSpace=" + context.getPackageName() + "&plugInStoreId=YOUR_PLUGIN_STORE_ID";
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                JSONObject result = (JSONObject) message.obj;
                if (result != null) {
                    if (result.containsKey("Type")) {
                        // A Type of 200 sets true and any other Type sets false; a reply without
                        // Type leaves enable unchanged.
                        enable = result.getIntValue("Type") == 200;
                    }
                    msg = result.getString("Content");
                }
                if (listener != null) {
                    listener.onResult(enable, msg);
                }
            }
        };

        // Network work can't run on the main thread, hence the separate thread; the handler brings
        // the result back.
        new Thread(() -> {
            JSONObject result = null;
            HttpsURLConnection conn = null;
            try {
                conn = (HttpsURLConnection) new URL(req_url).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream()) {
                    // A body that isn't valid JSON throws, is caught below and leaves result null.
                    result = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Sent even when result is null, so the listener is always called, in that case with
            // the previous enable and msg.
            handler.sendMessage(Message.obtain(handler, 0, result));
        }).start();
    }

    public interface OnResultListener {
        void onResult(boolean enable, String msg);
    }
}
