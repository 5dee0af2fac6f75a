/*
 * Wraps results for uni-app JS callbacks: each helper builds a JSONObject holding a numeric code
 * or a string type plus optional data, then fires the callback once or keeps it alive for repeated
 * events. A null callback makes every helper do nothing.
 */
package com.velrotor.tpns.util;

import com.alibaba.fastjson.JSONObject;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

public class CallbackUtil {

    /**
     * weex 回调数据提却方法(仅可执行一次)
     *
     * @param code     错误码
     * @param data     返回值对象
     * @param callback 回调回来
     */
    public static void onCallback(int code, Object data, UniJSCallback callback) {
        if (callback != null) {
            JSONObject params = new JSONObject();
            params.put("code", code);

            // A null data is left out entirely, so the JS side sees no data key rather than a null
            // one.
            if (data != null) {
                params.put("data", data);
            }

            callback.invoke(params);
        }
    }

    public static void onCallback(String type, Object data, UniJSCallback callback) {
        if (callback != null) {
            JSONObject params = new JSONObject();
            params.put("type", type);

            if (data != null) {
                params.put("data", data);
            }

            callback.invoke(params);
        }
    }

    public static void onKeepAliveCallback(String type, Object data, UniJSCallback callback) {
        if (callback != null) {
            JSONObject params = new JSONObject();
            params.put("type", type);

            if (data != null) {
                params.put("data", data);
            }

            // invokeAndKeepAlive leaves the JS callback registered, so the same callback can
            // receive later events.
            callback.invokeAndKeepAlive(params);
        }
    }

    public static void onKeepAliveCallbacks(String type, Object data, List<UniJSCallback> callbacks) {
        // A null or empty list does nothing, and null entries are skipped by the single-callback
        // helper.
        if (callbacks != null && callbacks.size() > 0) {
            for (UniJSCallback callback : callbacks) {
                onKeepAliveCallback(type, data, callback);
            }
        }
    }

}
