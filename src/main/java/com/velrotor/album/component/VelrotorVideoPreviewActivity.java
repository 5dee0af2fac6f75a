/*
 * Full-screen video player: a VideoView with a MediaController, started on the path from the
 * launching intent.
 */
package com.velrotor.album.component;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video file named by the "KEY_VIDEO_URL" extra.
 */
public class VelrotorVideoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        // The path is set after setContentView; start begins playback once the view has prepared
        // the file.
        videoView.setVideoPath(getIntent().getStringExtra("KEY_VIDEO_URL"));
        videoView.start();
    }
}
