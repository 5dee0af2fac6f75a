// Stand-in for the Tencent IM SDK (see V2TIMManager): hears the logged-in user's conversations being made and changed.
package com.tencent.imsdk.v2;

import java.util.List;

public interface V2TIMConversationListener {
    void onNewConversation(List<V2TIMConversation> conversationList);

    void onConversationChanged(List<V2TIMConversation> conversationList);
}
