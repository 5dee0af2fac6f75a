/*
 * Drives the TPNS module through a PluginHost whose JS side records every callback, after waiting
 * for a check run by PluginHost.start to report. The test expects startTPNS to be refused while
 * account, attribute and local notification calls still reply. One-off replies go to replies and
 * keep-alive events to events, so each list index follows call order. The local notification is
 * checked twice: by its row in the NotificationService table, and by sending the posted
 * notification's content intent and expecting a click event back.
 */
package com.velrotor.tpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrotor.tpns.receiver.NotificationService;

import host.LicenceServer;
import host.PluginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TPNSModuleTest {
    /**
     * One-off replies (keepAlive false), in arrival order.
     */
    private final List<JSONObject> replies = new ArrayList<>();
    /**
     * Keep-alive callbacks, which the module's event callback delivers.
     */
    private final List<JSONObject> events = new ArrayList<>();

    /**
     * Converts each callback's data to JSON and routes it by keepAlive, which is what splits
     * replies from events.
     */
    private final PluginHost.JsSide js = new PluginHost.JsSide() {
        @Override
        public void onCallback(String id, Object data, boolean keepAlive) {
            (keepAlive ? events : replies).add((JSONObject) JSON.toJSON(data));
        }

        @Override
        public void onGlobalEvent(String eventName, Map<String, Object> params) {
        }
    };

    @Test
    public void refusedStartAccountsAndLocalNotificationThroughTheReceiver() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LicenceServer.start();
        // Another test may have run a check already: wait for this start's own report.
        com.velrotor.tpns.util.CheckUtil.msg = "";
        PluginHost.start(page.getApplication());
        // Polls at most 200 times 50 ms, about ten seconds, pumping the main looper each time so
        // posted work can run, until the check has written a message.
        for (int i = 0; i < 200 && com.velrotor.tpns.util.CheckUtil.msg.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        PluginHost host = new PluginHost(page, new FrameLayout(page), js);
        // Registered before the other calls so that the events they raise reach the events list.
        host.callModule("TPNS", "setEventCallback", null);

        host.callModule("TPNS", "startTPNS", JSON.parseArray("[{}]"));
        idle();
        // The refusal is code -1 with a message starting "Not registered: ".
        assertEquals(-1, replies.get(0).getIntValue("code"));
        assertTrue(replies.get(0).getString("data").startsWith("Not registered: "));

        host.callModule("TPNS", "upsertAccounts", JSON.parseArray("[\"alice\", 0]"));
        idle();
        assertEquals(0, replies.get(1).getIntValue("code"));
        assertEquals("onSetAccountResult", events.get(0).getString("type"));
        assertEquals("alice", events.get(0).getJSONObject("data").getString("account"));

        host.callModule("TPNS", "upsertAttributes", JSON.parseArray("[\"op\"]"));
        idle();
        // Only a non-zero code is required, not a particular one.
        assertTrue(replies.get(2).getIntValue("code") != 0);

        host.callModule("TPNS", "addLocalNotification", JSON.parseArray("[{\"title\":\"Reminder\",\"content\":\"Shipped\"}]"));
        idle();
        assertEquals("onNotificationShowedResult", events.get(1).getString("type"));
        try (Cursor saved = NotificationService.getInstance(page).getReadableDatabase()
                .rawQuery("SELECT title, content FROM " + NotificationService.TABLE, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("Reminder", saved.getString(0));
            assertEquals("Shipped", saved.getString(1));
        }

        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the first posted notification's content intent is what produces the click event
        // asserted below.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        idle();
        assertEquals("onNotificationClickedResult", events.get(2).getString("type"));
        assertEquals("Reminder", events.get(2).getJSONObject("data").getString("title"));
    }

    /**
     * Runs every task queued on the main looper, so callbacks posted by the module arrive before
     * the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
