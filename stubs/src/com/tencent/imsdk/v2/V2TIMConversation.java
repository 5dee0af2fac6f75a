// Stand-in for the Tencent IM SDK (see V2TIMManager): one of a user's conversations: "c2c_" + the other user's ID, or
// "group_" + the group's ID. It lists the messages that this user has kept, oldest first.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    final String owner;
    final String conversationID;
    final List<V2TIMMessage> messages = new ArrayList<>();
    String draftText;
    long draftTimestamp;
    /** Grows with each change, so the most recent conversation comes first. */
    long orderKey;

    V2TIMConversation(String owner, String conversationID) {
        this.owner = owner;
        this.conversationID = conversationID;
    }

    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return conversationID.startsWith("group_") ? V2TIM_GROUP : V2TIM_C2C;
    }

    public String getUserID() {
        return getType() == V2TIM_C2C ? conversationID.substring(4) : null;
    }

    public String getGroupID() {
        return getType() == V2TIM_GROUP ? conversationID.substring(6) : null;
    }

    public int getUnreadCount() {
        int unread = 0;
        for (V2TIMMessage message : messages) {
            if (!message.readBy.contains(owner)) {
                unread++;
            }
        }
        return unread;
    }

    public V2TIMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public String getDraftText() {
        return draftText;
    }

    public long getDraftTimestamp() {
        return draftTimestamp;
    }
}
