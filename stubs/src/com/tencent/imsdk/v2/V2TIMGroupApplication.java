// Stand-in for the Tencent IM SDK (see V2TIMManager): a request to join a group; handleStatus 0 while it is open, 2
// once decided, and handleResult 1 when agreed.
package com.tencent.imsdk.v2;

public class V2TIMGroupApplication {
    String groupID;
    String fromUser;
    String requestMsg;
    long addTime;
    int handleStatus;
    int handleResult;
    boolean read;

    public String getGroupID() {
        return groupID;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public int getHandleResult() {
        return handleResult;
    }
}
