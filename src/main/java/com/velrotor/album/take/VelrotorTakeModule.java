/*
 * Exposes capture and media-editing entry points to uni-app JavaScript. Every method first checks
 * CheckUtil.enable, and when it is false reports -1 with CheckUtil.msg and stops. Picker and
 * takePhoto ask for permissions and then hand the request to the shared VelrotorTakeManager, which
 * stores the callback and answers it later. The image methods decode a file, write a new image to
 * a fresh path from the manager and return that path. compressVideo reports start, progress and
 * the final outcome through one callback.
 */
package com.velrotor.album.take;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.vincent.videocompressor.VideoCompress;
import com.velrotor.album.take.util.BitmapUtil;
import com.velrotor.album.take.util.PermissionUtil;
import com.velrotor.album.util.CallbackUtil;
import com.velrotor.album.util.CheckUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class VelrotorTakeModule extends UniModule {

    /**
     * Passes every permission result on to the shared PermissionUtil as well as to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts video capture. When the context is not an Activity nothing happens and the callback
     * is never invoked; on denial the callback gets onGrantFailed with the reason.
     */
    @UniJSMethod
    public void Picker(JSONObject params , UniJSCallback jsCallback) {
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, jsCallback);
            return;
        }
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity context = (Activity) mUniSDKInstance.getContext();
            PermissionUtil.getInstance().requestVideoPermissions(context, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean result, String reason) {
                    if (result) {
                        VelrotorTakeManager.getInstance().takeVideo(mUniSDKInstance.getContext(), params, jsCallback);
                    } else {
                        CallbackUtil.onCallback("onGrantFailed", reason, jsCallback);
                    }
                }
            });
        }
    }

    /**
     * Same flow as Picker, but it asks for photo permissions and passes the options to the
     * manager's takePhoto.
     */
    @UniJSMethod
    public void takePhoto(JSONObject params, UniJSCallback jsCallback) {
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, jsCallback);
            return;
        }
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity context = (Activity) mUniSDKInstance.getContext();
            PermissionUtil.getInstance().requestPhotoPermissions(context, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean result, String reason) {
                    if (result) {
                        VelrotorTakeManager.getInstance().takePhoto(mUniSDKInstance.getContext(), params, jsCallback);
                    } else {
                        CallbackUtil.onCallback("onGrantFailed", reason, jsCallback);
                    }
                }
            });
        }
    }

    @UniJSMethod
    public void setImageQuality(float quality, String path, UniJSCallback jsCallback) {
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, jsCallback);
            return;
        }
        // With no callback the result path could not be delivered, so no file is written.
        if (jsCallback == null)
            return;
        Bitmap bmp = BitmapFactory.decodeFile(path);
        // An unreadable path gives null, and the call then ends without invoking the callback.
        if (bmp != null) {
            // Uses the same 1..100 clamp as photo capture: 0.5 gives 50 and 2.0 gives 100.
            int q = (int) (quality * 100);
            q = Math.min(q, 100);
            q = Math.max(q, 1);
            String outPutPath = VelrotorTakeManager.getInstance().getImageOutputPath();
            BitmapUtil.saveBitmap(bmp, outPutPath, q);
            jsCallback.invoke(outPutPath);
        }
    }

    @UniJSMethod
    public void setImageHeight(int height, String path, UniJSCallback jsCallback) {
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, jsCallback);
            return;
        }
        if (jsCallback == null)
            return;
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            bmp = BitmapUtil.scaleBitmap(bmp, 0, height);
            String outPutPath = VelrotorTakeManager.getInstance().getImageOutputPath();
            // Saved at quality 100, so only the resize changes the output.
            BitmapUtil.saveBitmap(bmp, outPutPath, 100);
            jsCallback.invoke(outPutPath);
        }
    }

    @UniJSMethod
    public void compressVideo(String srcPath, int width, int height, int bitRate, UniJSCallback jsCallback) {
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, jsCallback);
            return;
        }
        // The destination path is derived from the source path by VideoCompress.
        String destPath = VideoCompress.getVideoOutputPath(srcPath);
        // Start and progress go through onKeepAliveCallback, while success and failure go through
        // onCallback; only success carries destPath.
        VideoCompress.compressVideo(srcPath, destPath, width, height, bitRate, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                CallbackUtil.onKeepAliveCallback("onStart", null, jsCallback);
            }
            @Override
            public void onSuccess() {
                CallbackUtil.onCallback("onSuccess", destPath, jsCallback);
            }
            @Override
            public void onFail() {
                CallbackUtil.onCallback("onFail", null, jsCallback);
            }
            @Override
            public void onProgress(float percent) {
                CallbackUtil.onKeepAliveCallback("onProgress", percent, jsCallback);
            }
        });
    }
}
