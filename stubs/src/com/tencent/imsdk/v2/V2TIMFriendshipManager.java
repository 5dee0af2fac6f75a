// Stand-in for the Tencent IM SDK (see V2TIMManager): the friendship calls. This stand-in does not serve them yet:
// each answers ERR_UNSUPPORTED.
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.unsupported;

import java.util.List;

public class V2TIMFriendshipManager {
    public void setFriendListener(V2TIMFriendshipListener listener) {
        // Nothing is heard until the calls are served.
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        unsupported(callback);
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        unsupported(callback);
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        unsupported(callback);
    }

    public void addFriend(V2TIMFriendAddApplication application,
                          V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        unsupported(callback);
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType,
                                     V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        unsupported(callback);
    }

    public void checkFriend(String userID, int checkType, V2TIMValueCallback<V2TIMFriendCheckResult> callback) {
        unsupported(callback);
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        unsupported(callback);
    }

    public void acceptFriendApplication(V2TIMFriendApplication application, int acceptType,
                                        V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        unsupported(callback);
    }

    public void refuseFriendApplication(V2TIMFriendApplication application,
                                        V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        unsupported(callback);
    }

    public void deleteFriendApplication(V2TIMFriendApplication application, V2TIMCallback callback) {
        unsupported(callback);
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        unsupported(callback);
    }

    public void createFriendGroup(String groupName, List<String> userIDList,
                                  V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        unsupported(callback);
    }

    public void getFriendGroups(List<String> groupNameList, V2TIMValueCallback<List<V2TIMFriendGroup>> callback) {
        unsupported(callback);
    }

    public void deleteFriendGroup(List<String> groupNameList, V2TIMCallback callback) {
        unsupported(callback);
    }

    public void renameFriendGroup(String oldName, String newName, V2TIMCallback callback) {
        unsupported(callback);
    }

    public void addFriendsToFriendGroup(String groupName, List<String> userIDList,
                                        V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        unsupported(callback);
    }

    public void deleteFriendsFromFriendGroup(String groupName, List<String> userIDList,
                                             V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        unsupported(callback);
    }
}
