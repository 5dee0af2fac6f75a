// Stand-in for the Tencent IM SDK (see V2TIMManager): an invitation and its last action: 1 invited, 2 cancelled,
// 3 accepted, 4 rejected, 5 timed out.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class V2TIMSignalingInfo {
    String inviteID;
    String inviter;
    String groupID;
    List<String> inviteeList = new ArrayList<>();
    String data;
    int timeout;
    int actionType = 1;
    boolean onlineUserOnly;
    /** The invitees who have not answered while it is open. */
    final Set<String> waiting = new LinkedHashSet<>();

    public String getInviteID() {
        return inviteID;
    }

    public String getInviter() {
        return inviter;
    }

    public String getGroupID() {
        return groupID;
    }

    public List<String> getInviteeList() {
        return inviteeList;
    }

    public String getData() {
        return data;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getActionType() {
        return actionType;
    }
}
