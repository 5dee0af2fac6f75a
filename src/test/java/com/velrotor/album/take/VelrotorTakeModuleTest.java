/*
 * Tests the camera, video and compression plug-in, with the camera and recorder replaced by test
 * shadows. After a refused licence check, every module method replies with the refusal. Otherwise
 * the manager opens the photo or video page, whose button stores a file, reports its path once and
 * adds it to MediaStore, while back reports a cancel. Helpers build pages from the started
 * intents, read a JPEG's quantization table and poll MediaStore for the inserted row.
 */
package com.velrotor.album.take;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrotor.album.take.util.BitmapUtil;
import com.velrotor.album.take.util.PermissionUtil;
import com.vincent.videocompressor.VideoCompress;

import host.DeviceCamera;
import host.DeviceRecorder;
import host.HostRunner;
import host.LicenceServer;
import host.MediaStoreProvider;
import host.PluginHost;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, DeviceRecorder.class})
public class VelrotorTakeModuleTest {
    // Replies are stored as JSON objects, keep-alive ones included, in arrival order.
    private final List<JSONObject> replies = new ArrayList<>();
    private final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            replies.add((JSONObject) JSON.toJSON(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };
    private Activity host;

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void afterTheRefusalEveryMethodRepliesWithIt() throws Exception {
        LicenceServer.start();
        // Cleared so the loop waits, up to 200 rounds of 50 ms, until the check has written its
        // message.
        com.velrotor.album.util.CheckUtil.msg = "";
        PluginHost.start(host.getApplication());
        for (int i = 0; i < 200 && com.velrotor.album.util.CheckUtil.msg.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        PluginHost plugins = new PluginHost(host, new FrameLayout(host), new PluginHost.JsSide() {
            @Override
            public void onCallback(String id, Object data, boolean keepAlive) {
                callback.invoke(data);
            }

            @Override
            public void onGlobalEvent(String eventName, Map<String, Object> params) {
            }
        });
        // Five method calls must give five replies, each with code -1 and the refusal text, and
        // must start no page.
        plugins.callModule("Velrotor-camera", "takePhoto", JSON.parseArray("[{}]"));
        plugins.callModule("Velrotor-camera", "Picker", JSON.parseArray("[{}]"));
        plugins.callModule("Velrotor-camera", "setImageQuality", JSON.parseArray("[0.5, \"a.png\"]"));
        plugins.callModule("Velrotor-camera", "setImageHeight", JSON.parseArray("[100, \"a.png\"]"));
        plugins.callModule("Velrotor-camera", "compressVideo", JSON.parseArray("[\"a.mp4\", 640, 480, 2]"));
        assertEquals(5, replies.size());
        for (JSONObject reply : replies) {
            assertEquals(-1, reply.getIntValue("code"));
            assertTrue(reply.getString("data").startsWith("Not registered: "));
        }
        assertTrue(shadowOf(host).getNextStartedActivity() == null);
    }

    @Test
    public void photoIsScaledSavedAtItsQualityAddedToTheAlbumAndReported() throws Exception {
        // Width and height are both given, so the saved photo is exactly 320 by 200 rather than
        // scaled to one side.
        VelrotorTakeManager.getInstance().takePhoto(host,
                JSON.parseObject("{\"quality\": 0.3, \"imageWidth\": 320, \"imageHeight\": 200}"), callback);
        Activity page = open(VelrotorTakePhotoActivity.class);
        // The page's button takes the picture; idling delivers the result, after which the page is
        // finishing and one onSuccess reply carries the file path.
        HostRunner.find(page.getWindow().getDecorView(), Button.class).performClick();
        idle();
        assertTrue(page.isFinishing());
        assertEquals("onSuccess", replies.get(0).getString("type"));
        String path = replies.get(0).getString("data");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(320, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // Quality 30 scales the JPEG base luminance table's first entry, 16, to 16 * 5000 / 30 / 100.
        assertEquals(27, firstLuminanceQuantum(Files.readAllBytes(new File(path).toPath())));
        // The file also gets a row in the MediaStore images table, found by its path.
        assertEquals(path, awaitMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path));
    }

    @Test
    public void videoRecordsUntilMaxTimeAndIsReported() throws Exception {
        // maxTime 3 counts seconds: after 2 seconds of looper time nothing is reported, and after
        // the third second the recording stops without a second tap.
        VelrotorTakeManager.getInstance().takeVideo(host, JSON.parseObject("{\"maxTime\": 3}"), callback);
        Activity page = open(VelrotorTakeVideoActivity.class);
        HostRunner.find(page.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(replies.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
        assertEquals("onSuccess", replies.get(0).getString("type"));
        String path = replies.get(0).getString("data");
        assertTrue(path.endsWith(".mp4") && new File(path).length() > 24);
        // Videos go to the MediaStore video table.
        assertEquals(path, awaitMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path));
    }

    @Test
    public void backReportsCancelOnce() {
        // A null options object is accepted.
        VelrotorTakeManager.getInstance().takeVideo(host, null, callback);
        Activity page = open(VelrotorTakeVideoActivity.class);
        page.onBackPressed();
        // A result arriving after the cancel is dropped, so the callback fires once.
        VelrotorTakeManager.getInstance().onTakeCallback("onSuccess", "late");
        assertTrue(page.isFinishing());
        assertEquals(1, replies.size());
        assertEquals("onCancel", replies.get(0).getString("type"));
    }

    /** The work behind setImageQuality and setImageHeight. */
    @Test
    public void lowerQualityGivesASmallerFileAndAHeightAloneKeepsTheRatio() throws Exception {
        // Each pixel gets an opaque colour from the low 24 bits of a product of its coordinates,
        // so the picture is varied enough for JPEG quality to change the file size.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                photo.setPixel(x, y, 0xff000000 | (int) (x * y * 2654435761L & 0xffffff));
            }
        }
        // Output paths come from the manager, and the suffixes keep the two files apart.
        String low = VelrotorTakeManager.getInstance().getImageOutputPath() + ".low";
        String high = low + ".high";
        assertTrue(BitmapUtil.saveBitmap(photo, low, 10));
        assertTrue(BitmapUtil.saveBitmap(photo, high, 90));
        assertTrue(new File(low).length() < new File(high).length());
        // Width 0 with height 150 scales by the height alone: 400×300 becomes 200×150, keeping the
        // 4:3 ratio.
        Bitmap scaled = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(high), 0, 150);
        assertEquals(200, scaled.getWidth());
        assertEquals(150, scaled.getHeight());
    }

