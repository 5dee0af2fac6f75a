// Stand-in for the Tencent IM SDK (see V2TIMManager): hears the text and custom messages that reach the logged-in user.
package com.tencent.imsdk.v2;

public interface V2TIMSimpleMsgListener {
    void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text);

    void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData);

    void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text);

    void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData);
}
