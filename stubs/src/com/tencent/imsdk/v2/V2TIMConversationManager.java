// Stand-in for the Tencent IM SDK (see V2TIMManager): the logged-in user's conversations, most recent first.
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.ERR_INVALID_PARAMETERS;
import static com.tencent.imsdk.v2.V2TIMManager.ERR_NOT_FOUND;
import static com.tencent.imsdk.v2.V2TIMManager.check;
import static com.tencent.imsdk.v2.V2TIMManager.run;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2TIMConversationManager {
    V2TIMConversationListener listener;

    public void setConversationListener(V2TIMConversationListener listener) {
        this.listener = listener;
    }

    /** Tells the listener of a conversation of the logged-in user that was made or changed. */
    void changed(V2TIMConversation conversation, boolean made) {
        if (listener != null && conversation.owner.equals(V2TIMManager.getInstance().getLoginUser())) {
            List<V2TIMConversation> list = Collections.singletonList(conversation);
            if (made) {
                listener.onNewConversation(list);
            } else {
                listener.onConversationChanged(list);
            }
        }
    }

    V2TIMConversation requireConversation(String conversationID) {
        V2TIMManager im = V2TIMManager.getInstance();
        V2TIMConversation conversation = im.myConversations().get(conversationID);
        check(conversation != null, ERR_NOT_FOUND, "no conversation " + conversationID);
        return conversation;
    }

    /** A page of count conversations from position nextSeq; the result's nextSeq is where the next page starts. */
    public void getConversationList(final long nextSeq, final int count,
                                    V2TIMValueCallback<V2TIMConversationResult> callback) {
        run(callback, () -> {
            V2TIMManager im = V2TIMManager.getInstance();
            String user = im.requireUser();
            check(nextSeq >= 0 && count > 0, ERR_INVALID_PARAMETERS, "nextSeq must be 0 or more and count above 0");
            List<V2TIMConversation> all = new ArrayList<>(im.service.conversationsOf(user).values());
            all.sort((a, b) -> Long.compare(b.orderKey, a.orderKey));
            int from = (int) Math.min(nextSeq, all.size());
            int to = Math.min(from + count, all.size());
            return new V2TIMConversationResult(new ArrayList<>(all.subList(from, to)), to, to == all.size());
        });
    }

    /** Drops the conversation and the messages it keeps from the logged-in user's side only. */
    public void deleteConversation(final String conversationID, V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMManager im = V2TIMManager.getInstance();
            requireConversation(conversationID);
            im.myConversations().remove(conversationID);
            return null;
        });
    }

    /** Sets the draft, or clears it for a null or empty text. */
    public void setConversationDraft(final String conversationID, final String draftText, V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMConversation conversation = requireConversation(conversationID);
            boolean clear = V2TIMManager.empty(draftText);
            conversation.draftText = clear ? null : draftText;
            conversation.draftTimestamp = clear ? 0 : V2TIMManager.now();
            changed(conversation, false);
            return null;
        });
    }
}
