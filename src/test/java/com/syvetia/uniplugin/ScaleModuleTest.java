/*
 * Drives the Scale plug-in through a test host. Two trial functions must report code "success". A
 * device found by a Bluetooth scan and picked on the scan page must come back as exactly one
 * TestEvent. Leaving the scan page with back must add no event.
 */
package com.syvetia.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import host.PluginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScaleModuleTest {
    /**
     * replies collects callback data, and events collects TestEvent parameters; any other global
     * event name fails the test.
     */
    private final List<Object> replies = new ArrayList<>();
    private final List<Map<String, Object>> events = new ArrayList<>();

    private final PluginHost.JsSide js = new PluginHost.JsSide() {
        @Override
        public void onCallback(String id, Object data, boolean keepAlive) {
            replies.add(data);
        }

        @Override
        public void onGlobalEvent(String eventName, Map<String, Object> params) {
            assertEquals("TestEvent", eventName);
            events.add(params);
        }
    };

    @Test
    public void pickedDeviceFiresTestEventAndBackFiresNothing() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Both Bluetooth permissions are granted before the plug-in host starts.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        PluginHost.start(page.getApplication());
        PluginHost host = new PluginHost(page, new FrameLayout(page), js);

        host.callModule("Scale", "testAsyncFunc", JSON.parseArray("[{}]"));
        // The async function answers through the callback and the sync one through its return
        // value, and both carry code "success".
        assertEquals("success", JSON.parseObject(JSON.toJSONString(replies.get(0))).getString("code"));
        assertEquals("success", JSON.parseObject(JSON.toJSONString(host.callModule("Scale", "testSyncFunc", null))).getString("code"));

        host.callModule("Scale", "gotoNativePage", JSON.parseArray("[{}]"));
        // gotoNativePage starts the scan page for a result, and its intent is reused to build that
        // page.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class, started.intent).setup().get();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Scale-01");
        // The found-device broadcast is delivered when the main looper idles and must add one row
        // to the list, which is the first child of the page's content view.
        page.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getCount());

        // Clicking row 0 sets the scan page's result; handing that result to the host yields a
        // TestEvent whose msg is a JSON string holding the device address.
        list.performItemClick(null, 0, 0);
        host.onActivityResult(started.requestCode, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("00:11:22:33:44:55", JSON.parseObject((String) events.get(0).get("msg")).getString("address"));

        host.callModule("Scale", "gotoNativePage", JSON.parseArray("[{}]"));
        started = shadowOf(page).getNextStartedActivityForResult();
        scan = Robolectric.buildActivity(BluetoothScanActivity.class, started.intent).setup().get();
        // Back sets no picked device, so the event count stays at one.
        scan.onBackPressed();
        host.onActivityResult(started.requestCode, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(1, events.size());
    }
}
