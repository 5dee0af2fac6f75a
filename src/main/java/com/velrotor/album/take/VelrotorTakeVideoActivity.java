package com.velrotor.album.take;

import android.media.MediaRecorder;

import com.velrotor.album.R;

import java.io.File;

/**
 * Camera page for one video with the settings of VelrotorTakeManager: the capture button starts recording, and a
 * second press or maxTime seconds stop it. The video is written beside the photos and reported as "onSuccess" with
 * its path; back reports "onCancel".
 */
public class VelrotorTakeVideoActivity extends VelrotorTakePhotoActivity {

    private MediaRecorder mRecorder = null;
    private String mPath = null;

    private final Runnable mStop = this::stopRecording;

    @Override
    protected String getCaptureText() {
        return getString(R.string.velrotor_take_video);
    }

    @Override
    protected void onCapture() {
        if (mRecorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        File image = new File(mManager.getImageOutputPath());
        mPath = new File(image.getParent(), image.getName().replace("IMG_", "VID_").replace(".png", ".mp4")).getPath();
        mCamera.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(mCamera);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setVideoEncoder(mManager.videoEncoder);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setVideoSize(mManager.width, mManager.height);
        // bitRate is in Mbit/s.
        mRecorder.setVideoEncodingBitRate(mManager.bitRate * 1024 * 1024);
        mRecorder.setOutputFile(mPath);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            finishWith("onFail", null);
            return;
        }
        mCaptureButton.setText(R.string.velrotor_take_stop);
        // The recorder owns the camera now: no more focusing.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mStop, mManager.maxTime * 1000L);
    }

    private void stopRecording() {
        mHandler.removeCallbacks(mStop);
        if (mRecorder == null) {
            return;
        }
        boolean recorded = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was recorded.
            recorded = false;
        }
        releaseRecorder();
        if (!recorded) {
            finishWith("onFail", null);
            return;
        }
        mManager.updateVideoMedia(this, mPath);
        finishWith("onSuccess", mPath);
    }

    private void releaseRecorder() {
        mRecorder.release();
        mRecorder = null;
        mCamera.lock();
    }

    @Override
    protected void onDestroy() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        super.onDestroy();
    }
}
