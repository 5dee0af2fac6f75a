// Stand-in for the Tencent IM SDK (see V2TIMManager): a group's profile; setGroupInfo changes the fields that were set.
package com.tencent.imsdk.v2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Exposes only ID, type, name, notification, add option, owner and creation time, while the SDK's
 * group info also has introduction, face URL and member counts.
 */
public class V2TIMGroupInfo {
    public static final int V2TIM_GROUP_ADD_FORBID = 0;
    public static final int V2TIM_GROUP_ADD_AUTH = 1;
    public static final int V2TIM_GROUP_ADD_ANY = 2;

    String groupID;
    String groupType;
    /** The texts that were set: groupName and notification. */
    final Map<String, String> texts = new LinkedHashMap<>();
    Integer groupAddOpt;
    String owner;
    long createTime;
    final Map<String, V2TIMGroupMemberFullInfo> members = new LinkedHashMap<>();

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return texts.get("groupName");
    }

    public void setGroupName(String groupName) {
        texts.put("groupName", groupName);
    }

    public String getNotification() {
        return texts.get("notification");
    }

    public void setNotification(String notification) {
        texts.put("notification", notification);
    }

    public int getGroupAddOpt() {
        return groupAddOpt == null ? V2TIM_GROUP_ADD_FORBID : groupAddOpt;
    }

    public void setGroupAddOpt(int groupAddOpt) {
        this.groupAddOpt = groupAddOpt;
    }

    public String getOwner() {
        return owner;
    }

    public long getCreateTime() {
        return createTime;
    }
}
