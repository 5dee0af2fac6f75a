// Stand-in for the Tencent IM SDK (see V2TIMManager): a file with its name.
package com.tencent.imsdk.v2;

import java.io.File;

public class V2TIMFileElem extends V2TIMElem {
    String path;
    String fileName;
    File stored;

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUUID() {
        return uuid(stored);
    }

    public int getFileSize() {
        return size(stored);
    }

    public void downloadFile(String path, V2TIMDownloadCallback callback) {
        download(stored, path, callback);
    }

    public void getUrl(V2TIMValueCallback<String> callback) {
        url(stored, callback);
    }
}
