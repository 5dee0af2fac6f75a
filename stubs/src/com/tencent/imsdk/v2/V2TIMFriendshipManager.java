// Stand-in for the Tencent IM SDK (see V2TIMManager): the friendship calls.
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Keeps every user's friends, friend groups and friend requests in the shared service maps and
 * list, not on the IM server as the SDK does. Because of that, one call can write both sides of a
 * friendship at once, as befriend(other, user, null) and unfriend(userID, user) do.
 */
public class V2TIMFriendshipManager {
    V2TIMFriendshipListener listener;

    private static V2TIMManager im() {
        return V2TIMManager.getInstance();
    }

    private void tell(String user, Consumer<V2TIMFriendshipListener> event) {
        im().notify(Collections.singletonList(user), () -> {
            if (listener != null) {
                event.accept(listener);
            }
        }, true);
    }

    private static Map<String, V2TIMFriendInfo> friendsOf(String user) {
        return im().service.friends.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    private static Map<String, Set<String>> groupsOf(String user) {
        return im().service.friendGroups.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    private static Set<String> requireGroup(String name) {
        Set<String> group = groupsOf(im().requireUser()).get(name);
        check(group != null, ERR_NOT_FOUND, "no friend group " + name);
        return group;
    }

    /** 1 when b is in a's friends, plus 2 when a is in b's. */
    private static int relation(String a, String b) {
        return (friendsOf(a).containsKey(b) ? 1 : 0) | (friendsOf(b).containsKey(a) ? 2 : 0);
    }

    private static V2TIMFriendOperationResult result(String userID, int code, String info) {
        V2TIMFriendOperationResult result = new V2TIMFriendOperationResult();
        result.userID = userID;
        result.resultCode = code;
        result.resultInfo = info;
        return result;
    }

    private static List<V2TIMFriendOperationResult> each(List<String> userIDList, Predicate<String> done) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        for (String userID : userIDList == null ? Collections.<String>emptyList() : userIDList) {
            results.add(done.test(userID) ? result(userID, 0, "") : result(userID, ERR_NOT_FOUND, "not for " + userID));
        }
        return results;
    }

    private void befriend(String user, String friend, String remark) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.userID = friend;
        info.friendRemark = remark;
        info.userProfile = im().service.users.get(friend);
        friendsOf(user).put(friend, info);
        tell(user, l -> l.onFriendListAdded(Collections.singletonList(info)));
    }

    /** Drops friend from user's friends and friend groups; false when they were no friend. */
    private boolean unfriend(String user, String friend) {
        if (friendsOf(user).remove(friend) == null) {
            return false;
        }
        for (Set<String> group : groupsOf(user).values()) {
            group.remove(friend);
        }
        tell(user, l -> l.onFriendListDeleted(Collections.singletonList(friend)));
        return true;
    }

    private void request(String owner, String userID, int type, V2TIMFriendAddApplication application) {
        V2TIMFriendApplication request = new V2TIMFriendApplication();
        request.owner = owner;
        request.userID = userID;
        request.type = type;
        request.addWording = application.addWording;
        request.remark = application.friendRemark;
        request.addTime = now();
        im().service.friendApplications.add(request);
        tell(owner, l -> l.onFriendApplicationListAdded(Collections.singletonList(request)));
    }

    private void remove(V2TIMFriendApplication request) {
        im().service.friendApplications.remove(request);
        tell(request.owner, l -> l.onFriendApplicationListDeleted(Collections.singletonList(request.userID)));
    }

    /** Removes the requests between two users from both of their lists. */
    private void drop(String a, String b) {
        for (V2TIMFriendApplication request : new ArrayList<>(im().service.friendApplications)) {
            if (request.owner.equals(a) && request.userID.equals(b)
                    || request.owner.equals(b) && request.userID.equals(a)) {
                remove(request);
            }
        }
    }

