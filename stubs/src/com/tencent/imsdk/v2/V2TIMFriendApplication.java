// Stand-in for the Tencent IM SDK (see V2TIMManager): a friend request in the list of its owner, from userID
// (type 1, come in) or to userID (type 2, sent out).
package com.tencent.imsdk.v2;

public class V2TIMFriendApplication {
    public static final int V2TIM_FRIEND_APPLICATION_COME_IN = 1;
    public static final int V2TIM_FRIEND_APPLICATION_SEND_OUT = 2;
    public static final int V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD = 1;

    String owner;
    String userID;
    String addWording;
    String remark;
    long addTime;
    int type;
    boolean read;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAddWording() {
        return addWording;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getType() {
        return type;
    }
}
