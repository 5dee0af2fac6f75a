// Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk is served, but its core is a native Android library that
// talks to Tencent's IM service, so it cannot load here): one in-process IM service per app, as the README tells.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    public static final int ERR_SDK_NOT_INITIALIZED = 9001;
    public static final int ERR_NOT_LOGGED_IN = 9002;
    public static final int ERR_INVALID_PARAMETERS = 9003;
    public static final int ERR_USER_NOT_FOUND = 9004;
    public static final int ERR_GROUP_NOT_FOUND = 9005;
    public static final int ERR_NO_PERMISSION = 9006;
    public static final int ERR_NOT_FOUND = 9007;
    public static final int ERR_EXISTS = 9008;
    public static final int ERR_IO = 9009;
    /** A friend request was sent and waits for the other side. */
    public static final int ERR_PENDING = 9011;

    /** A call's failure, handed to its callback's onError. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** What the IM server keeps for one app. */
    static class Service {
        final Context app;
        final File files;
        final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
        final Map<String, V2TIMGroupInfo> groups = new HashMap<>();
        /** Each user's conversations by ID. */
        final Map<String, Map<String, V2TIMConversation>> conversations = new HashMap<>();
        final Map<String, V2TIMMessage> messages = new HashMap<>();
        final List<V2TIMGroupApplication> groupApplications = new ArrayList<>();
        /** Each user's friends by ID, and friend groups by name. */
        final Map<String, Map<String, V2TIMFriendInfo>> friends = new HashMap<>();
        final Map<String, Map<String, Set<String>>> friendGroups = new HashMap<>();
        final List<V2TIMFriendApplication> friendApplications = new ArrayList<>();
        final Map<String, V2TIMSignalingInfo> invitations = new HashMap<>();
        /** The events that wait for each user's next login. */
        final Map<String, List<Runnable>> waiting = new HashMap<>();
        /** Numbers IDs and orders conversations; shared by every service, so IDs stay unique in the process. */
        static long next;

        Service(Context app) {
            this.app = app;
            this.files = new File(app.getFilesDir(), "im-service");
            files.mkdirs();
        }

        Map<String, V2TIMConversation> conversationsOf(String user) {
            return conversations.computeIfAbsent(user, k -> new LinkedHashMap<>());
        }
    }

    interface Call<T> {
        T run() throws IOException;
    }

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private static final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();
    private static final V2TIMSignalingManager signalingManager = new V2TIMSignalingManager();

    Service service;
    private boolean initialized;
    private int logLevel;
    private String loginUser;
    private V2TIMSDKListener sdkListener;
    final List<V2TIMSimpleMsgListener> simpleMsgListeners = new CopyOnWriteArrayList<>();
    V2TIMGroupListener groupListener;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return friendshipManager;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return signalingManager;
    }

    /** Runs a call and hands its result or its failure to the callback; returns the result, or null on failure. */
    static <T> T run(V2TIMValueCallback<T> callback, Call<T> call) {
        T value;
        try {
            value = call.run();
        } catch (Failure e) {
            if (callback != null) {
                callback.onError(e.code, e.getMessage());
            }
            return null;
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(ERR_IO, String.valueOf(e.getMessage()));
            }
            return null;
        }
        if (callback != null) {
            callback.onSuccess(value);
        }
        return value;
    }

    static void run(final V2TIMCallback callback, Call<?> call) {
        run(callback == null ? null : new V2TIMValueCallback<Object>() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess(Object o) {
                callback.onSuccess();
            }
        }, (Call<Object>) call::run);
    }

    static void check(boolean condition, int code, String desc) {
        if (!condition) {
            throw new Failure(code, desc);
        }
    }

    static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    /** Runs an event now if the logged-in user is among its recipients; the others get it at their next login. */
    void notify(Collection<String> to, Runnable event, boolean keep) {
        for (String user : new ArrayList<>(to)) {
            if (user.equals(loginUser)) {
                event.run();
            } else if (keep) {
                service.waiting.computeIfAbsent(user, k -> new ArrayList<>()).add(event);
            }
        }
    }

    void notifyGroup(Collection<String> to, Consumer<V2TIMGroupListener> event) {
        notify(to, () -> {
            if (groupListener != null) {
                event.accept(groupListener);
            }
        }, true);
    }

    Service requireService() {
        check(initialized, ERR_SDK_NOT_INITIALIZED, "the SDK is not initialised: call initSDK first");
        return service;
    }

    String requireUser() {
        requireService();
        check(loginUser != null, ERR_NOT_LOGGED_IN, "no user is logged in: call login first");
        return loginUser;
    }

    /** The logged-in user's conversations by ID. */
    Map<String, V2TIMConversation> myConversations() {
        String user = requireUser();
        return service.conversationsOf(user);
    }

    V2TIMGroupInfo requireGroup(String groupID) {
        V2TIMGroupInfo group = requireService().groups.get(groupID);
        check(group != null, ERR_GROUP_NOT_FOUND, "no group " + groupID);
        return group;
    }

    void log(String text) {
        if (logLevel != V2TIMSDKConfig.V2TIM_LOG_NONE) {
            Log.i("IMService", text);
        }
    }

    String nextID(String prefix) {
        return prefix + "-" + (++Service.next);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Starts the SDK on the app's service (a new app gets a new service); false for a missing context or app ID. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        // Any positive sdkAppID is taken here, while the real SDK only works with an app ID
        // registered with Tencent's IM service.
        if (context == null || sdkAppID <= 0) {
            return false;
        }
        Context app = context.getApplicationContext();
        if (service == null || service.app != app) {
            service = new Service(app);
            loginUser = null;
        }
        initialized = true;
        logLevel = config == null ? V2TIMSDKConfig.V2TIM_LOG_INFO : config.getLogLevel();
        sdkListener = listener;
        log("initSDK " + sdkAppID);
        // onConnecting and onConnectSuccess both fire at once inside initSDK in this stub, while
        // the real SDK raises them as its connection to the service progresses.
        if (listener != null) {
            listener.onConnecting();
            listener.onConnectSuccess();
        }
        return true;
    }

    /** Stops the SDK: the user is logged out and every listener is dropped; the service keeps its data. */
    public void unInitSDK() {
        initialized = false;
        loginUser = null;
        sdkListener = null;
        simpleMsgListeners.clear();
        groupListener = null;
        messageManager.listeners.clear();
        conversationManager.listener = null;
        friendshipManager.listener = null;
        signalingManager.listeners.clear();
    }

    public void login(final String userID, final String userSig, V2TIMCallback callback) {
        // This stub accepts any non-empty userSig and calls back before login returns, while the
        // real SDK checks the signature with its server and reports the result asynchronously.
        run(callback, () -> {
            Service s = requireService();
            check(!empty(userID) && !empty(userSig), ERR_INVALID_PARAMETERS, "login needs a userID and a userSig");
            check(loginUser == null || loginUser.equals(userID), ERR_EXISTS, loginUser + " is logged in");
            if (!s.users.containsKey(userID)) {
                V2TIMUserFullInfo user = new V2TIMUserFullInfo();
                user.userID = userID;
                s.users.put(userID, user);
            }
            loginUser = userID;
            log("login " + userID);
            List<Runnable> events = s.waiting.remove(userID);
            if (events != null) {
                events.forEach(Runnable::run);
            }
            return null;
        });
    }

    public void logout(V2TIMCallback callback) {
        run(callback, () -> {
            log("logout " + requireUser());
            loginUser = null;
            return null;
        });
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getLoginStatus() {
        // Only logged in or logged out occur here because login finishes within the call, so the
        // real SDK's logging-in state (V2TIM_STATUS_LOGINING) is never returned.
        return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !simpleMsgListeners.contains(listener)) {
            simpleMsgListeners.add(listener);
        }
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.remove(listener);
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return messageManager.send(messageManager.createTextMessage(text), userID, null, 0, false, null, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = messageManager.createCustomMessage(customData);
        return messageManager.send(message, userID, null, 0, false, null, callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority,
                                       V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = messageManager.createTextMessage(text);
        return messageManager.send(message, null, groupID, priority, false, null, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority,
                                         V2TIMValueCallback<V2TIMMessage> callback) {
        return messageManager.send(messageManager.createCustomMessage(customData), null, groupID, priority,
                false, null, callback);
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        groupListener = listener;
    }

    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupType(groupType);
        info.setGroupID(groupID);
        info.setGroupName(groupName);
        groupManager.createGroup(info, null, callback);
    }

    V2TIMGroupMemberFullInfo memberInfo(String userID) {
        V2TIMGroupMemberFullInfo member = new V2TIMGroupMemberFullInfo();
        member.userID = userID;
        member.nickName = service.users.get(userID).nickName;
        return member;
    }

    V2TIMGroupMemberFullInfo addMember(V2TIMGroupInfo group, String userID, int role) {
        V2TIMGroupMemberFullInfo member = memberInfo(userID);
        member.role = role;
        member.joinTime = now();
        group.members.put(userID, member);
        return member;
    }

    /**
     * Joins a group at once when it takes anyone (V2TIM_GROUP_ADD_ANY); when it needs approval, makes a request for its
     * owner and admins to decide.
     */
    public void joinGroup(final String groupID, final String message, V2TIMCallback callback) {
        run(callback, () -> {
            String user = requireUser();
            V2TIMGroupInfo group = requireGroup(groupID);
            check(!group.members.containsKey(user), ERR_EXISTS, user + " is in group " + groupID + " already");
            check(group.getGroupAddOpt() != V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID, ERR_NO_PERMISSION,
                    "group " + groupID + " takes no requests");
            if (group.getGroupAddOpt() == V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY) {
                V2TIMGroupMemberFullInfo member = addMember(group, user,
                        V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
                notifyGroup(group.members.keySet(), l -> l.onMemberEnter(groupID, Collections.singletonList(member)));
                return null;
            }
            for (V2TIMGroupApplication open : service.groupApplications) {
                check(!open.groupID.equals(groupID) || !open.fromUser.equals(user) || open.handleStatus != 0,
                        ERR_EXISTS, user + " waits for group " + groupID + " already");
            }
            V2TIMGroupApplication application = new V2TIMGroupApplication();
            application.groupID = groupID;
            application.fromUser = user;
            application.requestMsg = message;
            application.addTime = now();
            service.groupApplications.add(application);
            V2TIMGroupMemberInfo from = memberInfo(user);
            notifyGroup(groupManager.managers(group), l -> l.onReceiveJoinApplication(groupID, from, message));
            return null;
        });
    }

    /** Leaves a group; its owner dismisses it instead. */
    public void quitGroup(final String groupID, V2TIMCallback callback) {
        run(callback, () -> {
            String user = requireUser();
            V2TIMGroupInfo group = requireGroup(groupID);
            check(group.members.containsKey(user), ERR_NO_PERMISSION, user + " is not in group " + groupID);
            check(!user.equals(group.owner), ERR_NO_PERMISSION, "the owner dismisses group " + groupID);
            V2TIMGroupMemberFullInfo member = group.members.remove(user);
            notifyGroup(Collections.singletonList(user), l -> l.onQuitFromGroup(groupID));
            notifyGroup(group.members.keySet(), l -> l.onMemberLeave(groupID, member));
            return null;
        });
    }

    public void dismissGroup(final String groupID, V2TIMCallback callback) {
        run(callback, () -> {
            String user = requireUser();
            V2TIMGroupInfo group = requireGroup(groupID);
            check(user.equals(group.owner), ERR_NO_PERMISSION, "only the owner dismisses group " + groupID);
            service.groups.remove(groupID);
            notifyGroup(group.members.keySet(), l -> l.onGroupDismissed(groupID, group.members.get(user)));
            return null;
        });
    }

    /** Each ID must name a user. */
    public void getUsersInfo(final List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        run(callback, () -> {
            requireUser();
            check(userIDList != null && !userIDList.isEmpty(), ERR_INVALID_PARAMETERS, "no user IDs");
            List<V2TIMUserFullInfo> found = new ArrayList<>();
            for (String userID : userIDList) {
                V2TIMUserFullInfo user = service.users.get(userID);
                check(user != null, ERR_USER_NOT_FOUND, "no user " + userID);
                found.add(user);
            }
            return found;
        });
    }

    /** Changes the fields of the logged-in user's profile that the given info sets. */
    public void setSelfInfo(final V2TIMUserFullInfo info, V2TIMCallback callback) {
        run(callback, () -> {
            check(info != null, ERR_INVALID_PARAMETERS, "no profile");
            String user = requireUser();
            V2TIMUserFullInfo self = service.users.get(user);
            if (info.given.contains("nickName")) {
                self.nickName = info.nickName;
            }
            if (info.given.contains("faceUrl")) {
                self.faceUrl = info.faceUrl;
            }
            if (info.given.contains("selfSignature")) {
                self.setSelfSignature(info.getSelfSignature());
            }
            if (info.given.contains("gender")) {
                self.setGender(info.getGender());
            }
            if (info.given.contains("allowType")) {
                self.setAllowType(info.getAllowType());
            }
            if (sdkListener != null) {
                sdkListener.onSelfInfoUpdated(self);
            }
            return null;
        });
    }
}
