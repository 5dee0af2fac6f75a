/*
 * Wraps a result or an event into a JSONObject and invokes a JS callback, doing nothing when the
 * callback is null. The code and type variants use a one-shot invoke, while the keep-alive variant
 * lets the same callback fire again.
 */
package com.velrotor.txim.util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

public class CallbackUtil {

    /**
     * weex 回调数据提却方法(仅可执行一次)
     *
     * @param code     错误码
     * @param data     返回值对象
     * @param callback 回调回来
     */
    public static void onCallback(int code, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject params = new JSONObject();
            params.put("code", code);

            // Null data leaves the key out instead of sending a null value.
            if (data != null) {
                params.put("data", data);
            }

            callback.invoke(params);
        }
    }

    public static void onCallback(String type, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject params = new JSONObject();
            params.put("type", type);

            if (data != null) {
                params.put("data", data);
            }

            callback.invoke(params);
        }
    }

    /**
     * Used for listener events, which must reach the same callback many times.
     */
    public static void onKeepAliveCallback(String type, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject params = new JSONObject();
            params.put("type", type);

            if (data != null) {
                params.put("data", data);
            }

            callback.invokeAndKeepAlive(params);
        }
    }
}