    private static List<V2TIMFriendApplication> mine() {
        String user = im().requireUser();
        List<V2TIMFriendApplication> found = new ArrayList<>();
        for (V2TIMFriendApplication request : im().service.friendApplications) {
            if (request.owner.equals(user)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The logged-in user's request with the given one's userID (one that came in, if incoming). */
    private static V2TIMFriendApplication find(V2TIMFriendApplication given, boolean incoming) {
        check(given != null, ERR_INVALID_PARAMETERS, "no friend request");
        for (V2TIMFriendApplication request : mine()) {
            if (request.userID.equals(given.userID)
                    && (!incoming || request.type == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN)) {
                return request;
            }
        }
        throw new Failure(ERR_NOT_FOUND, "no friend request of " + given.userID);
    }

    public void setFriendListener(V2TIMFriendshipListener listener) {
        this.listener = listener;
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        run(callback, () -> new ArrayList<>(friendsOf(im().requireUser()).values()));
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        run(callback, () -> {
            String user = im().requireUser();
            check(userIDList != null && !userIDList.isEmpty(), ERR_INVALID_PARAMETERS, "no user IDs");
            List<V2TIMFriendInfoResult> results = new ArrayList<>();
            for (String userID : userIDList) {
                V2TIMFriendInfoResult result = new V2TIMFriendInfoResult();
                V2TIMUserFullInfo profile = im().service.users.get(userID);
                result.resultCode = profile == null ? ERR_USER_NOT_FOUND : 0;
                result.relation = relation(user, userID);
                result.friendInfo = friendsOf(user).get(userID);
                if (result.friendInfo == null && profile != null) {
                    result.friendInfo = new V2TIMFriendInfo();
                    result.friendInfo.userID = userID;
                    result.friendInfo.userProfile = profile;
                }
                results.add(result);
            }
            return results;
        });
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        run(callback, () -> {
            String user = im().requireUser();
            V2TIMFriendInfo friend = info == null ? null : friendsOf(user).get(info.userID);
            check(friend != null, ERR_NOT_FOUND, "no such friend");
            friend.friendRemark = info.friendRemark;
            tell(user, l -> l.onFriendInfoChanged(Collections.singletonList(friend)));
            return null;
        });
    }

    public void addFriend(V2TIMFriendAddApplication application,
                          V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        run(callback, () -> {
            String user = im().requireUser();
            check(application != null && !user.equals(application.userID), ERR_INVALID_PARAMETERS, "add another user");
            String other = application.userID;
            V2TIMUserFullInfo profile = im().service.users.get(other);
            check(profile != null, ERR_USER_NOT_FOUND, "no user " + other);
            if (friendsOf(user).containsKey(other)) {
                return result(other, ERR_EXISTS, other + " is a friend already");
            }
            if (profile.getAllowType() == 2) {
                return result(other, ERR_NO_PERMISSION, other + " takes no friends");
            }
            if (profile.getAllowType() == 1) {
                drop(user, other);
                request(other, user, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN, application);
                request(user, other, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_SEND_OUT, application);
                return result(other, ERR_PENDING, "waits for " + other);
            }
            befriend(user, other, application.friendRemark);
            if (application.addType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH && !friendsOf(other).containsKey(user)) {
                befriend(other, user, null);
            }
            return result(other, 0, "");
        });
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType,
                                     V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        run(callback, () -> {
            String user = im().requireUser();
            return each(userIDList, userID -> unfriend(user, userID)
                    | (deleteType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH && unfriend(userID, user)));
        });
    }

    /**
     * Takes one user ID and gives one result, while the SDK's checkFriend takes a list of user IDs
     * and gives a list of results.
     */
    public void checkFriend(String userID, int checkType, V2TIMValueCallback<V2TIMFriendCheckResult> callback) {
        run(callback, () -> {
            String user = im().requireUser();
            check(im().service.users.containsKey(userID), ERR_USER_NOT_FOUND, "no user " + userID);
            V2TIMFriendCheckResult result = new V2TIMFriendCheckResult();
            result.userID = userID;
            result.resultType = relation(user, userID) & (checkType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH ? 3 : 1);
            return result;
        });
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        run(callback, () -> {
            V2TIMFriendApplicationResult result = new V2TIMFriendApplicationResult();
            result.friendApplicationList.addAll(mine());
            for (V2TIMFriendApplication request : result.friendApplicationList) {
                result.unreadCount += request.type == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN
                        && !request.read ? 1 : 0;
            }
            return result;
        });
    }

    public void acceptFriendApplication(V2TIMFriendApplication application, int acceptType,
                                        V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        run(callback, () -> {
            V2TIMFriendApplication request = find(application, true);
            drop(request.owner, request.userID);
            if (!friendsOf(request.userID).containsKey(request.owner)) {
                befriend(request.userID, request.owner, request.remark);
            }
            if (acceptType == V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD
                    && !friendsOf(request.owner).containsKey(request.userID)) {
                befriend(request.owner, request.userID, null);
            }
            return result(request.userID, 0, "");
        });
    }

    public void refuseFriendApplication(V2TIMFriendApplication application,
                                        V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        run(callback, () -> {
            V2TIMFriendApplication request = find(application, true);
            drop(request.owner, request.userID);
            return result(request.userID, 0, "");
        });
    }

    /** Removes the request from the logged-in user's list only. */
    public void deleteFriendApplication(V2TIMFriendApplication application, V2TIMCallback callback) {
        run(callback, () -> {
            remove(find(application, false));
            return null;
        });
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        run(callback, () -> {
            for (V2TIMFriendApplication request : mine()) {
                request.read = true;
            }
            tell(im().getLoginUser(), V2TIMFriendshipListener::onFriendApplicationListRead);
            return null;
        });
    }

    public void createFriendGroup(String groupName, List<String> userIDList,
                                  V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        run(callback, () -> {
            String user = im().requireUser();
            check(!empty(groupName), ERR_INVALID_PARAMETERS, "a friend group needs a name");
            check(!groupsOf(user).containsKey(groupName), ERR_EXISTS, "friend group " + groupName + " exists");
            Set<String> group = new LinkedHashSet<>();
            groupsOf(user).put(groupName, group);
            return each(userIDList, userID -> friendsOf(user).containsKey(userID) && group.add(userID));
        });
    }

    /** The named friend groups, or all of them for no names. */
    public void getFriendGroups(List<String> groupNameList, V2TIMValueCallback<List<V2TIMFriendGroup>> callback) {
        run(callback, () -> {
            List<V2TIMFriendGroup> found = new ArrayList<>();
            for (Map.Entry<String, Set<String>> entry : groupsOf(im().requireUser()).entrySet()) {
                if (groupNameList == null || groupNameList.isEmpty() || groupNameList.contains(entry.getKey())) {
                    V2TIMFriendGroup group = new V2TIMFriendGroup();
                    group.name = entry.getKey();
                    group.friendIDList.addAll(entry.getValue());
                    found.add(group);
                }
            }
            return found;
        });
    }

    public void deleteFriendGroup(List<String> groupNameList, V2TIMCallback callback) {
        run(callback, () -> {
            Map<String, Set<String>> groups = groupsOf(im().requireUser());
            check(groupNameList != null && groups.keySet().containsAll(groupNameList), ERR_NOT_FOUND,
                    "no such friend groups");
            groups.keySet().removeAll(groupNameList);
            return null;
        });
    }

    public void renameFriendGroup(String oldName, String newName, V2TIMCallback callback) {
        run(callback, () -> {
            Set<String> group = requireGroup(oldName);
            Map<String, Set<String>> groups = groupsOf(im().getLoginUser());
            check(!empty(newName) && !groups.containsKey(newName), ERR_EXISTS, "friend group " + newName + " exists");
            groups.remove(oldName);
            groups.put(newName, group);
            return null;
        });
    }

    public void addFriendsToFriendGroup(String groupName, List<String> userIDList,
                                        V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        run(callback, () -> {
            Set<String> group = requireGroup(groupName);
            return each(userIDList, userID -> friendsOf(im().getLoginUser()).containsKey(userID) && group.add(userID));
        });
    }

    public void deleteFriendsFromFriendGroup(String groupName, List<String> userIDList,
                                             V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        run(callback, () -> {
            Set<String> group = requireGroup(groupName);
            return each(userIDList, group::remove);
        });
    }
}
