// Stand-in for the Tencent IM SDK (see V2TIMManager): a picture: the sender's path, then the stored copy's ID and size.
package com.tencent.imsdk.v2;

import java.io.File;

public class V2TIMImageElem extends V2TIMElem {
    String path;
    File stored;

    public String getPath() {
        return path;
    }

    public String getUUID() {
        return uuid(stored);
    }

    public int getDataSize() {
        return size(stored);
    }
}
