// Stand-in for the Tencent push SDK (not served): a notification that was shown.
package com.tencent.android.tpush;

/**
 * Takes its fields from the given local message once, when built in this package; toString shows
 * only the ID, title and content.
 */
public class XGPushShowedResult {
    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final int notificationActionType;
    private final String activity;
    private final int pushChannel;

    XGPushShowedResult(long msgId, XGLocalMessage message, int pushChannel) {
        this.msgId = msgId;
        this.title = message.getTitle();
        this.content = message.getContent();
        this.customContent = message.getCustom_content();
        this.notificationActionType = message.getAction_type();
        this.activity = message.getActivity();
        this.pushChannel = pushChannel;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public String getActivity() {
        return activity;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content + "]";
    }
}
