// Stand-in for the Tencent IM SDK (see V2TIMManager): what an invite or kick did to one user (result 1: done).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberOperationResult {
    String memberID;
    int result;

    public String getMemberID() {
        return memberID;
    }

    public int getResult() {
        return result;
    }
}
