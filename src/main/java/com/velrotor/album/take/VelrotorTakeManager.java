/*
 * Keeps the capture settings and the pending JavaScript callback for one photo or video request in
 * a single lazily created instance, then opens the matching capture screen. takeVideo and
 * takePhoto store the callback, restore every setting to its default, apply the given options and
 * start the activity. onTakeCallback sends one result and drops the callback, so only the first
 * result after a request reaches JavaScript. The class also builds new picture paths and registers
 * saved images and videos with the system media store.
 */
package com.velrotor.album.take;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.album.take.util.UriUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VelrotorTakeManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile VelrotorTakeManager instance;
    public int maxTime = 7200;
    public int autoFocusTime = 2000;
    public int width = 1280;
    public int height = 720;
    public int bitRate = 5;
    public int videoEncoder = 0;
    public int bitmapQuality = 75;
    /**
     * Zero unless takePhoto receives imageWidth or imageHeight; takeVideo always leaves both at
     * zero.
     */
    public int bitmapWidth = 0;
    public int bitmapHeight = 0;

    /**
     * Each takeVideo or takePhoto call replaces this, so an earlier unanswered callback is
     * dropped; it is cleared again once a result is sent.
     */
    private UniJSCallback mTakeCallback = null;
    /**
     * Last millisecond used in a file name; it starts at zero, so the first call uses the clock as
     * is.
     */
    private long lastStamp;

    private VelrotorTakeManager(){}

    /**
     * The first null check skips the lock once the instance exists; the second stops two threads
     * that both passed the first check from each creating one.
     */
    public static VelrotorTakeManager getInstance(){
        if (instance == null){
            synchronized (VelrotorTakeManager.class){
                if (instance == null){
                    instance = new VelrotorTakeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs before options are applied so values from an earlier request don't carry over; these
     * values must match the field initializers.
     */
    private void reset() {
        maxTime = 7200;
        autoFocusTime = 2000;
        width = 1280;
        height = 720;
        bitRate = 5;
        videoEncoder = 0;
        bitmapQuality = 75;
        bitmapWidth = 0;
        bitmapHeight = 0;
    }

    public void takeVideo(Context context, JSONObject options, UniJSCallback jsCallback) {
        mTakeCallback = jsCallback;
        reset();
        if (options != null) {
            if (options.containsKey("maxTime")) {
                int maxTime = options.getIntValue("maxTime");
                // A zero or negative value keeps the default.
                if (maxTime > 0)
                    this.maxTime = maxTime;
            }
            if (options.containsKey("autoFocusTime")) {
                int autoFocusTime = options.getIntValue("autoFocusTime");
                if (autoFocusTime > 0)
                    this.autoFocusTime = autoFocusTime;
            }
            // Quality picks a preset size: 3 gives 1920x1080, while 2 or any unlisted value keeps
            // the default 1280x720.
            if (options.containsKey("quality")) {
                int quality = options.getIntValue("quality");
                if (quality == 0) {
                    width = 640; height = 480;
                } else if (quality == 1) {
                    width = 960; height = 540;
                } else if (quality == 3) {
                    width = 1920; height = 1080;
                } else if (quality == 4) {
                    width = 3840; height = 2160;
                }
            }
            // Explicit width and height are applied after the preset, so they override it, and
            // they are taken as given with no range check.
            if (options.containsKey("width"))
                width = options.getIntValue("width");
            if (options.containsKey("height"))
                height = options.getIntValue("height");
            if (options.containsKey("bitRate"))
                bitRate = options.getIntValue("bitRate");
            if (options.containsKey("videoEncoder"))
                videoEncoder = options.getIntValue("videoEncoder");
        }
        // Starts from the caller's context once every setting is stored on this instance.
        Intent intent = new Intent(context, VelrotorTakeVideoActivity.class);
        context.startActivity(intent);
    }

    public void takePhoto(Context context, JSONObject options, UniJSCallback jsCallback) {
        mTakeCallback = jsCallback;
        reset();
        if (options != null) {
            if (options.containsKey("autoFocusTime")) {
                int autoFocusTime = options.getIntValue("autoFocusTime");
                if (autoFocusTime > 0)
                    this.autoFocusTime = autoFocusTime;
            }
            if (options.containsKey("quality")) {
                float quality = options.getFloatValue("quality");
                // Turns a fraction into a percent clamped to 1..100: 0.8 gives 80, 1.5 gives 150
                // and then 100, and 0 gives 1.
                bitmapQuality = (int) (quality * 100);
                bitmapQuality = Math.min(bitmapQuality, 100);
                bitmapQuality = Math.max(bitmapQuality, 1);
            }
            // Here width and height are the capture size; the saved image's size comes separately
            // from imageWidth and imageHeight.
            if (options.containsKey("width"))
                width = options.getIntValue("width");
            if (options.containsKey("height"))
                height = options.getIntValue("height");
            if (options.containsKey("imageWidth"))
                bitmapWidth = options.getIntValue("imageWidth");
            if (options.containsKey("imageHeight"))
                bitmapHeight = options.getIntValue("imageHeight");
        }
        Intent intent = new Intent(context, VelrotorTakePhotoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Does nothing when no request is pending, so a second result for the same request is dropped.
     */
    public void onTakeCallback(String type, Object data) {
        if (mTakeCallback != null) {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("data", data);
            mTakeCallback.invoke(json);
            mTakeCallback = null;
        }
    }

    /**
     * Each call names the file by a later millisecond than the last call. The time uses the
     * default time zone.
     */
    public String getImageOutputPath() {
        // The folder sits under the public Pictures directory and is created with any missing
        // parents before use.
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "candoo");
        if(!path.exists()) {
            path.mkdirs();
        }
        // Keeps names unique even within one millisecond: if lastStamp is 5000 and the clock also
        // reads 5000, this call uses 5001.
        lastStamp = Math.max(new Date().getTime(), lastStamp + 1);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date(lastStamp));
        File photoFile = new File(path.getPath() + File.separator + "IMG_" + timeStamp + ".png");
        return photoFile.getAbsolutePath();
    }

    public void updateImageMedia(Context context, String path) {
        // Above API level 28 the copy into the media store runs on a new thread, off the caller's
        // thread; older levels ask the media scanner with an explicit image/png type.
        if (Build.VERSION.SDK_INT > 28) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UriUtils.saveImgToMediaStore(context, path);
                }
            }).start();
        } else {
            MediaScannerConnection.scanFile(context, new String[]{path}, new String[] { "image/png" }, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Once the scan completes, a scan broadcast for the same file follows.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(path));
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);

                }
            });
        }
    }

    public void updateVideoMedia(Context context, String path) {
        // Same split as updateImageMedia, using saveVideoToMediaStore and the video/mp4 type.
        if (Build.VERSION.SDK_INT > 28) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UriUtils.saveVideoToMediaStore(context, path);
                }
            }).start();
        } else {
            MediaScannerConnection.scanFile(context, new String[]{path}, new String[] { "video/mp4" }, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(path));
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);
                }
            });
        }
    }
}
