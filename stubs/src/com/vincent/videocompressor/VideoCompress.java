// Stand-in for the video compressor library (not served). Real transcoding is out of its scope: it copies the source
// into the destination on a background thread, reporting onStart, progress by bytes copied (0..100) and onSuccess on
// the main thread; a missing or unreadable source gives onFail.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /** Beside the source: NAME_compressed.mp4. */
    public static String getVideoOutputPath(String srcPath) {
        File src = new File(srcPath);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        return new File(src.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_compressed.mp4").getPath();
    }

    public static void compressVideo(String srcPath, String destPath, int width, int height, int bitRate,
                                     CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            main.post(listener::onStart);
            File src = new File(srcPath);
            boolean done = false;
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
                long total = Math.max(1, src.length());
                long copied = 0;
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    copied += n;
                    float percent = copied * 100f / total;
                    main.post(() -> listener.onProgress(percent));
                }
                done = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            main.post(done ? listener::onSuccess : listener::onFail);
        }).start();
    }
}
