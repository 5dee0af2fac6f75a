/*
 * Exercises the album grid component inside a test plug-in host whose licence check is refused.
 * Methods gated by the check reply with the refusal, while the same work called directly on the
 * view runs. Six media rows are added before each test. Helpers read the grid back as paths, check
 * numbers and cover states, so each test can trace filtering, order, check limits, layout and tap
 * handling by position.
 */
package com.velrotor.album.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velrotor.album.R;
import com.velrotor.album.util.CheckUtil;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Behind the refusing licence check: the host creates the component; the view's own methods run the jobs. */
@RunWith(RobolectricTestRunner.class)
public class VelrotorAlbumComponentTest {
    /**
     * Every reply lands here as JSON, and keep-alive events are recorded the same way, so the list
     * keeps their arrival order.
     */
    private final List<Object> replies = new ArrayList<>();
    private final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            replies.add(JSON.toJSON(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };
    private Activity activity;
    private PluginHost plugins;
    private VelrotorAlbumView view;
    /**
     * Paths of the added media; the zero-size image gets no field because it is never shown or
     * counted.
     */
    private String a, b, c, v, w;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        LicenceServer.start();
        // Cleared so the loop below, up to 200 rounds of 50 ms, waits until the licence check has
        // written its message.
        CheckUtil.msg = "";
        PluginHost.start(activity.getApplication());
        for (int i = 0; i < 200 && CheckUtil.msg.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Dates give the newest-first order b 300, v 250, c 200, a 100, w 50; empty.jpg at 400
        // would lead, but with size 0 it stays out of every list and total.
        a = add("{'bucket': 'Camera', 'path': 'a.jpg', 'date': 100}");
        b = add("{'bucket': 'Camera', 'path': 'b.jpg', 'date': 300}");
        c = add("{'bucket': 'Screenshots', 'path': 'c.jpg', 'date': 200}");
        add("{'bucket': 'Camera', 'path': 'empty.jpg', 'date': 400, 'size': 0}");
        v = add("{'bucket': 'Camera', 'path': 'v.mp4', 'type': 'video', 'date': 250, 'duration': 65000}");
        // w is alone in its bucket and has a width of 96, which its saved thumbnail keeps.
        w = add("{'bucket': 'Movies', 'path': 'w.mp4', 'type': 'video', 'date': 50, 'duration': 3725000, 'width': 96}");
        plugins = new PluginHost(activity, root, new PluginHost.JsSide() {
            @Override
            public void onCallback(String id, Object data, boolean keepAlive) {
                callback.invoke(data);
            }

            @Override
            public void onGlobalEvent(String eventName, Map<String, Object> params) {
            }
        });
        // The view is fetched only after this first component call.
        call("clearCheckedImages");
        view = (VelrotorAlbumView) plugins.getComponent("album").getHostView();
    }

    @Test
    public void gatedMethodsReplyWithTheRefusalAndLoadAlbumIsSkipped() throws Exception {
        call("getAlbumTypeNames");
        call("setEventCallback");
        call("getCheckedImagePaths");
        call("loadAlbum", "");
        // Four calls give three replies: loadAlbum answers nothing and, as the empty grid shows,
        // loads nothing.
        assertEquals(3, replies.size());
        for (Object reply : replies) {
            assertEquals(-1, ((JSONObject) reply).getIntValue("code"));
            assertTrue(((JSONObject) reply).getString("data").startsWith("Not registered: "));
        }
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    @Test
    public void albumTypePicksImagesVideosOrBothNewestFirstWithTotalsPerBucket() throws Exception {
        // Type 1 keeps only images: a, b and c make 3 in all, 2 of them in Camera, shown as b
        // (300), c (200), a (100).
        call("albumType", 1);
        assertEquals(JSON.parse("{'': 3, Camera: 2, Screenshots: 1}"), totals(load()));
        assertEquals(List.of(b, c, a), shown());
        call("albumType", 2);
        // Type 2 keeps the two videos, v in Camera and w in Movies.
        assertEquals(JSON.parse("{'': 2, Camera: 1, Movies: 1}"), totals(load()));
        call("albumType", 0);
        // Type 0 keeps both kinds, 5 in all, interleaved by date.
        assertEquals(JSON.parse("{'': 5, Camera: 3, Screenshots: 1, Movies: 1}"), totals(load()));
        assertEquals(List.of(b, v, c, a, w), shown());
    }

    @Test
    public void loadAlbumShowsOneBucketOrAllAfterTheCustomButtonsAndTappingOneSendsItsTag() throws Exception {
        view.setEventCallback(callback);
        // Only the button with an imagePath is listed, ahead of the media; the tag-only button
        // does not appear.
        call("setCustomButtons", JSON.parse("[{'imagePath': 'take.png', 'tag': 'camera'}, {'tag': 'no image'}]"));
        // Takes the Screenshots entry's albumId from the names reply, so only c is listed; an
        // empty ID afterwards brings back every item.
        for (Object name : load()) {
            if (((JSONObject) name).getString("name").equals("Screenshots")) {
                view.loadAlbum(((JSONObject) name).getString("albumId"));
            }
        }
        idle();
        assertEquals(List.of("take.png", c), shown());
        view.loadAlbum("");
        idle();
        assertEquals(List.of("take.png", b, v, c, a, w), shown());
        // Position 0 is the custom button, so a plain tap sends its tag as an onClickCustomButton
        // event.
        HostRunner.tap(view, 0, false);
        assertEquals(JSON.parse("{'type': 'onClickCustomButton', 'data': 'camera'}"), replies.get(replies.size() - 1));
    }

    @Test
    public void checksAreNumberedInPickOrderWhileOtherTypesAndItemsPastTheMaxAreCovered() throws Exception {
        view.setEventCallback(callback);
        // With a maximum of 2 and the list b, v, c, a, w, checking a (position 3) and then b
        // (position 0) numbers a 1 and b 2. The videos are covered because images are checked, and
        // c is covered because the maximum is reached.
        call("setMaxCount", 2);
        List<Integer> picks = new ArrayList<>();
        view.setOnCheckedChangedListener(list -> picks.add(list.size()));
        load();
        HostRunner.tap(view, 3, true);
        HostRunner.tap(view, 0, true);
        assertEquals(List.of("2", "", "", "1", ""), marks());
        assertEquals(List.of(false, true, true, false, true), covered());
        // The tap on the covered c changes nothing and sends no event. Unchecking a renumbers b to
        // 1 and uncovers c, while the videos stay covered.
        HostRunner.tap(view, 2, true);
        HostRunner.tap(view, 3, true);
        assertEquals(List.of("1", "", "", "", ""), marks());
        assertEquals(List.of(false, true, false, false, true), covered());
        assertEquals(JSON.parse("[{'type': 'onCheckedChanged', 'data': {'imagePath': '" + a + "', 'state': true}},"
                + "{'type': 'onCheckedChanged', 'data': {'imagePath': '" + b + "', 'state': true}},"
                + "{'type': 'onCheckedChanged', 'data': {'imagePath': '" + a + "', 'state': false}}]"), replies);
        // The listener receives the checked list after each change, giving sizes 1, 2, then 1.
        assertEquals(List.of(1, 2, 1), picks);
        view.getCheckedImagePaths(callback);
        // Index 3 follows the three onCheckedChanged events, because load removed its own reply.
        assertEquals(List.of(b), replies.get(3));
        call("clearCheckedImages");
        assertEquals(List.of("", "", "", "", ""), marks());
        assertEquals(List.of(false, false, false, false, false), covered());
    }

    @Test
    public void checkedVideosComeBackWithTheirOwnSavedThumbnailsAndVideosAreCoveredAtTheirMax() throws Exception {
        // With a video maximum of 2, checking v covers the three images but not w; checking w as
        // well leaves the covers unchanged.
        call("setMaxVideoCount", 2);
        load();
        TextView time = (TextView) grid().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.timeTextView);
        // 65000 ms is 65 seconds, shown as 01:05.
        assertEquals("01:05", time.getText().toString());
        HostRunner.tap(view, 1, true);
        assertEquals(List.of(true, false, true, true, false), covered());
        HostRunner.tap(view, 4, true);
        assertEquals(List.of(true, false, true, true, false), covered());
        assertEquals(List.of("", "1", "", "", "2"), marks());
        view.getCheckedImagePaths(callback);
        List<?> checked = (List<?>) replies.get(0);
        // Each checked video comes back as "path,thumbnail", and each video has its own thumbnail
        // file, sized from that video.
        String[] paths = checked.get(0).toString().split(","), second = checked.get(1).toString().split(",");
        assertEquals(v, paths[0]);
        assertEquals(64, BitmapFactory.decodeFile(paths[1]).getWidth());
        assertEquals(w, second[0]);
        assertEquals(96, BitmapFactory.decodeFile(second[1]).getWidth());
    }

    @Test
    public void setSpanCountLaysTheGridOutInThatManyColumns() throws Exception {
        load();
        // With 2 columns, positions 0 and 2 start consecutive rows; each cell is as tall as a
        // column is wide, and rows sit 2 dp apart.
        call("setSpanCount", 2);
        idle();
        View first = grid().findViewHolderForAdapterPosition(0).itemView;
        View second = grid().findViewHolderForAdapterPosition(2).itemView;
        assertEquals(grid().getWidth() / 2, first.getHeight());
        assertEquals(first.getTop() + first.getHeight(), second.getTop() - 2 * view.dp2px(1));
    }

    @Test
    public void tappingAnImageOpensTheBrowserAndAVideoThePreviewPage() throws Exception {
        load();
        // Position 0 is image b: a tap opens a dialog whose ImageView fills in later, so the test
        // polls up to 200 rounds of 20 ms.
        HostRunner.tap(view, 0, false);
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        ImageView image = HostRunner.find(browser.getWindow().getDecorView(), ImageView.class);
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(image.getDrawable());
        // Position 1 is video v; its tap starts the preview page, and the page built from that
        // intent plays v.
        HostRunner.tap(view, 1, false);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(VelrotorVideoPreviewActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(HostRunner.find(page.getWindow().getDecorView(), VideoView.class));
        assertEquals(v, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    private String add(String spec) throws Exception {
        return HostRunner.addMedia(activity, JSON.parseObject(spec));
    }

    /**
     * Wraps the arguments in a JSONArray for the component method, then idles the main looper so
     * posted work runs before the test reads results.
     */
    private void call(String method, Object... args) throws Exception {
        plugins.callComponent("velrotor_album_view", "album", method, (JSONArray) JSON.toJSON(List.of(args)));
        idle();
    }

    /** getAlbumTypeNames's reply, once the MediaStore query is back; the reply is not kept among the replies. */
    private JSONArray load() throws Exception {
        view.getAlbumTypeNames(callback);
        // Waits up to 200 rounds of 10 ms; removing the reply means index 0 of replies in a test
        // is its first event.
        for (int i = 0; i < 200 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        return (JSONArray) replies.remove(0);
    }

    /** Total by album name, the leading "all" entry under "". */
    private static JSONObject totals(JSONArray names) {
        JSONObject totals = new JSONObject();
        for (int i = 0; i < names.size(); i++) {
            JSONObject name = names.getJSONObject(i);
            // Takes the all entry's name to be exactly that text, which becomes ""; bucket names
            // are used unchanged.
            totals.put(name.getString("name").replace("所有图片", ""), name.get("total"));
        }
        // Also requires the first entry to have the empty albumId, which loadAlbum takes as every
        // bucket.
        assertEquals("", names.getJSONObject(0).getString("albumId"));
        return totals;
    }

    private RecyclerView grid() {
        return HostRunner.find(view, RecyclerView.class);
    }

    private List<String> shown() {
        List<String> paths = new ArrayList<>();
        for (VelrotorAlbumModel model : ((DataAdapter<VelrotorAlbumModel>) grid().getAdapter()).getDatas()) {
            paths.add(model.getPath());
        }
        return paths;
    }

    private List<String> marks() {
        List<String> marks = new ArrayList<>();
        // Reads the attached child views in layout order, so these lists match adapter positions
        // only while every item is laid out.
        for (int i = 0; i < grid().getChildCount(); i++) {
            marks.add(((TextView) grid().getChildAt(i).findViewById(R.id.checkTextView)).getText().toString());
        }
        return marks;
    }

    private List<Boolean> covered() {
        List<Boolean> covered = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            covered.add(grid().getChildAt(i).findViewById(R.id.cover_layout).getVisibility() == View.VISIBLE);
        }
        return covered;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
