// Stand-in for the Tencent IM SDK (see V2TIMManager): custom data.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
    byte[] data;

    public byte[] getData() {
        return data;
    }
}
