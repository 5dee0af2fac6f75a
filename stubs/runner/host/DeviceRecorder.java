// Stand-in for the device's video recorder: Robolectric's MediaRecorder shadow writes no file, so on stop this one
// writes the output file as the recorder would: an MP4 "ftyp" box and a media box whose size grows with the
// recorded time at the set bit rate (at most 64 KiB a second and
// 256 KiB in all, so that files stay small).
package host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        long millis = Math.max(1, SystemClock.uptimeMillis() - startedAt);
        int perSecond = Math.min(64 * 1024, Math.max(1024, getVideoEncodingBitRate() / 8));
        int media = (int) Math.min(256 * 1024, perSecond * millis / 1000);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getOutputPath()))) {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp42");
            out.writeInt(8 + media);
            out.writeBytes("mdat");
            out.write(new byte[media]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
