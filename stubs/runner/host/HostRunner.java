// Stand-in for the uni-app host's start (not served): under Robolectric as the Android host, creates the Application
// and an Activity, starts the plug-ins from their config and makes the JS-side calls of the file named by -Dcalls,
// printing every callback, return value and global event as one JSON line.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HostRunner implements PluginHost.JsSide {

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
                    finishStarted(activity, host, step);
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

    /** Plays the user in the Activity that a plug-in started for a result, then hands the result back. */
    private void finishStarted(Activity activity, PluginHost host, JSONObject step) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            print("error", "no activity was started");
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                activityClass(started.intent), started.intent).setup();
        Activity opened = controller.get();
        print("opened", opened.getClass().getName());
        JSONArray found = step.getJSONArray("found");
        for (int i = 0; found != null && i < found.size(); i++) {
            announceDevice(activity.getApplication(), found.getJSONObject(i));
        }
        idle();
        if ("pick".equals(step.getString("activity"))) {
            AdapterView<?> list = find(opened.getWindow().getDecorView(), AdapterView.class);
            int position = step.getIntValue("position");
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        } else {
            opened.onBackPressed();
        }
        idle();
        host.onActivityResult(started.requestCode, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** The device's part: a Bluetooth device that the run made discoverable is found by the scan. */
    private static void announceDevice(Application application, JSONObject spec) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(spec.getString("address"));
        shadowOf(device).setName(spec.getString("name"));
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

    static <T> T find(View view, Class<T> type) {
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
            idle();
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onCallback(String id, Object data, boolean keepAlive) {
        JSONObject line = new JSONObject();
        line.put("callback", id);
        line.put("keepAlive", keepAlive);
        line.put("data", data);
        System.out.println(JSON.toJSONString(line));
    }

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
