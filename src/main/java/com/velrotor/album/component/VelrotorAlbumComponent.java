/*
 * Uni component whose host view is a VelrotorAlbumView filling its parent. JS calls that answer
 * through a callback first read CheckUtil.enable. When it is off, they send code -1 with
 * CheckUtil.msg and never reach the view. loadAlbum also checks the flag, but it has no callback,
 * so it simply returns. The setters and clearCheckedImages reach the view regardless of the flag.
 */
package com.velrotor.album.component;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.velrotor.album.util.CallbackUtil;
import com.velrotor.album.util.CheckUtil;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

/**
 * Host for VelrotorAlbumView. Each JS method here forwards to the view.
 */
public class VelrotorAlbumComponent extends UniComponent<VelrotorAlbumView> {

    public VelrotorAlbumComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public VelrotorAlbumView initComponentHostView(Context context) {
        VelrotorAlbumView result = new VelrotorAlbumView(context);
        // MATCH_PARENT in both directions makes the album grid take the component's full frame.
        result.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return result;
    }

    @UniJSMethod()
    public void getAlbumTypeNames(UniJSCallback callback) {
        // When disabled, the -1 result replaces the view's reply, so JS always gets exactly one
        // answer.
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, callback);
            return;
        }

        getHostView().getAlbumTypeNames(callback);
    }

    @UniJSMethod()
    public void setEventCallback(UniJSCallback callback) {
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, callback);
            return;
        }

        // Once the flag allows it, the view keeps this callback for its later events.
        getHostView().setEventCallback(callback);
    }

    @UniJSMethod()
    public void setCustomButtons(JSONArray buttons) {
        getHostView().setCustomButtons(buttons);
    }

    /**
     * The JS name albumType maps to setAlbumType on the view.
     */
    @UniJSMethod()
    public void albumType(int type) {
        getHostView().setAlbumType(type);
    }

    /**
     * The JS name spanCount maps to the view's column count.
     */
    @UniJSMethod()
    public void setSpanCount(int count) {
        getHostView().setColumnCount(count);
    }

    @UniJSMethod()
    public void setMaxCount(int count) {
        getHostView().setMaxImageCount(count);
    }

    @UniJSMethod()
    public void setMaxVideoCount(int count) {
        getHostView().setMaxVideoCount(count);
    }

    @UniJSMethod()
    public void loadAlbum(String name) {
        // With no callback to report through, a disabled call just returns without loading.
        if (!CheckUtil.enable) {
            return;
        }

        getHostView().loadAlbum(name);
    }

    @UniJSMethod()
    public void getCheckedImagePaths(UniJSCallback callback) {
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, callback);
            return;
        }

        getHostView().getCheckedImagePaths(callback);
    }

    /**
     * Not gated, so checked items are cleared even while disabled.
     */
    @UniJSMethod()
    public void clearCheckedImages(){
        getHostView().clearCheckedImages();
    }
}
