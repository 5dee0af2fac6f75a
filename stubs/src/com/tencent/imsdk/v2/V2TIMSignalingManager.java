// Stand-in for the Tencent IM SDK (see V2TIMManager): invitations. This stand-in does not serve them yet: each call
// answers ERR_UNSUPPORTED.
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.unsupported;

import java.util.List;

public class V2TIMSignalingManager {
    public void addSignalingListener(V2TIMSignalingListener listener) {
        // Nothing is heard until the calls are served.
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        // Nothing is heard until the calls are served.
    }

    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                         int timeout, V2TIMCallback callback) {
        unsupported(callback);
        return null;
    }

    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly,
                                int timeout, V2TIMCallback callback) {
        unsupported(callback);
        return null;
    }

    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        unsupported(callback);
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        unsupported(callback);
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        unsupported(callback);
    }

    public V2TIMSignalingInfo getSignalingInfo(String inviteID) {
        return null;
    }
}
