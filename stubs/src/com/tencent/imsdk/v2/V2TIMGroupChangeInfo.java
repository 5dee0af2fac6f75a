// Stand-in for the Tencent IM SDK (see V2TIMManager): one changed field of a group; type 1 name, 3 notification,
// 5 owner.
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {
    int type;
    String value;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
