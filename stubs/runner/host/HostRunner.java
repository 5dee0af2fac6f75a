// Stand-in for the uni-app host's start (not served): under Robolectric as the Android host, with the device stand-ins
// (MediaStore, camera, video recorder, media files), creates the Application and an Activity, starts the plug-ins from their config
// and makes the JS-side calls of the file named by -Dcalls, printing every callback, return value and global event as
// one JSON line.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velrotor.album.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, DeviceRecorder.class})
public class HostRunner implements PluginHost.JsSide {
    private Activity page;
    private int requestCode = -1;
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        Application application = RuntimeEnvironment.getApplication();
        // The user granted what the plug-ins' manifest asks for.
        shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        MediaStoreProvider.register();
        LicenceServer.start();
        PluginHost.start(application);
        PluginHost host = new PluginHost(activity, root, this);
        for (Object item : JSON.parseObject(new String(Files.readAllBytes(Paths.get(calls)), "UTF-8")).getJSONArray("calls")) {
            JSONObject step = (JSONObject) item;
            print("call", step);
            try {
                Object result = null;
                if (step.containsKey("module")) {
                    result = host.callModule(step.getString("module"), step.getString("method"), step.getJSONArray("args"));
                } else if (step.containsKey("component")) {
                    result = host.callComponent(step.getString("component"), step.getString("ref"), step.getString("method"),
                            step.getJSONArray("args"));
                } else if (step.containsKey("activity")) {
                    playUser(activity, host, step);
                } else if (step.containsKey("media")) {
                    for (Object media : step.getJSONArray("media")) {
                        print("added", addMedia(application, (JSONObject) media));
                    }
                } else if (step.containsKey("tap")) {
                    tapItem(activity, host, step);
                } else if (step.containsKey("wait")) {
                    waitFor(step.getLongValue("wait"));
                }
                idle();
                if (result != null) {
                    print("return", result);
                }
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                print("error", String.valueOf(cause));
            }
        }
    }

    /**
     * Plays the user: answers the pending permission request, or acts in the page that a plug-in opened (opening it
     * first); when the page finishes, a page started for a result hands its result back.
     */
    private void playUser(Activity activity, PluginHost host, JSONObject step) {
        String action = step.getString("activity");
        if ("permissions".equals(action)) {
            answerPermissions(activity, host, step.getBooleanValue("grant"));
            return;
        }
        if (page == null) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                print("error", "no activity was started");
                return;
            }
            ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
            requestCode = forResult != null && forResult.intent == intent
                    ? shadowOf(activity).getNextStartedActivityForResult().requestCode : -1;
            page = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            print("opened", page.getClass().getName());
        }
        Activity opened = page;
        JSONArray found = step.getJSONArray("found");
        for (int i = 0; found != null && i < found.size(); i++) {
            announceDevice(activity.getApplication(), found.getJSONObject(i));
        }
        idle();
        if ("pick".equals(action)) {
            AdapterView<?> list = find(opened.getWindow().getDecorView(), AdapterView.class);
            int position = step.getIntValue("position");
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        } else if ("shutter".equals(action)) {
            find(opened.getWindow().getDecorView(), Button.class).performClick();
        } else {
            opened.onBackPressed();
        }
        idle();
        if (opened.isFinishing()) {
            page = null;
            if (requestCode >= 0) {
                host.onActivityResult(requestCode, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
            }
        }
    }

    /** The user grants or refuses what a plug-in asked for last; the host hands the answer to the modules. */
    private void answerPermissions(Activity activity, PluginHost host, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            print("error", "no permission was requested");
            return;
        }
        answered = request;
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Plays the user tapping an item of a component's grid; prints the page or dialog that the tap opened. */
    private void tapItem(Activity activity, PluginHost host, JSONObject step) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(host.getComponent(step.getString("tap")).getHostView(), step.getIntValue("position"),
                "check".equals(step.getString("target")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (intent != null) {
            requestCode = -1;
            page = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            print("opened", page.getClass().getName());
        } else if (dialog != null && dialog != before && dialog.isShowing()) {
            print("opened", dialog.getClass().getName());
        }
    }

    /**
     * The user's finger on the item at position of the grid in view: a touch at the middle of its check mark or of the
     * whole item, delivered from the window down, so that whatever lies on top takes it.
     */
    public static void tap(View view, int position, boolean onCheck) {
        RecyclerView grid = find(view, RecyclerView.class);
        grid.scrollToPosition(position);
        idle();
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        View aim = onCheck ? item.findViewById(R.id.check_click_layout) : item;
        int[] at = new int[2];
        aim.getLocationInWindow(at);
        float x = at[0] + aim.getWidth() / 2f;
        float y = at[1] + aim.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        aim.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        aim.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The device's part of a new picture or video: writes the file "path" in the folder "bucket" of the external
     * storage (a JPEG of width x height in one colour, or an MP4-shaped file whose first frame, at 1 µs where
     * Robolectric's retriever looks, the device decodes as that picture) and adds its MediaStore row with "date"
     * (seconds), "duration" (ms) and "size" (default the file's length). Returns the file's path.
     */
    public static String addMedia(Context context, JSONObject spec) throws IOException {
        boolean video = "video".equals(spec.getString("type"));
        File file = new File(new File(Environment.getExternalStorageDirectory(), spec.getString("bucket")),
                spec.getString("path"));
        file.getParentFile().mkdirs();
        int width = spec.containsKey("width") ? spec.getIntValue("width") : 64;
        int height = spec.containsKey("height") ? spec.getIntValue("height") : 48;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff000000 | file.getName().hashCode());
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            if (video) {
                // The media box holds only 1024 zero bytes, which a real MediaMetadataRetriever
                // could not decode; the frame comes solely from the bitmap registered below for
                // this path at time 1 with Robolectric's retriever shadow.
                out.writeInt(24);
                out.writeBytes("ftypisom");
                out.writeInt(0x200);
                out.writeBytes("isommp42");
                out.writeInt(8 + 1024);
                out.writeBytes("mdat");
                out.write(new byte[1024]);
                ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, picture);
            } else {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.SIZE, spec.containsKey("size") ? spec.getLongValue("size") : file.length());
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        if (spec.containsKey("date")) {
            values.put(MediaStore.MediaColumns.DATE_ADDED, spec.getLongValue("date"));
        }
        if (video) {
            values.put(MediaStore.Video.Media.DURATION, spec.getLongValue("duration"));
        }
        context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** The device's part: a Bluetooth device that the run made discoverable is found by the scan. */
    private static void announceDevice(Application application, JSONObject spec) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(spec.getString("address"));
        shadowOf(device).setName(spec.getString("name"));
        // Only EXTRA_DEVICE is put, whereas Android's ACTION_FOUND always carries EXTRA_CLASS as
        // well, so a receiver reading the class gets null here; the broadcast also goes out
        // whether or not a discovery is running.
        application.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Prints the callback as one JSON line instead of running a JS function, so keepAlive only
    // shows up in the output; in the uni-app host, a callback invoked without keepAlive is
    // released after that first call.
    @Override
    public void onCallback(String id, Object data, boolean keepAlive) {
        JSONObject line = new JSONObject();
        line.put("callback", id);
        line.put("keepAlive", keepAlive);
        line.put("data", data);
        System.out.println(JSON.toJSONString(line));
    }

    // The event is only printed as a JSON line, whereas the uni-app host hands it to the listeners
    // that pages registered for that global event.
    @Override
    public void onGlobalEvent(String eventName, Map<String, Object> params) {
        JSONObject line = new JSONObject();
        line.put("event", eventName);
        line.put("params", params);
        System.out.println(JSON.toJSONString(line));
    }

    private static void print(String kind, Object value) {
        JSONObject line = new JSONObject();
        line.put(kind, value);
        System.out.println(JSON.toJSONString(line));
    }
}
