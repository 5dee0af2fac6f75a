// Stand-in for the Tencent IM SDK (see V2TIMManager): a user's profile as a friend, with the relation to them (as in
// V2TIMFriendCheckResult), or its error code.
package com.tencent.imsdk.v2;

public class V2TIMFriendInfoResult {
    int resultCode;
    int relation;
    V2TIMFriendInfo friendInfo;

    public int getResultCode() {
        return resultCode;
    }

    public int getRelation() {
        return relation;
    }

    public V2TIMFriendInfo getFriendInfo() {
        return friendInfo;
    }
}
