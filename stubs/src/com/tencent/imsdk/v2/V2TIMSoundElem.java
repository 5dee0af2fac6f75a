// Stand-in for the Tencent IM SDK (see V2TIMManager): a voice recording with its duration in seconds.
package com.tencent.imsdk.v2;

import java.io.File;

public class V2TIMSoundElem extends V2TIMElem {
    String path;
    int duration;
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

    public int getDuration() {
        return duration;
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        download(stored, path, callback);
    }

    public void getUrl(V2TIMValueCallback<String> callback) {
        url(stored, callback);
    }
}
