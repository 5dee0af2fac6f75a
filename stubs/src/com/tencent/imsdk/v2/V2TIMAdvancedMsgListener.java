// Stand-in for the Tencent IM SDK (see V2TIMManager): hears every message that reaches the logged-in user, and revokes
// of them.
package com.tencent.imsdk.v2;

public interface V2TIMAdvancedMsgListener {
    void onRecvNewMessage(V2TIMMessage msg);

    void onRecvMessageRevoked(String msgID);
}
