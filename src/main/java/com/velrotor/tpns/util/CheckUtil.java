/*
 * Asks a remote licence service whether the host app, identified by its package name, may use this
 * module, and reports the answer to a listener. Each check sends one GET on a new thread, reads
 * the body as JSON and hands the parsed object, or null on any failure, to a Handler made on the
 * calling thread. That handler updates the static enable and msg fields and then calls the
 * listener. Because the fields are static, a failed check leaves the previous result in place.
 */
package com.velrotor.tpns.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 验证用户是否有权限使用本模块
 */
public class CheckUtil {

    /**
     * Result of the latest check, shared by all callers; enable starts false, so the module stays
     * off until a check succeeds.
     */
    public static String msg = "";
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

    public void check(Context context, OnResultListener listener) {
        // Runs the checkVelrotor path with a fixed plugin store id.
        checkVelrotor(context, listener, "YOUR_PLUGIN_STORE_ID");
    }

    private void checkYam(Context context, OnResultListener listener, String key) {
        // The base URL comes from a system property with a built-in fallback; the package name and
        // key are appended as query parameters.
        final String req_url = System.getProperty("velrotor.licence.yam", "http://203.0.113.10:8888") + "/tb/plugin/get-or-insert?name=" + context.getPackageName() + "&key=" + key;
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread, and the listener runs there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject result = (JSONObject) msg.obj;
                // Only a reply with code 0 and a data object carrying state changes enable; any
                // other reply keeps the previous value, and msg is never changed on this path.
                if (result != null && result.containsKey("code") && result.getIntValue("code") == 0) {
                    if (result.containsKey("data")) {
                        JSONObject data = result.getJSONObject("data");
                        if (data != null && data.containsKey("state")) {
                            enable = data.getBooleanValue("state");
                        }
                    }
                }

                if (listener != null) {
                    listener.onResult(enable, CheckUtil.msg);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                BufferedReader reader = null;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(req_url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Ten-second timeouts limit how long the worker can block before the failure
                    // path sends null.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream inputStream = conn.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));//网络连接获取数据
                    StringBuilder stringBuilder = new StringBuilder();
                    String oneLine;//单行数据
                    while ((oneLine = reader.readLine()) != null) {
                        stringBuilder.append(oneLine);
                    }
                    result = JSON.parseObject(stringBuilder.toString());
                } catch (Exception e) {
                    // Any failure, including a body that is not a JSON object, leaves result null;
                    // the message is still sent, so a non-null listener still hears back.
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();//关闭打开的流
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();//断开网络连接

                    }
                }
                Message message = Message.obtain();
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();
    }

    public void checkVelrotor(Context context, OnResultListener listener, String plugInStoreId) {
        // The query is built from a configurable base URL, with platForm fixed at 1 and the
        // package name as nameSpace.
        final String req_url = System.getProperty("velrotor.licence.velrotor", "https://plugin.vendor.example") + "/api/Reg/CheckReg?platForm=1&nameSpace=" + context.getPackageName() + "&plugInStoreId=" + plugInStoreId;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject result = (JSONObject) msg.obj;
                if (result != null) {
                    // Type 200 turns the module on and any other Type turns it off, so 500 gives
                    // false; a reply without Type leaves enable unchanged.
                    if (result.containsKey("Type")) {
                        enable = result.getIntValue("Type") == 200;
                    }

                    // msg takes Content from every parsed reply and becomes null if that key is
                    // missing.
                    CheckUtil.msg = result.getString("Content");
                }

                if (listener != null) {
                    listener.onResult(enable, CheckUtil.msg);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                BufferedReader reader = null;
                // The cast throws for a non-https base URL; it sits inside the try, so that case
                // ends as a null result.
                HttpsURLConnection conn = null;
                try {
                    URL url = new URL(req_url);
                    conn = (HttpsURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream inputStream = conn.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));//网络连接获取数据
                    StringBuilder stringBuilder = new StringBuilder();
                    String oneLine;//单行数据
                    while ((oneLine = reader.readLine()) != null) {
                        stringBuilder.append(oneLine);
                    }
                    result = JSON.parseObject(stringBuilder.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();//关闭打开的流
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();//断开网络连接

                    }
                }
                Message message = Message.obtain();
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Gets the resulting enable flag and the stored message once per check.
     */
    public interface OnResultListener {
        void onResult(boolean enable, String msg);
    }

}
