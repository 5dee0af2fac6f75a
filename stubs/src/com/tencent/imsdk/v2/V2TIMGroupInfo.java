// Stand-in for the Tencent IM SDK (see V2TIMManager): a group's profile.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    String groupID;
    String groupType;
    String groupName;
    String owner;
    long createTime;
    final java.util.Map<String, V2TIMGroupMemberFullInfo> members = new java.util.LinkedHashMap<>();

    public String getGroupID() {
        return groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public long getCreateTime() {
        return createTime;
    }
}
