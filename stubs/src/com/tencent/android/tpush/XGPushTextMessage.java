// Stand-in for the Tencent push SDK (not served): a pass-through message. Only the push servers send these, and this
// stand-in has none, so nothing creates one here.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private String title;
    private String content;
    private String customContent;
    private int pushChannel;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public int getPushChannel() {
        return pushChannel;
    }
}
