/*
 * Bridges the IM SDK to JS: initSDK hands the SDK one listener of each kind owned by this
 * singleton, and each listener turns an SDK event into a keep-alive callback {type, data} on the
 * JS callback a module last stored for that kind. Events arrive only while such a callback is set.
 * Incoming messages are cached by msgID before they are forwarded. Modules add fetched messages
 * and group applications to the same caches, so later calls can find SDK objects from plain IDs.
 * The setters may run before or after initSDK, because each listener reads its callback field at
 * event time.
 */
package com.velrotor.txim.im;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.velrotor.txim.util.CallbackUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Initialises the IM SDK with its own listeners, which forward the SDK's events to the JS callbacks that the modules
 * set, as keep-alive callbacks {type: the listener method, data: the event}. It also caches the messages and group
 * applications that the modules look up by ID; received messages are cached too.
 */
public class TXIMManager {
    /**
     * Created on the first getInstance call; with the constructor private, every caller shares
     * this one set of callbacks and caches.
     */
    private static TXIMManager instance = null;

    /**
     * Each callback field holds at most one JS callback per listener kind. Setting a new one
     * replaces the old one, and while a field is null CallbackUtil drops the event.
     */
    private JSCallback sdkCallback;
    private JSCallback simpleMsgCallback;
    private JSCallback advancedMsgCallback;
    private JSCallback conversationCallback;
    private JSCallback groupCallback;
    /**
     * Messages by msgID; putting a message whose ID is already present replaces the earlier one.
     */
    private final Map<String, V2TIMMessage> messages = new HashMap<>();
    /**
     * Keys are two-element lists, [groupID, fromUser] and [groupID, null]; lists from
     * Arrays.asList compare by content, so a freshly built key finds the stored entry.
     */
    private final Map<List<String>, V2TIMGroupApplication> groupApplications = new HashMap<>();

    private TXIMManager() {
    }

    /**
     * Checks twice around the class lock, so concurrent first calls still create one instance
     * while later calls skip the lock.
     */
    public static TXIMManager getInstance() {
        if (instance == null) {
            synchronized (TXIMManager.class) {
                if (instance == null) {
                    instance = new TXIMManager();
                }
            }
        }
        return instance;
    }

