// Stand-in for the Tencent IM SDK (see V2TIMManager): a request to join a group.
package com.tencent.imsdk.v2;

public class V2TIMGroupApplication {
    String groupID;

    public String getGroupID() {
        return groupID;
    }
}
