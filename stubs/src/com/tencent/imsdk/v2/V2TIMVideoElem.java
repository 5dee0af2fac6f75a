// Stand-in for the Tencent IM SDK (see V2TIMManager): a video (file, type such as "mp4", duration in seconds) and its
// snapshot.
package com.tencent.imsdk.v2;

import java.io.File;

/**
 * Offers no snapshot width or height getters, which the real V2TIMVideoElem has.
 */
public class V2TIMVideoElem extends V2TIMElem {
    String videoPath;
    String videoType;
    int duration;
    String snapshotPath;
    File stored;
    File storedSnapshot;

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoType() {
        return videoType;
    }

    public int getDuration() {
        return duration;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getVideoUUID() {
        return uuid(stored);
    }

    public int getVideoSize() {
        return size(stored);
    }

    public String getSnapshotUUID() {
        return uuid(storedSnapshot);
    }

    public int getSnapshotSize() {
        return size(storedSnapshot);
    }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) {
        download(stored, path, callback);
    }

    public void downloadSnapshot(String path, V2TIMDownloadCallback callback) {
        download(storedSnapshot, path, callback);
    }

    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        url(stored, callback);
    }

    public void getSnapshotUrl(V2TIMValueCallback<String> callback) {
        url(storedSnapshot, callback);
    }
}
