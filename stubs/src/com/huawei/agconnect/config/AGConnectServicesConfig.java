// Stand-in for Huawei AGConnect (not served): keeps the app's services config, read from the JSON it is given.
package com.huawei.agconnect.config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {
    private static AGConnectServicesConfig instance;
    private final JSONObject values = new JSONObject();

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            instance = new AGConnectServicesConfig();
        }
        return instance;
    }

    /** Values of the given JSON replace those kept so far; the stream is closed. */
    public void overlayWith(InputStream input) {
        try (InputStream in = input) {
            values.putAll(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

}