    /**
     * Events with nothing to send pass null data, which leaves the data key out of the callback
     * object; onSelfInfoUpdated sends the user info converted to JSON.
     */
    private final V2TIMSDKListener sdkListener = new V2TIMSDKListener() {
        @Override
        public void onConnecting() {
            CallbackUtil.onKeepAliveCallback("onConnecting", null, sdkCallback);
        }

        @Override
        public void onConnectSuccess() {
            CallbackUtil.onKeepAliveCallback("onConnectSuccess", null, sdkCallback);
        }

        @Override
        public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
            CallbackUtil.onKeepAliveCallback("onSelfInfoUpdated", JSON.toJSON(info), sdkCallback);
        }
    };

    /**
     * Each event becomes an object of its named SDK arguments, and custom payload bytes are sent
     * as a string.
     */
    private final V2TIMSimpleMsgListener simpleMsgListener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
            forward("onRecvC2CTextMessage", simpleMsgCallback, "msgID", msgID, "sender", sender, "text", text);
        }

        @Override
        public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
            forward("onRecvC2CCustomMessage", simpleMsgCallback, "msgID", msgID, "sender", sender, "customData",
                    text(customData));
        }

        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            forward("onRecvGroupTextMessage", simpleMsgCallback, "msgID", msgID, "groupID", groupID, "sender", sender,
                    "text", text);
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender,
                                             byte[] customData) {
            forward("onRecvGroupCustomMessage", simpleMsgCallback, "msgID", msgID, "groupID", groupID, "sender",
                    sender, "customData", text(customData));
        }
    };

    /** Forwards an event whose data is an object of the given keys and values, the values as JSON. */
    private static void forward(String type, JSCallback callback, Object... keysAndValues) {
        JSONObject data = new JSONObject();
        // keysAndValues must alternate a String key and its value, because an odd count fails at i
        // + 1. Example: forward("onGroupCreated", cb, "groupID", "g1") sends {type:
        // "onGroupCreated", data: {groupID: "g1"}}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], JSON.toJSON(keysAndValues[i + 1]));
        }
        CallbackUtil.onKeepAliveCallback(type, data, callback);
    }

    /**
     * Decodes the bytes with the platform's default charset; null bytes stay null, so that key
     * carries no value.
     */
    private static String text(byte[] data) {
        return data == null ? null : new String(data);
    }

    private final V2TIMAdvancedMsgListener advancedMsgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            // Cached before forwarding, so a module that later receives this message's ID from JS
            // can get the SDK object back through getMessage.
            putMessage(msg);
            CallbackUtil.onKeepAliveCallback("onRecvNewMessage", TXIMConverter.convertMessage(msg),
                    advancedMsgCallback);
        }

        @Override
        public void onRecvMessageRevoked(String msgID) {
            // Only the revoked ID is sent, and any cached message with that ID stays in the map.
            CallbackUtil.onKeepAliveCallback("onRecvMessageRevoked", msgID, advancedMsgCallback);
        }
    };

    private final V2TIMConversationListener conversationListener = new V2TIMConversationListener() {
        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            // The whole list is sent as one JSON array per event.
            CallbackUtil.onKeepAliveCallback("onNewConversation", JSON.toJSON(conversationList), conversationCallback);
        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            CallbackUtil.onKeepAliveCallback("onConversationChanged", JSON.toJSON(conversationList),
                    conversationCallback);
        }
    };

    /**
     * Every group event goes through forward, so data is always an object keyed by the SDK
     * argument names; isAgreeJoin becomes a JSON boolean.
     */
    private final V2TIMGroupListener groupListener = new V2TIMGroupListener() {
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            forward("onMemberEnter", groupCallback, "groupID", groupID, "memberList", memberList);
        }

        @Override
        public void onGroupCreated(String groupID) {
            forward("onGroupCreated", groupCallback, "groupID", groupID);
        }

        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
            forward("onGroupDismissed", groupCallback, "groupID", groupID, "opUser", opUser);
        }

        @Override
        public void onQuitFromGroup(String groupID) {
            forward("onQuitFromGroup", groupCallback, "groupID", groupID);
        }

        @Override
        public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
            forward("onMemberLeave", groupCallback, "groupID", groupID, "member", member);
        }

        @Override
        public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser,
                                    List<V2TIMGroupMemberInfo> memberList) {
            forward("onMemberInvited", groupCallback, "groupID", groupID, "opUser", opUser, "memberList", memberList);
        }

        @Override
        public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser,
                                   List<V2TIMGroupMemberInfo> memberList) {
            forward("onMemberKicked", groupCallback, "groupID", groupID, "opUser", opUser, "memberList", memberList);
        }

        @Override
        public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
            forward("onGroupInfoChanged", groupCallback, "groupID", groupID, "changeInfos", changeInfos);
        }

        @Override
        public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
            forward("onReceiveJoinApplication", groupCallback, "groupID", groupID, "member", member, "opReason",
                    opReason);
        }

        @Override
        public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin,
                                           String opReason) {
            forward("onApplicationProcessed", groupCallback, "groupID", groupID, "opUser", opUser, "isAgreeJoin",
                    isAgreeJoin, "opReason", opReason);
        }

        @Override
        public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser,
                                         List<V2TIMGroupMemberInfo> memberList) {
            forward("onGrantAdministrator", groupCallback, "groupID", groupID, "opUser", opUser, "memberList",
                    memberList);
        }

        @Override
        public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser,
                                          List<V2TIMGroupMemberInfo> memberList) {
            forward("onRevokeAdministrator", groupCallback, "groupID", groupID, "opUser", opUser, "memberList",
                    memberList);
        }
    };

    /**
     * Initialises the SDK with the config's logLevel and registers this manager's listeners; replies code 0, or -2
     * when the SDK refuses the parameters.
     */
    public void initSDK(Context context, int sdkAppID, JSONObject config, JSCallback callback) {
        V2TIMSDKConfig sdkConfig = new V2TIMSDKConfig();
        // Without a config, or without a logLevel key, the SDK config keeps its default log level.
        if (config != null && config.containsKey("logLevel")) {
            sdkConfig.setLogLevel(config.getIntValue("logLevel"));
        }
        // sdkListener is handed over here, so connection events reach sdkCallback whenever one is
        // set.
        boolean success = V2TIMManager.getInstance().initSDK(context, sdkAppID, sdkConfig, sdkListener);
        // The other four listeners are attached only after a successful init; on failure none of
        // them is registered and none of their events is forwarded.
        if (success) {
            V2TIMManager.getInstance().addSimpleMsgListener(simpleMsgListener);
            V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener);
            V2TIMManager.getConversationManager().setConversationListener(conversationListener);
            V2TIMManager.getInstance().setGroupListener(groupListener);
        }
        // Success replies {code: 0} with no data; failure replies {code: -2, data: "param is
        // error"}.
        CallbackUtil.onCallback(success ? 0 : -2, success ? null : "param is error", callback);
    }

    /**
     * Like the setters below, stores the callback that the matching listener reads at each event.
     */
    public void setSDKListener(JSCallback jsCallback) {
        sdkCallback = jsCallback;
    }

    /**
     * Replaces any earlier callback instead of adding a second one, so only one JS callback
     * receives these events.
     */
    public void addSimpleMsgListener(JSCallback jsCallback) {
        simpleMsgCallback = jsCallback;
    }

    /**
     * Clearing the field makes later simple-message events drop silently.
     */
    public void removeSimpleMsgListener() {
        simpleMsgCallback = null;
    }

    public void addAdvancedMsgListener(JSCallback jsCallback) {
        advancedMsgCallback = jsCallback;
    }

    public void removeAdvancedMsgListener() {
        advancedMsgCallback = null;
    }

    public void setConversationListener(JSCallback jsCallback) {
        conversationCallback = jsCallback;
    }

    public void setGroupListener(JSCallback jsCallback) {
        groupCallback = jsCallback;
    }

    /**
     * Ignores a null message or one without a msgID, so the map never gets a null key.
     */
    public void putMessage(V2TIMMessage message) {
        if (message != null && message.getMsgID() != null) {
            messages.put(message.getMsgID(), message);
        }
    }

    /**
     * The list itself must not be null; null entries inside it are skipped by putMessage.
     */
    public void putMessages(List<V2TIMMessage> messageList) {
        for (V2TIMMessage message : messageList) {
            putMessage(message);
        }
    }

    /**
     * Returns null for a null ID or an ID that was never put.
     */
    public V2TIMMessage getMessage(String msgID) {
        return msgID == null ? null : messages.get(msgID);
    }

    public void putGroupApplications(List<V2TIMGroupApplication> applications) {
        for (V2TIMGroupApplication application : applications) {
            // Only applications whose handle status is 0 are cached; all others are left out.
            if (application.getHandleStatus() == 0) {
                // The [groupID, null] entry lets a lookup without a user find an application of
                // that group, and when several qualify the last one in the list wins. Example:
                // applications from u1 and then u2 to group g give [g, null] → u2's, [g, u1] →
                // u1's and [g, u2] → u2's.
                groupApplications.put(Arrays.asList(application.getGroupID(), null), application);
                groupApplications.put(Arrays.asList(application.getGroupID(), application.getFromUser()), application);
            }
        }
    }

    /**
     * A null fromUser returns the group-level entry; the result is null when no key matches.
     */
    public V2TIMGroupApplication getGroupApplication(String groupID, String fromUser) {
        return groupApplications.get(Arrays.asList(groupID, fromUser));
    }
}
