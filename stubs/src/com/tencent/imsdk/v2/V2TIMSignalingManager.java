// Stand-in for the Tencent IM SDK (see V2TIMManager): invitations.
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.*;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class V2TIMSignalingManager {
    final List<V2TIMSignalingListener> listeners = new CopyOnWriteArrayList<>();

    public void addSignalingListener(V2TIMSignalingListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        listeners.remove(listener);
    }

    /** Tells everyone in the invitation but the one who acted. */
    private void tell(V2TIMSignalingInfo info, String actor, Consumer<V2TIMSignalingListener> event) {
        List<String> to = new ArrayList<>(info.inviteeList);
        to.add(info.inviter);
        to.remove(actor);
        V2TIMManager.getInstance().notify(to, () -> listeners.forEach(event), !info.onlineUserOnly);
    }

    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                         int timeout, V2TIMCallback callback) {
        // offlinePushInfo is ignored in this stub, unlike the Tencent IM SDK, which uses it for
        // the notification shown to an invitee who is offline.
        return start(null, Collections.singletonList(invitee), data, onlineUserOnly, timeout, callback);
    }

    /** Invites members of a group that the inviter is in. */
    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly,
                                int timeout, V2TIMCallback callback) {
        return start(groupID, inviteeList, data, onlineUserOnly, timeout, callback);
    }

    private String start(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly, int timeout,
                         V2TIMCallback callback) {
        V2TIMSignalingInfo made = new V2TIMSignalingInfo();
        run(callback, () -> {
            V2TIMManager im = V2TIMManager.getInstance();
            made.inviter = im.requireUser();
            V2TIMGroupInfo group = groupID == null ? null : im.requireGroup(groupID);
            check(group == null || group.members.containsKey(made.inviter), ERR_NO_PERMISSION,
                    made.inviter + " is not in group " + groupID);
            check(inviteeList != null && !inviteeList.isEmpty() && timeout >= 0, ERR_INVALID_PARAMETERS,
                    "an invitation needs invitees and a timeout of 0 or more");
            for (String invitee : inviteeList) {
                check(group == null ? im.service.users.containsKey(invitee) : group.members.containsKey(invitee),
                        ERR_USER_NOT_FOUND, "no one to invite as " + invitee);
                check(!invitee.equals(made.inviter), ERR_INVALID_PARAMETERS, "the inviter is no invitee");
            }
            made.inviteID = im.nextID("invite");
            made.groupID = groupID;
            made.inviteeList.addAll(inviteeList);
            made.waiting.addAll(inviteeList);
            made.data = data;
            made.timeout = timeout;
            made.onlineUserOnly = onlineUserOnly;
            im.service.invitations.put(made.inviteID, made);
            tell(made, made.inviter,
                    l -> l.onReceiveNewInvitation(made.inviteID, made.inviter, groupID, inviteeList, data));
            if (timeout > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!made.waiting.isEmpty()) {
                        List<String> late = new ArrayList<>(made.waiting);
                        made.waiting.clear();
                        made.actionType = 5;
                        tell(made, null, l -> l.onInvitationTimeout(made.inviteID, late));
                    }
                }, timeout * 1000L);
            }
            return null;
        });
        return made.inviteID;
    }

    /** The open invitation, which the logged-in user sent (as inviter) or has to answer. */
    private static V2TIMSignalingInfo open(String inviteID, boolean inviter) {
        V2TIMManager im = V2TIMManager.getInstance();
        String user = im.requireUser();
        V2TIMSignalingInfo info = im.service.invitations.get(inviteID);
        check(info != null && !info.waiting.isEmpty(), ERR_NOT_FOUND, "no open invitation " + inviteID);
        check(inviter ? user.equals(info.inviter) : info.waiting.contains(user), ERR_NO_PERMISSION,
                user + " has no say in invitation " + inviteID);
        return info;
    }

    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMSignalingInfo info = open(inviteID, true);
            info.waiting.clear();
            info.actionType = 2;
            tell(info, info.inviter, l -> l.onInvitationCancelled(inviteID, info.inviter, data));
            return null;
        });
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, 3, callback);
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, 4, callback);
    }

    private void answer(String inviteID, String data, int action, V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMSignalingInfo info = open(inviteID, false);
            String invitee = V2TIMManager.getInstance().getLoginUser();
            info.waiting.remove(invitee);
            info.actionType = action;
            tell(info, invitee, action == 3 ? l -> l.onInviteeAccepted(inviteID, invitee, data)
                    : l -> l.onInviteeRejected(inviteID, invitee, data));
            return null;
        });
    }

    /** The invitation with the ID, or null. */
    public V2TIMSignalingInfo getSignalingInfo(String inviteID) {
        // This stub finds the invitation by its ID, unlike the Tencent IM SDK, whose
        // getSignalingInfo takes the signaling message that carried the invitation.
        V2TIMManager.Service service = V2TIMManager.getInstance().service;
        return service == null ? null : service.invitations.get(inviteID);
    }
}