    /** The work behind compressVideo (the compressor is a stand-in that copies). */
    @Test
    public void compressReportsStartProgressAndSuccessOrFailForAMissingSource() throws Exception {
        // The source sits at the image output path with .png replaced by .mp4.
        File src = new File(VelrotorTakeManager.getInstance().getImageOutputPath().replace(".png", ".mp4"));
        // 200 KiB of data, compared byte for byte with the output afterwards.
        byte[] video = new byte[200 * 1024];
        video[7] = 42;
        Files.write(src.toPath(), video);
        String dest = VideoCompress.getVideoOutputPath(src.getPath());
        List<String> events = compress(src.getPath(), dest);
        assertEquals("onStart", events.get(0));
        assertTrue(events.contains("onProgress 100.0"));
        assertEquals("onSuccess", events.get(events.size() - 1));
        assertArrayEquals(video, Files.readAllBytes(new File(dest).toPath()));
        // The same destination is reused; with a missing source the second event is onFail.
        assertEquals("onFail", compress(src.getPath() + ".missing", dest).get(1));
    }

    @Test
    public void permissionsCompleteAtOnceWhenGrantedElseWithTheAnswer() {
        List<Object[]> completed = new ArrayList<>();
        PermissionUtil.OnPermissionListener listener = (result, reason) -> completed.add(new Object[]{result, reason});
        // Without granted permissions the request waits for an answer, so nothing completes yet.
        PermissionUtil.getInstance().requestPhotoPermissions(host, listener);
        assertTrue(completed.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Answers default to 0, which is PERMISSION_GRANTED, so only the camera, listed first, is
        // denied; the denial reports false with a reason naming it.
        int[] answers = new int[request.requestedPermissions.length];
        answers[0] = PackageManager.PERMISSION_DENIED;
        PermissionUtil.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        assertFalse((Boolean) completed.get(0)[0]);
        assertTrue(((String) completed.get(0)[1]).contains(Manifest.permission.CAMERA));

        // With all four permissions already granted, requestVideoPermissions completes at once
        // with true.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        PermissionUtil.getInstance().requestVideoPermissions(host, listener);
        assertTrue((Boolean) completed.get(1)[0]);
    }

    // Runs the compressor and records each listener call as text, polling up to 200 rounds of 20
    // ms until a success or fail event arrives.
    private List<String> compress(String src, String dest) throws InterruptedException {
        List<String> events = new ArrayList<>();
        VideoCompress.compressVideo(src, dest, 640, 480, 2, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                events.add("onStart");
            }

            @Override
            public void onSuccess() {
                events.add("onSuccess");
            }

            @Override
            public void onFail() {
                events.add("onFail");
            }

            @Override
            public void onProgress(float percent) {
                events.add("onProgress " + percent);
            }
        });
        for (int i = 0; i < 200 && !events.contains("onSuccess") && !events.contains("onFail"); i++) {
            Thread.sleep(20);
            idle();
        }
        return events;
    }

    /** The first entry of the JPEG file's first quantization table. */
    private static int firstLuminanceQuantum(byte[] jpeg) {
        // 0xFF 0xDB marks a JPEG quantization-table segment, followed by two length bytes and one
        // precision and table-ID byte, so i + 5 is the first table value; -1 when no marker is
        // found.
        for (int i = 0; i + 5 < jpeg.length; i++) {
            if ((jpeg[i] & 0xff) == 0xff && (jpeg[i + 1] & 0xff) == 0xdb) {
                return jpeg[i + 5] & 0xff;
            }
        }
        return -1;
    }

    // Builds the page from the intent the host activity started most recently, so a page must have
    // been started just before.
    private Activity open(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The path of the row that MediaStore holds for the file, once the background insert is done. */
    private String awaitMedia(Uri table, String path) throws InterruptedException {
        // Polls up to 200 rounds of 20 ms without idling the looper; null when no row with that
        // path appears in that time.
        for (int i = 0; i < 200; i++) {
            try (Cursor cursor = host.getContentResolver().query(table, new String[]{MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
