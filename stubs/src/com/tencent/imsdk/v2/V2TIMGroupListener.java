// Stand-in for the Tencent IM SDK (see V2TIMManager): hears what happens to the groups of the logged-in user.
package com.tencent.imsdk.v2;

import java.util.List;

public interface V2TIMGroupListener {
    void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList);

    void onGroupCreated(String groupID);

    void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser);

    void onQuitFromGroup(String groupID);
}
