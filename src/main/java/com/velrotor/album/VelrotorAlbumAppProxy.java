/*
 * At app start, registers the camera module and the album view component with the Weex engine,
 * then runs a CheckUtil check. Its listener overwrites the shared enable flag and message, which
 * the album component reads before serving calls.
 */
package com.velrotor.album;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.velrotor.album.component.VelrotorAlbumComponent;
import com.velrotor.album.take.VelrotorTakeModule;
import com.velrotor.album.util.CheckUtil;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class VelrotorAlbumAppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        try {
            WXSDKEngine.registerModule("Velrotor-camera", VelrotorTakeModule.class);
            WXSDKEngine.registerComponent("velrotor_album_view", VelrotorAlbumComponent.class);
        } catch (Exception e) {
            // A registration failure is only printed; the check below still runs.
            e.printStackTrace();
        }

        // Until the listener sets it, the flag stays true, so calls made before the check reports
        // are allowed.
        CheckUtil.enable = true;

        CheckUtil.getInstance().check(application, new CheckUtil.OnResultListener(){
            @Override
            public void onResult(boolean enable, String msg) {
                CheckUtil.enable = enable;
                CheckUtil.msg = msg;
            }
        });
    }

    /**
     * Sub processes get no registrations and no check.
     */
    @Override
    public void onSubProcessCreate(Application application) {

    }
}
