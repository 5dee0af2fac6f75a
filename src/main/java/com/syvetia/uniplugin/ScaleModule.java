/*
 * Weex module that exposes test calls returning {"code":"success"} and a call that opens
 * BluetoothScanActivity for a result. Its JSON options go to that page as a string extra. When the
 * page returns, a "respond" extra is relayed to JS as the global event "TestEvent" under the key
 * "msg". Only a gotoNativePage call leads to such a result, so onActivityResult has nothing of its
 * own to relay before one.
 */
package com.syvetia.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class ScaleModule extends WXModule {

    /**
     * The launch and the returning result are both matched against this value, so reassigning it
     * while the page is open sends that result to super instead.
     */
    public static int REQUEST_CODE = 1000;
    String TAG = "ScaleModule";

    @JSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, JSCallback callback) {
        Log.e(TAG, "testAsyncFunc--" + options);

        // With no callback the call does nothing beyond the log line.
        if (null != callback) {
            JSONObject data = new JSONObject();
            data.put("code", "success");
            callback.invoke(data);
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result with another request code, no data or no "respond" extra falls through to the
        // default handling.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            Log.e("TestModule", "原生页面返回----" + data.getStringExtra("respond"));

            // The same "respond" string is read twice, once for the log and once for the event
            // payload.
            Map<String, Object> params = new HashMap<>();
                    params.put("msg", data.getStringExtra("respond"));
            mWXSDKInstance.fireGlobalEventCallback("TestEvent", params);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @JSMethod(uiThread = true)
    public void gotoNativePage(JSONObject options) {
        Log.e(TAG, "gotoNativePage--" + options);
        // startActivityForResult needs an Activity, so from any other context the page is silently
        // not opened.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), BluetoothScanActivity.class);
            intent.putExtra("options", options.toString());
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent,REQUEST_CODE);
        }

    }

}
