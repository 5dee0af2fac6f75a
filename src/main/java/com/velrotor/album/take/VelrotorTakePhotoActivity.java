/*
 * One-shot photo capture over android.hardware.Camera. onCreate builds a preview surface and a
 * capture button, opens the camera, picks sizes by area and schedules repeating auto focus; the
 * surface callbacks start and stop the preview. A capture decodes, scales and saves the picture,
 * then reports through finishWith, which calls the manager's callback before finishing. The video
 * subclass reuses the camera, handler and button and overrides getCaptureText and onCapture.
 */
package com.velrotor.album.take;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.velrotor.album.R;
import com.velrotor.album.take.util.BitmapUtil;

import java.util.List;

/**
 * Camera page for one photo with the settings of VelrotorTakeManager: a preview and a capture button. The photo is
 * scaled to imageWidth/imageHeight when given, saved at bitmapQuality and reported as "onSuccess" with its path; back
 * reports "onCancel".
 */
public class VelrotorTakePhotoActivity extends Activity implements SurfaceHolder.Callback {

    protected final VelrotorTakeManager mManager = VelrotorTakeManager.getInstance();
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected Camera mCamera = null;
    protected Button mCaptureButton = null;

    /**
     * Re-posts itself every autoFocusTime ms while the camera is open; setting mCamera to null or
     * clearing the handler ends the loop.
     */
    private final Runnable mAutoFocus = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null) {
                mCamera.autoFocus(null);
                mHandler.postDelayed(this, mManager.autoFocusTime);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview);
        mCaptureButton = new Button(this);
        mCaptureButton.setText(getCaptureText());
        mCaptureButton.setOnClickListener(view -> onCapture());
        root.addView(mCaptureButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        // Both sizes are chosen against the manager's width x height, so preview and picture come
        // out near the same area.
        Camera.Size previewSize = closest(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        Camera.Size pictureSize = closest(parameters.getSupportedPictureSizes());
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        mCamera.setParameters(parameters);
        mHandler.postDelayed(mAutoFocus, mManager.autoFocusTime);
    }

    /** The supported size nearest to the asked width x height. */
    private Camera.Size closest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // Compares areas, not sides. For an asked 1280x720 (921600), 1280x960 (1228800)
            // differs by 307200 and 1920x1080 (2073600) by 1152000, so 1280x960 wins. The strict
            // less-than keeps the earlier size on a tie.
            if (best == null || Math.abs(size.width * size.height - mManager.width * mManager.height)
                    < Math.abs(best.width * best.height - mManager.width * mManager.height)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The video page overrides this to label the same button for recording.
     */
    protected String getCaptureText() {
        return getString(R.string.velrotor_take_photo);
    }

    protected void onCapture() {
        // Disabled so that a second tap can't call takePicture while one is running. Every path
        // after the shutter finishes the activity, so the button is never re-enabled.
        mCaptureButton.setEnabled(false);
        mCamera.takePicture(null, null, (data, camera) -> {
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                finishWith("onFail", null);
                return;
            }
            // Scaling runs when either side is set. BitmapUtil.scaleBitmap fills a side of 0 or
            // less from the ratio, so a 4000x3000 shot with width 800 and height 0 becomes
            // 800x600.
            if (mManager.bitmapWidth > 0 || mManager.bitmapHeight > 0) {
                bitmap = BitmapUtil.scaleBitmap(bitmap, mManager.bitmapWidth, mManager.bitmapHeight);
            }
            String path = mManager.getImageOutputPath();
            if (!BitmapUtil.saveBitmap(bitmap, path, mManager.bitmapQuality)) {
                finishWith("onFail", null);
                return;
            }
            // Reached only once the file is written; each failure above reports onFail and returns
            // first.
            mManager.updateImageMedia(this, path);
            finishWith("onSuccess", path);
        });
    }

    protected void finishWith(String type, Object data) {
        // The manager hears the result before the activity finishes, on every exit path: success,
        // failure and back.
        mManager.onTakeCallback(type, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWith("onCancel", null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The camera was opened in onCreate, so the preview can attach as soon as the surface
            // exists. A failure is only logged and leaves the preview blank.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending auto focus first so that it can't run on a released camera; setting
        // mCamera to null also stops any later run.
        mHandler.removeCallbacksAndMessages(null);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
    }
}
