// Stand-in for the Tencent IM SDK (see V2TIMManager): the relation to a user; resultType 0 none, 1 in my friends,
// 2 I am in theirs, 3 both.
package com.tencent.imsdk.v2;

public class V2TIMFriendCheckResult {
    String userID;
    int resultType;

    public String getUserID() {
        return userID;
    }

    public int getResultType() {
        return resultType;
    }
}
