/*
 * Hooks app startup: initializes TXIMPlugin with the Application, then sets CheckUtil.enable to
 * true and lets the check's result listener overwrite enable and msg with what the check reports.
 */
package com.velrotor.txim;

import android.app.Application;

import com.velrotor.txim.im.TXIMPlugin;
import com.velrotor.txim.util.CheckUtil;

import io.dcloud.weex.AppHookProxy;

public class VelrotorTXIMAppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        TXIMPlugin.initPlugin(application);
        CheckUtil.enable = true;
        CheckUtil.getInstance().check(application, new CheckUtil.OnResultListener() {
            @Override
            public void onResult(boolean success, String msg) {
                CheckUtil.enable = success;
                CheckUtil.msg = msg;
            }
        });
    }

}
