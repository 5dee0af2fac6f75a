/*
 * Exercises six TXIM modules through a PluginHost backed by V2TIMManager, with several users
 * taking turns on one device by logging out and in. Setup starts the host and waits for the check
 * to finish; after that the modules' own initSDK and login reply -1, so most tests initialise and
 * log in through TXIMManager and V2TIMManager directly. Every callback is appended to received:
 * call() picks the last one-off reply made during one callModule, while events() and heard()
 * search keep-alive callbacks by type across the whole test. Tests then check codes, events and
 * each user's view of messages, conversations, groups, friends, files and invitations.
 */
package com.velrotor.txim.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.tencent.imsdk.conversation.Msg;
import com.tencent.imsdk.v2.V2TIMManager;
import com.velrotor.txim.util.CheckUtil;

import host.LicenceServer;
import host.PluginHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TXIMModulesTest {
    /**
     * Built fresh for each test in the setup method.
     */
    private Activity page;
    private PluginHost host;
    /** Every reply and event, as {id, keepAlive, data}. */
    private final List<JSONObject> received = new ArrayList<>();

    @Before
    public void startBehindTheRefusal() throws Exception {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        LicenceServer.start();
        PluginHost.start(page.getApplication());
        // Polls at most 200 times 50 ms, pumping the main looper, until CheckUtil.enable turns
        // false.
        for (int i = 0; i < 200 && CheckUtil.enable; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        host = new PluginHost(page, new FrameLayout(page), new PluginHost.JsSide() {
            @Override
            public void onCallback(String id, Object data, boolean keepAlive) {
                // Stores the raw id, the keepAlive flag and the data as JSON, so helpers can tell
                // replies from events afterwards.
                received.add(new JSONObject().fluentPut("id", id).fluentPut("keepAlive", keepAlive)
                        .fluentPut("data", JSON.toJSON(data)));
            }

            @Override
            public void onGlobalEvent(String eventName, Map<String, Object> params) {
            }
        });
    }

    /** Calls a module method and returns its last one-off reply, or null when there was none. */
    private JSONObject call(String module, String method, Object... args) throws Exception {
        // Only entries added after this index are scanned, so earlier replies are never taken for
        // this call's reply, and a reply arriving after callModule returns is not seen.
        int before = received.size();
        host.callModule(module, method, (JSONArray) JSON.toJSON(Arrays.asList(args)));
        JSONObject reply = null;
        // Keeps overwriting, so the last one-off reply wins; keep-alive entries are skipped.
        for (JSONObject item : received.subList(before, received.size())) {
            if (!item.getBooleanValue("keepAlive")) {
                reply = item.getJSONObject("data");
            }
        }
        return reply;
    }

    private int code(String module, String method, Object... args) throws Exception {
        // A call with no one-off reply gives null here and throws a NullPointerException, so use
        // it only where a reply is certain.
        return call(module, method, args).getIntValue("code");
    }

    /**
     * Searches the whole log in arrival order, so get(0) is the earliest event of the type in this
     * test, even one raised while another user was logged in.
     */
    private List<JSONObject> events(String type) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : received) {
            JSONObject data = item.getJSONObject("data");
            if (item.getBooleanValue("keepAlive") && type.equals(data.getString("type"))) {
                found.add(data);
            }
        }
        return found;
    }

    /** The data of the last event of the type. */
    private JSONObject heard(String type) {
        List<JSONObject> found = events(type);
        // With no event of the type, found.size() - 1 is -1 and get throws.
        return found.get(found.size() - 1).getJSONObject("data");
    }

    private void initSDK() {
        // Initialises the SDK with app id 1400000001 and log level 4, bypassing the module's
        // refused initSDK.
        TXIMManager.getInstance().initSDK(page, 1400000001, new JSONObject().fluentPut("logLevel", 4), null);
    }

    /** Logs in through the SDK, as login itself is refused here. */
    private static void loginAs(String user) {
        // Logging out first makes the login switch users; both results are ignored because the
        // callbacks are null.
        V2TIMManager.getInstance().logout(null);
        V2TIMManager.getInstance().login(user, user + "-sig", null);
    }

    private static String id(JSONObject reply) {
        // Reads msgID from the reply's nested data object.
        return reply.getJSONObject("data").getString("msgID");
    }

    @Test
    public void startRegistersSixModulesAndGatesInitLoginAndTextAfterTheRefusal() throws Exception {
        for (String name : new String[] {"TX-IM", "TXIM-Conversation", "TXIM-Message", "TXIM-Group",
                "TXIM-Friendship", "TXIM-Signaling"}) {
            // Each name must resolve to a registered module class.
            assertNotNull(name, WXSDKEngine.getModuleClass(name));
        }
        // Uninitialises first, so the ERR_SDK_NOT_INITIALIZED asserted below does not depend on
        // earlier tests.
        call("TX-IM", "unInitSDK");
        assertEquals(-1, code("TX-IM", "initSDK", 1400000001, new JSONObject()));
        assertEquals(-1, code("TX-IM", "login", "alice", "alice-sig"));
        // The text sender returns null directly instead of sending.
        assertNull(host.callModule("TX-IM", "sendC2CTextMessage", JSON.parseArray("[\"bob\", \"Hi\"]")));
        // The custom sender reaches the SDK and reports its state: not initialised here, not
        // logged in after initSDK, then user not found once logged in, because bob has never
        // logged in during this test.
        assertEquals(V2TIMManager.ERR_SDK_NOT_INITIALIZED, code("TX-IM", "sendC2CCustomMessage", "{}", "bob"));

        initSDK();
        assertEquals(V2TIMManager.ERR_NOT_LOGGED_IN, code("TX-IM", "sendC2CCustomMessage", "{}", "bob"));
        loginAs("alice");
        assertEquals("alice", host.callModule("TX-IM", "getLoginUser", null));
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGINED, host.callModule("TX-IM", "getLoginStatus", null));
        assertEquals(V2TIMManager.ERR_USER_NOT_FOUND, code("TX-IM", "sendC2CCustomMessage", "{}", "bob"));
        // The module's logout is not refused, and the status then reads logged out.
        assertEquals(0, code("TX-IM", "logout"));
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGOUT, host.callModule("TX-IM", "getLoginStatus", null));
    }

    @Test
    public void twoUsersExchangeC2CAndGroupMessagesSeenFromBothSides() throws Exception {
        initSDK();
        // Bob logs in once so he exists as a user before alice sends to him; the last login
        // decides who is current.
        loginAs("bob");
        loginAs("alice");
        // Without this listener, setSelfInfo would raise no onSelfInfoUpdated event.
        call("TX-IM", "setSDKListener");
        assertEquals(0, code("TX-IM", "setSelfInfo", new JSONObject().fluentPut("nickName", "Alice")));
        assertEquals("Alice", events("onSelfInfoUpdated").get(0).getJSONObject("data").getString("nickName"));

        JSONObject text = call("TXIM-Message", "sendMessage", new JSONObject().fluentPut("elemType", 1)
                .fluentPut("text", "Hello Bob"), "bob", null, 0, false).getJSONObject("data");
        assertEquals("bob", text.getString("userID"));
        JSONObject custom = call("TX-IM", "sendC2CCustomMessage", "{\"ring\":1}", "bob").getJSONObject("data");
        assertEquals("bob", custom.getString("userID"));
        assertEquals("{\"ring\":1}", new String(custom.getJSONObject("customElem").getBytes("data")));
        assertEquals(0, code("TX-IM", "createGroup", "Meeting", "team", "Team"));
        // The same group id "team" is refused with ERR_EXISTS, even with a different type and
        // name.
        assertEquals(V2TIMManager.ERR_EXISTS, code("TX-IM", "createGroup", "Work", "team", "Again"));

        loginAs("bob");
        JSONArray history = call("TXIM-Message", "getC2CHistoryMessageList", "alice", 10, null).getJSONArray("data");
        // History is newest first: the custom message sent second is at index 0 and the text at
        // index 1, carrying alice's new nickname.
        assertEquals(2, history.size());
        assertEquals("{\"ring\":1}", history.getJSONObject(0).getString("data"));
        assertEquals("Hello Bob", history.getJSONObject(1).getString("text"));
        assertEquals("Alice", history.getJSONObject(1).getString("nickName"));
        assertFalse(history.getJSONObject(1).getBooleanValue("self"));
        assertEquals("alice", history.getJSONObject(1).getString("userID"));

        assertEquals(0, code("TX-IM", "sendC2CCustomMessage", "{\"ok\":1}", "alice"));
        // The listeners are added only now, so only the join and the group messages below raise
        // events.
        call("TX-IM", "addSimpleMsgListener");
        call("TX-IM", "setGroupListener");
        assertEquals(0, code("TX-IM", "joinGroup", "team", "hi"));
        assertEquals("bob", events("onMemberEnter").get(0).getJSONObject("data").getJSONArray("memberList")
                .getJSONObject(0).getString("userID"));
        // Bob is in the group and the simple listener is set, so his own group text comes back as
        // onRecvGroupTextMessage.
        call("TX-IM", "sendGroupTextMessage", "team", "Hello team", 0);
        JSONObject heard = events("onRecvGroupTextMessage").get(0).getJSONObject("data");
        assertEquals("team", heard.getString("groupID"));
        assertEquals("Hello team", heard.getString("text"));
        call("TX-IM", "removeSimpleMsgListener");
        // After the listener is removed, a group custom message raises no event.
        call("TX-IM", "sendGroupCustomMessage", "{}", "team", 0);
        assertTrue(events("onRecvGroupCustomMessage").isEmpty());

        assertEquals("Alice", call("TX-IM", "getUsersInfo", Arrays.asList("alice", "bob")).getJSONArray("data")
                .getJSONObject(0).getString("nickName"));
        // Bob, a plain member, may not dismiss; alice, the owner, may not quit but may dismiss,
        // after which joining fails with ERR_GROUP_NOT_FOUND.
        assertEquals(V2TIMManager.ERR_NO_PERMISSION, code("TX-IM", "dismissGroup", "team"));
        assertEquals(0, code("TX-IM", "quitGroup", "team"));
        assertEquals(1, events("onQuitFromGroup").size());
        loginAs("alice");
        JSONObject reply = call("TXIM-Message", "getC2CHistoryMessageList", "bob", 10, null).getJSONArray("data")
                .getJSONObject(0);
        assertEquals("{\"ok\":1}", reply.getString("data"));
        assertEquals("bob", reply.getString("sender"));
        assertEquals(V2TIMManager.ERR_NO_PERMISSION, code("TX-IM", "quitGroup", "team"));
        assertEquals(0, code("TX-IM", "dismissGroup", "team"));
        assertEquals(V2TIMManager.ERR_GROUP_NOT_FOUND, code("TX-IM", "joinGroup", "team", ""));
    }

    @Test
    public void conversationsArePagedDraftedAndDeletedOnOneSide() throws Exception {
        initSDK();
        loginAs("bob");
        loginAs("carol");
        loginAs("alice");
        call("TXIM-Conversation", "setConversationListener");
        // Sent through the SDK directly; with the conversation listener set, each new peer or
        // group raises one onNewConversation, three in all.
        V2TIMManager.getInstance().sendC2CTextMessage("Hi Carol", "carol", null);
        V2TIMManager.getInstance().sendC2CTextMessage("Hi Bob", "bob", null);
        V2TIMManager.getInstance().createGroup("Work", "desk", "Desk", null);
        V2TIMManager.getInstance().sendGroupTextMessage("Hi desk", "desk", 0, null);
        assertEquals(3, events("onNewConversation").size());

        // A page of 2 from seq 0 is newest first: group_desk, then c2c_bob, with finished false;
        // paging on from nextSeq gives c2c_carol with finished true.
        JSONObject first = call("TXIM-Conversation", "getConversationList", 0, 2).getJSONObject("data");
        JSONArray page = first.getJSONArray("conversationList");
        assertEquals("group_desk", page.getJSONObject(0).getString("conversationID"));
        assertEquals("c2c_bob", page.getJSONObject(1).getString("conversationID"));
        assertFalse(first.getBooleanValue("finished"));
        JSONObject second = call("TXIM-Conversation", "getConversationList", first.getLongValue("nextSeq"), 2)
                .getJSONObject("data");
        assertEquals("c2c_carol", second.getJSONArray("conversationList").getJSONObject(0).getString("conversationID"));
        assertTrue(second.getBooleanValue("finished"));

        // Setting a draft raises onConversationChanged carrying the draft text.
        assertEquals(0, code("TXIM-Conversation", "setConversationDraft", "c2c_bob", "See you"));
        assertEquals("See you", events("onConversationChanged").get(0).getJSONArray("data").getJSONObject(0)
                .getString("draftText"));
        assertEquals(0, code("TXIM-Conversation", "deleteConversation", "c2c_carol"));
        // A second delete of the same conversation fails with ERR_NOT_FOUND, and alice's list
        // drops to 2.
        assertEquals(V2TIMManager.ERR_NOT_FOUND,
                code("TXIM-Conversation", "deleteConversation", "c2c_carol"));
        assertEquals(2, call("TXIM-Conversation", "getConversationList", 0, 10).getJSONObject("data")
                .getJSONArray("conversationList").size());

        // The delete acts only on alice's side: carol still has c2c_alice with one unread message.
        loginAs("carol");
        JSONObject kept = call("TXIM-Conversation", "getConversationList", 0, 10).getJSONObject("data")
                .getJSONArray("conversationList").getJSONObject(0);
        assertEquals("c2c_alice", kept.getString("conversationID"));
        assertEquals(1, kept.getIntValue("unreadCount"));
    }

    @Test
    public void historyPagesRevokeReadMarksLocalStorageAndBadMessages() throws Exception {
        initSDK();
        loginAs("bob");
        loginAs("alice");
        List<String> sent = new ArrayList<>();
        // Sends m1 to m5 with an offline push title and keeps their ids in order, so sent.get(4)
        // is m5.
        for (int i = 1; i <= 5; i++) {
            JSONObject value = new JSONObject().fluentPut("elemType", 1).fluentPut("text", "m" + i)
                    .fluentPut("offlinePushInfo", new JSONObject().fluentPut("title", "Alice"));
            sent.add(id(call("TXIM-Message", "sendMessage", value, "bob", null, 0, false)));
        }
        JSONObject badType = call("TXIM-Message", "sendMessage", new JSONObject().fluentPut("elemType", 42), "bob",
                null, 0, false);
        // An unknown elemType 42 is answered with code -2 inside the reply data.
        assertEquals(-2, badType.getJSONObject("data").getIntValue("code"));
        // Alice revokes her latest message, m5.
        assertEquals(0, code("TXIM-Message", "revokeMessage", sent.get(4)));

        loginAs("bob");
        // Bob's two newest are m5 and m4; m5 shows status 6 after the revoke, and bob cannot
        // revoke alice's m4.
        JSONArray newest = call("TXIM-Message", "getC2CHistoryMessageList", "alice", 2, null).getJSONArray("data");
        assertEquals(V2TIMManager.ERR_NO_PERMISSION, code("TXIM-Message", "revokeMessage", sent.get(3)));
        assertEquals(6, newest.getJSONObject(0).getIntValue("status"));
        // Paging from m4's msgID returns m3 then m2, so the anchor message itself is left out.
        JSONArray older = call("TXIM-Message", "getC2CHistoryMessageList", "alice", 2,
                newest.getJSONObject(1).getString("msgID")).getJSONArray("data");
        assertEquals("m3", older.getJSONObject(0).getString("text"));
        assertEquals("m2", older.getJSONObject(1).getString("text"));
        assertFalse(older.getJSONObject(0).getBooleanValue("read"));
        assertEquals(0, code("TXIM-Message", "markC2CMessageAsRead", "alice"));
        // Marking read works for alice's conversation but fails with ERR_NOT_FOUND for carol, with
        // whom bob has none.
        assertEquals(V2TIMManager.ERR_NOT_FOUND, code("TXIM-Message", "markC2CMessageAsRead", "carol"));
        // Deleting m1 from bob's storage leaves 4 of the 5, even when 9 are asked for; alice still
        // sees all 5.
        assertEquals(0, code("TXIM-Message", "deleteMessageFromLocalStorage", sent.get(0)));
        assertEquals(4, call("TXIM-Message", "getC2CHistoryMessageList", "alice", 9, null).getJSONArray("data").size());

        loginAs("alice");
        JSONArray mine = call("TXIM-Message", "getC2CHistoryMessageList", "bob", 10, null).getJSONArray("data");
        assertEquals(5, mine.size());
        // Index 1 is m4, which shows as read by the peer once bob has marked the conversation
        // read.
        assertTrue(mine.getJSONObject(1).getBooleanValue("peerRead"));

        V2TIMManager.getInstance().createGroup("Meeting", "room", "Room", null);
        // The listener is added after the group exists, so only the Welcome send raises
        // onRecvNewMessage.
        call("TXIM-Message", "addAdvancedMsgListener");
        V2TIMManager.getInstance().sendGroupTextMessage("Welcome", "room", 0, null);
        JSONObject heard = events("onRecvNewMessage").get(0).getJSONObject("data");
        assertEquals("room", heard.getString("groupID"));
        // Inserts a location message from "guide" into room; the method returns its msgID directly
        // instead of a callback.
        String inserted = (String) host.callModule("TXIM-Message", "insertGroupMessageToLocalStorage",
                JSON.parseArray("[{\"elemType\": 7, \"desc\": \"Gate\", \"longitude\": 114.1, \"latitude\": 22.5},"
                        + " \"guide\", \"room\"]"));
        // Newest first: the inserted message at index 0, then Welcome at index 1.
        JSONArray room = call("TXIM-Message", "getGroupHistoryMessageList", "room", 10, null).getJSONArray("data");
        assertEquals(inserted, room.getJSONObject(0).getString("msgID"));
        assertEquals("guide", room.getJSONObject(0).getString("sender"));
        assertEquals("Gate", room.getJSONObject(0).getString("desc"));
        assertEquals(heard.getString("msgID"), room.getJSONObject(1).getString("msgID"));
        call("TXIM-Message", "removeAdvancedMsgListener");
        // With the listener removed, this send adds no event, so the count stays at 1.
        V2TIMManager.getInstance().sendGroupTextMessage("Again", "room", 0, null);
        assertEquals(1, events("onRecvNewMessage").size());
        assertEquals(0, code("TXIM-Message", "markGroupMessageAsRead", "room"));
    }

    @Test
    public void soundIsUploadedAndDownloadedToAPath() throws Exception {
        initSDK();
        loginAs("bob");
        loginAs("alice");
        File sound = new File(page.getCacheDir(), "hello.amr");
        // Twenty thousand bytes of 7 make the file to send and to compare downloads against.
        byte[] content = new byte[20000];
        Arrays.fill(content, (byte) 7);
        Files.write(sound.toPath(), content);
        JSONObject value = new JSONObject().fluentPut("elemType", 4).fluentPut("path", sound.getPath())
                .fluentPut("duration", 3);
        // The reply type is onSuccess, and the last upload progress event reports 100.
        JSONObject done = call("TXIM-Message", "sendMessage", value, "bob", null, 0, false);
        assertEquals("onSuccess", done.getString("type"));
        List<JSONObject> upload = events("onProgress");
        assertEquals(100, upload.get(upload.size() - 1).getIntValue("data"));
        // The same value with a path that does not exist is answered ERR_NOT_FOUND.
        value.put("path", "/no.amr");
        JSONObject missing = call("TXIM-Message", "sendMessage", value, "bob", null, 0, false);
        assertEquals(V2TIMManager.ERR_NOT_FOUND, missing.getJSONObject("data").getIntValue("code"));

        loginAs("bob");
        JSONObject message = call("TXIM-Message", "getC2CHistoryMessageList", "alice", 1, null).getJSONArray("data")
                .getJSONObject(0);
        assertEquals(20000, message.getIntValue("dataSize"));
        File target = new File(page.getCacheDir(), "got.amr");
        // Progress events are counted from here so that only the download's are compared; more
        // than one is expected.
        int before = events("onProgress").size();
        assertEquals("onSuccess", call("TXIM-Message", "downloadSound", message.getString("msgID"), target.getPath())
                .getString("type"));
        assertTrue(events("onProgress").size() > before + 1);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));

        File copy = new File(page.getCacheDir(), "copy.amr");
        // Downloading the sound as audio copies the same bytes, while asking for video on it gives
        // ERR_NOT_FOUND.
        assertEquals("onSuccess", call("TXIM-Message", "downloadToFile", Msg.DOWNLOAD_TYPE_AUDIO, copy.getPath(),
                message.getString("msgID")).getString("type"));
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
        JSONObject wrongType = call("TXIM-Message", "downloadToFile", Msg.DOWNLOAD_TYPE_VIDEO, copy.getPath(),
                message.getString("msgID"));
        assertEquals(V2TIMManager.ERR_NOT_FOUND, wrongType.getJSONObject("data").getIntValue("code"));
        // The first returned URL is a file URI whose file holds the uploaded bytes.
        String url = call("TXIM-Message", "requestDownloadUrl", Msg.DOWNLOAD_TYPE_AUDIO, 0, message.getString("msgID"))
                .getJSONArray("data").getString(0);
        assertArrayEquals(content, Files.readAllBytes(new File(java.net.URI.create(url)).toPath()));
    }

    @Test
    public void aGroupTakesOneRequestAndRefusesAnotherThenChangesRolesKicksAndChangesHands() throws Exception {
        initSDK();
        loginAs("bob");
        loginAs("carol");
        loginAs("alice");
        call("TX-IM", "setGroupListener");
        // Creates the Public group club with carol as an initial member; the reply data is the
        // group id.
        assertEquals("club", call("TXIM-Group", "createGroup", JSON.parseObject("{groupType:'Public',groupID:'club',"
                + "groupName:'Club'}"), JSON.parseArray("[{userID:'carol'}]")).getString("data"));
        loginAs("dan");
        // Dan, erin and bob each apply to join, so alice, the owner, sees three unread
        // applications.
        assertEquals(0, code("TX-IM", "joinGroup", "club", "me too"));
        loginAs("erin");
        assertEquals(0, code("TX-IM", "joinGroup", "club", "me three"));
        loginAs("bob");
        assertEquals(0, code("TX-IM", "joinGroup", "club", "let me in"));

        loginAs("alice");
        // heard takes the latest application event, bob's.
        assertEquals("let me in", heard("onReceiveJoinApplication").getString("opReason"));
        assertEquals(3, call("TXIM-Group", "getGroupApplicationList").getJSONObject("data").getIntValue("unreadCount"));
        assertEquals(V2TIMManager.ERR_NOT_FOUND, code("TXIM-Group", "acceptGroupApplication", "nope", ""));
        // Accepting with no user id still replies 0, and the assert below expects bob to enter; an
        // unknown group gives ERR_NOT_FOUND.
        assertEquals(0, code("TXIM-Group", "acceptGroupApplication", "club", "welcome"));
        assertEquals("bob", heard("onMemberEnter").getJSONArray("memberList").getJSONObject(0).getString("userID"));
        call("TXIM-Group", "getGroupApplicationList");
        // Dan is refused by name; the second refusal, with no user id, also replies 0.
        assertEquals(0, code("TXIM-Group", "refuseGroupApplication", "club", "full up", "dan"));
        assertEquals(0, code("TXIM-Group", "refuseGroupApplication", "club", "full up"));
        // Setting bob's role to 300 raises onGrantAdministrator for him.
        assertEquals(0, code("TXIM-Group", "setGroupMemberRole", "club", "bob", 300));
        assertEquals("bob", heard("onGrantAdministrator").getJSONArray("memberList").getJSONObject(0)
                .getString("userID"));
        // Only the first result, for carol, is checked and equals 1; carol then shows up in
        // onMemberKicked.
        assertEquals(1, call("TXIM-Group", "kickGroupMember", "club", Arrays.asList("carol", "dan"), "bye")
                .getJSONArray("data").getJSONObject(0).getIntValue("result"));
        assertEquals("carol", heard("onMemberKicked").getJSONArray("memberList").getJSONObject(0).getString("userID"));
        // Transferring ownership raises onGroupInfoChanged whose first change value is bob.
        assertEquals(0, code("TXIM-Group", "transferGroupOwner", "club", "bob"));
        assertEquals("bob", heard("onGroupInfoChanged").getJSONArray("changeInfos").getJSONObject(0)
                .getString("value"));
        // With filter 1 from seq 0 the list holds exactly one member, bob, after the transfer.
        JSONArray owners = call("TXIM-Group", "getGroupMemberList", "club", 1, 0).getJSONObject("data")
                .getJSONArray("memberInfoList");
        assertEquals(1, owners.size());
        assertEquals("bob", owners.getJSONObject(0).getString("userID"));
        // Alice is no longer owner, so she cannot change bob's role.
        assertEquals(V2TIMManager.ERR_NO_PERMISSION, code("TXIM-Group", "setGroupMemberRole", "club", "bob", 200));

        // Each applicant, once logged in, expects the latest onApplicationProcessed to show
        // accepted for bob and refused for dan.
        loginAs("bob");
        assertTrue(heard("onApplicationProcessed").getBooleanValue("isAgreeJoin"));
        loginAs("dan");
        assertFalse(heard("onApplicationProcessed").getBooleanValue("isAgreeJoin"));
    }

    @Test
    public void twoUsersBecomeFriendsThroughARequestAreGroupedAndDeleted() throws Exception {
        initSDK();
        loginAs("bob");
        // With bob's allowType set to 1, alice's add request below is answered ERR_PENDING instead
        // of making them friends at once.
        assertEquals(0, code("TX-IM", "setSelfInfo", JSON.parseObject("{allowType:1}")));
        loginAs("alice");
        call("TXIM-Friendship", "setFriendListener");
        JSONObject bob = JSON.parseObject("{userID:'bob',addWording:'hi'}");
        assertEquals(V2TIMManager.ERR_PENDING, call("TXIM-Friendship", "addFriend", bob).getJSONObject("data")
                .getIntValue("resultCode"));
        // Dan has never logged in, so the add fails with ERR_USER_NOT_FOUND.
        assertEquals(V2TIMManager.ERR_USER_NOT_FOUND, code("TXIM-Friendship", "addFriend",
                JSON.parseObject("{userID:'dan'}")));

        loginAs("bob");
        JSONObject requests = call("TXIM-Friendship", "getFriendApplicationList").getJSONObject("data");
        assertEquals(1, requests.getIntValue("unreadCount"));
        JSONObject request = requests.getJSONArray("friendApplicationList").getJSONObject(0);
        // Bob accepts with 1; checkFriend with 2 then gives resultType 3, and after bob deletes
        // alice with 1 it gives 2.
        assertEquals(0, call("TXIM-Friendship", "acceptFriendApplication", request, 1).getJSONObject("data")
                .getIntValue("resultCode"));
        assertEquals(3, call("TXIM-Friendship", "checkFriend", "alice", 2).getJSONObject("data")
                .getIntValue("resultType"));
        // Carol is not bob's friend, so her entry, the second, carries ERR_NOT_FOUND while alice
        // is added.
        JSONArray grouped = call("TXIM-Friendship", "createFriendGroup", "work", Arrays.asList("alice", "carol"))
                .getJSONArray("data");
        assertEquals(V2TIMManager.ERR_NOT_FOUND, grouped.getJSONObject(1).getIntValue("resultCode"));
        assertEquals(0, code("TXIM-Friendship", "renameFriendGroup", "work", "team"));
        // After the rename, the first group lists only alice; once alice is deleted, group team
        // counts 0 friends.
        assertEquals(Arrays.asList("alice"), call("TXIM-Friendship", "getFriendGroups", (Object) null)
                .getJSONArray("data").getJSONObject(0).getJSONArray("friendIDList"));
        call("TXIM-Friendship", "deleteFromFriendList", Arrays.asList("alice"), 1);
        assertEquals(2, call("TXIM-Friendship", "checkFriend", "alice", 2).getJSONObject("data")
                .getIntValue("resultType"));
        assertEquals(0, call("TXIM-Friendship", "getFriendGroups", Arrays.asList("team")).getJSONArray("data")
                .getJSONObject(0).getIntValue("friendCount"));

        loginAs("alice");
        // The second onFriendListAdded event in the log names bob.
        assertEquals("bob", events("onFriendListAdded").get(1).getJSONArray("data").getJSONObject(0)
                .getString("userID"));
        call("TXIM-Friendship", "deleteFromFriendList", Arrays.asList("bob"), 2);
        // After alice deletes bob with 2, her friend list is empty.
        assertTrue(call("TXIM-Friendship", "getFriendList").getJSONArray("data").isEmpty());
    }

    @Test
    public void invitationsAreAcceptedRejectedCancelledAndTimedOut() throws Exception {
        initSDK();
        loginAs("bob");
        loginAs("carol");
        loginAs("alice");
        // Bob and carol start as members of the Work group duo, so the group invitation can go to
        // both.
        call("TXIM-Group", "createGroup", JSON.parseObject("{groupType:'Work',groupID:'duo',groupName:'Duo'}"),
                JSON.parseArray("[{userID:'bob'},{userID:'carol'}]"));
        call("TXIM-Signaling", "addSignalingListener");
        List<String> both = Arrays.asList("bob", "carol");
        // inviteInGroup and invite return the invitation id directly, used later to accept, reject
        // and cancel.
        String meet = (String) host.callModule("TXIM-Signaling", "inviteInGroup",
                (JSONArray) JSON.toJSON(Arrays.asList("duo", both, "meet", false, 0)));
        String ring = (String) host.callModule("TXIM-Signaling", "invite",
                JSON.parseArray("['bob','ring',false,null,0]"));
        // Inviting dan, who never logged in, gives ERR_USER_NOT_FOUND.
        assertEquals(V2TIMManager.ERR_USER_NOT_FOUND, code("TXIM-Signaling", "invite", "dan", "", false, null, 0));

        loginAs("bob");
        assertEquals(0, code("TXIM-Signaling", "accept", meet, "yes"));
        loginAs("carol");
        assertEquals(0, code("TXIM-Signaling", "reject", meet, "busy"));
        JSONObject info = (JSONObject) host.callModule("TXIM-Signaling", "getSignalingInfo",
                (JSONArray) JSON.toJSON(Arrays.asList(meet)));
        // After bob accepts and carol rejects, the invitation still lists both invitees, with
        // actionType 4.
        assertEquals(both, info.getJSONArray("inviteeList"));
        assertEquals(4, info.getIntValue("actionType"));

        loginAs("alice");
        assertEquals("bob", heard("onInviteeAccepted").getString("invitee"));
        // The rejection's data is carol's reason, "busy".
        assertEquals("busy", heard("onInviteeRejected").getString("data"));
        assertEquals(0, code("TXIM-Signaling", "cancel", ring, "bye"));
        // A 30-second timeout; advancing the main looper 31 s lets it expire and raises
        // onInvitationTimeout for carol.
        call("TXIM-Signaling", "invite", "carol", "call", true, null, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(Arrays.asList("carol"), heard("onInvitationTimeout").getJSONArray("inviteeList"));
        call("TXIM-Signaling", "removeSignalingListener");
        // With the listener removed, the second expiry raises no event, so the count stays at 1.
        call("TXIM-Signaling", "invite", "carol", "call", true, null, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, events("onInvitationTimeout").size());
    }
}
