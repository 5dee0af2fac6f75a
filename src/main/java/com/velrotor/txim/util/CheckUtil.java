/*
 * Runs licence checks for the host app against a remote service and reports the result to a
 * listener. Each check builds a GET URL from a base address, which a system property can override,
 * plus the app's package name. It fetches and parses the JSON body on a new thread, then posts the
 * parsed object, or null on failure, to a Handler. That Handler updates the shared static fields
 * enable and msg and then calls the listener. Both checks write the same statics, so a later
 * result overwrites an earlier one.
 */
package com.velrotor.txim.util;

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

public class CheckUtil {
    private static CheckUtil instance = null;
    /**
     * Starts false and changes only when a response carries a usable state. A failed request
     * leaves the previous value in place.
     */
    public static boolean enable = false;
    /**
     * Only checkVelrotor assigns this, so check reports whatever value was last stored, initially
     * empty.
     */
    public static String msg = "";

    private CheckUtil() {
    }

    public static CheckUtil getInstance() {
        // The outer test skips locking once the instance exists. The inner test stops two threads
        // that both passed the outer test from each creating an instance.
        if (instance == null) {
            synchronized (CheckUtil.class) {
                if (instance == null) {
                    instance = new CheckUtil();
                }
            }
        }
        return instance;
    }

    public void check(final android.content.Context context, final OnResultListener listener) {
        checkYam(context,listener,"txim_android_qz");
    }

    // Asks the plugin server whether this package is enabled and reports the result on the handler's thread.
    private void checkYam(final Context context,final OnResultListener listener,final String key){
        // For check the query ends with &key=txim_android_qz.
        final String req_url = System.getProperty("velrotor.licence.yam", "http://203.0.113.10:8888") + "/tb/plugin/get-or-insert?name=" + context.getPackageName() + "&key="+key;
        // The no-argument Handler binds to the calling thread's Looper, so check must run on a
        // thread that has one (otherwise construction throws), and the listener runs on that same
        // thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                JSONObject result = (JSONObject) message.obj;
                if (result != null) {
                    // Only a response with code 0 and a data.state entry changes enable. Any other
                    // shape, or a null result from a failed request, keeps the earlier value but
                    // still notifies the listener.
                    if (result.containsKey("code")
                            && result.getIntValue("code") == 0) {
                        //success
                        if (result.containsKey("data")) {
                            JSONObject data = result.getJSONObject("data");
                            if (data != null) {
                                if (data.containsKey("state"))
                                    enable = data.getBooleanValue("state");
                            }
                        }
                    }
                }
                if (listener != null)
                    listener.onResult(enable, msg);
            }
        };
        // The request runs on its own thread because Android rejects network I/O on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                JSONObject message = null;
                try {
                    URL url = new URL(req_url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Connecting and each read are separately limited to 10 seconds, so an
                    // unreachable server ends in a caught exception rather than a hang.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the body is joined into one string before
                    // parsing, which JSON tolerates.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // Any failure in connecting, reading or parsing is caught here and leaves
                    // message null.
                    message = JSON.parseObject(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Sent from finally so the handler, and therefore the listener, runs even
                    // after a failure, in that case with a null obj.
                    Message ms = Message.obtain();
                    ms.obj = message;
                    handler.sendMessage(ms);
                }
            }
        }).start();
    }

    public void checkVelrotor(final android.content.Context context, final OnResultListener listener, final String plugInStoreId) {
        final String req_url = System.getProperty("velrotor.licence.velrotor", "https://license.example") + "/api/Reg/CheckReg?platForm=1&nameSpace=" + context.getPackageName() + "&plugInStoreId=" + plugInStoreId;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                JSONObject result = (JSONObject) message.obj;
                if (result != null) {
                    // Type 200 sets enable to true and any other Type sets it to false, while a
                    // missing Type leaves it unchanged.
                    if (result.containsKey("Type")) {
                        enable = result.getIntValue("Type") == 200;
                    }
                    // Replaces msg even when Content is absent, in which case msg becomes null.
                    msg = result.getString("Content");
                }
                if (listener != null)
                    listener.onResult(enable, msg);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection connection = null;
                BufferedReader reader = null;
                JSONObject message = null;
                try {

                    URL url = new URL(req_url);
                    // If the base URL from the system property is plain HTTP, this cast throws.
                    // The exception is caught, so the listener receives the unchanged enable
                    // value.
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    message = JSON.parseObject(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    Message ms = Message.obtain();
                    ms.obj = message;
                    handler.sendMessage(ms);
                }
            }
        }).start();
    }


    /**
     * Receives the shared static enable and msg values as they stand after the handler has
     * processed the response.
     */
    public interface OnResultListener {
        void onResult(boolean enable, String message);
    }
}
