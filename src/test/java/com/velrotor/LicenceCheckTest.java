/*
 * Runs the album, push and IM licence checks against a local licence server and waits until all
 * three have answered. Each must report false, and the stored messages must start with "Not
 * registered: ", the album one followed by the package name.
 */
package com.velrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import host.LicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    /** Each plug-in's check, against the refusing stand-in, reports a refusal on the caller's thread. */
    @Test
    public void everyPluginCheckIsRefused() throws Exception {
        LicenceServer.start();
        Context context = RuntimeEnvironment.getApplication();
        List<Object[]> results = new ArrayList<>();
        com.velrotor.album.util.CheckUtil.getInstance().check(context, (enable, msg) -> results.add(new Object[]{enable, msg}));
        com.velrotor.tpns.util.CheckUtil.getInstance().check(context, (enable, msg) -> results.add(new Object[]{enable, msg}));
        com.velrotor.txim.util.CheckUtil.getInstance().check(context, (enable, msg) -> results.add(new Object[]{enable, msg}));
        // Polls for up to 200 rounds of 50 ms, idling the main looper each round so results posted
        // to it are delivered.
        for (int i = 0; i < 200 && results.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, results.size());
        for (Object[] result : results) {
            assertFalse((Boolean) result[0]);
        }
        assertTrue(com.velrotor.album.util.CheckUtil.msg.startsWith("Not registered: " + context.getPackageName()));
        assertTrue(com.velrotor.tpns.util.CheckUtil.msg.startsWith("Not registered: "));
    }
}
