// Stand-in for the Tencent IM SDK (see V2TIMManager): hears invitations to and from the logged-in user.
package com.tencent.imsdk.v2;

import java.util.List;

public interface V2TIMSignalingListener {
    void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data);

    void onInviteeAccepted(String inviteID, String invitee, String data);

    void onInviteeRejected(String inviteID, String invitee, String data);

    void onInvitationCancelled(String inviteID, String inviter, String data);

    void onInvitationTimeout(String inviteID, List<String> inviteeList);
}
