// Stand-in for the Tencent IM SDK (see V2TIMManager): hears what happens to the groups of the logged-in user.
package com.tencent.imsdk.v2;

import java.util.List;

/**
 * An interface, so listeners must implement all twelve methods; the SDK's V2TIMGroupListener is an
 * abstract class with empty ones.
 */
public interface V2TIMGroupListener {
    void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList);

    void onMemberLeave(String groupID, V2TIMGroupMemberInfo member);

    void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList);

    void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList);

    void onGroupCreated(String groupID);

    void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser);

    void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos);

    void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason);

    void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason);

    void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList);

    void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList);

    void onQuitFromGroup(String groupID);
}
