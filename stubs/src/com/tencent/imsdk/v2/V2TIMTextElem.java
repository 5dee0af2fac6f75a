// Stand-in for the Tencent IM SDK (see V2TIMManager): a text.
package com.tencent.imsdk.v2;

public class V2TIMTextElem extends V2TIMElem {
    String text;

    public String getText() {
        return text;
    }
}
