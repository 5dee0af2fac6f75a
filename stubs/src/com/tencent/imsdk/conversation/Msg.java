// Stand-in for the Tencent IM SDK (see com.tencent.imsdk.v2.V2TIMManager): the older API's downloads by message ID.
// The download type says which file of a message the logged-in user keeps: the sound (AUDIO), the video or its
// snapshot, or a file message's file (FILE). downloadToFile copies it to the given path; requestDownloadUrl gives the
// URL of the service's stored copy (the service has one store, so its second number changes nothing).
package com.tencent.imsdk.conversation;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Collections;
import java.util.List;

/**
 * Looks a message up by ID through findMessages and checks that its element type fits the download
 * type. It then hands the matching element's download or URL call a V2 callback that forwards to
 * the caller's older-API callbacks. A failed lookup, a wrong element type and an out-of-range
 * download type all end in the caller's onError, the last two as ERR_NOT_FOUND.
 */
public class Msg {
    public static final int DOWNLOAD_TYPE_SNAPSHOT = 1;
    public static final int DOWNLOAD_TYPE_FILE = 2;
    public static final int DOWNLOAD_TYPE_VIDEO = 3;
    public static final int DOWNLOAD_TYPE_AUDIO = 4;

    /** Finds the message and passes it on, or reports why it can't. */
    private interface Found {
        void with(V2TIMMessage message);
    }

    private static void find(String msgID, final int downloadType, final Failed failed, final Found found) {
        V2TIMManager.getMessageManager().findMessages(Collections.singletonList(msgID),
                new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        failed.onError(code, desc);
                    }

                    @Override
                    public void onSuccess(List<V2TIMMessage> messages) {
                        int wanted = downloadType == DOWNLOAD_TYPE_AUDIO ? V2TIMMessage.V2TIM_ELEM_TYPE_SOUND
                                : downloadType == DOWNLOAD_TYPE_FILE ? V2TIMMessage.V2TIM_ELEM_TYPE_FILE
                                : V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO;
                        if (messages.isEmpty() || messages.get(0).getElemType() != wanted
                                || downloadType < DOWNLOAD_TYPE_SNAPSHOT || downloadType > DOWNLOAD_TYPE_AUDIO) {
                            failed.onError(V2TIMManager.ERR_NOT_FOUND, "no message " + msgID + " with that download");
                        } else {
                            found.with(messages.get(0));
                        }
                    }
                });
    }

    private interface Failed {
        void onError(int code, String desc);
    }

    public static void downloadToFile(int downloadType, String path, String msgID,
                                      final TIMValueCallBack<ProgressInfo> progress, final TIMCallBack callback) {
        final V2TIMDownloadCallback download = new V2TIMDownloadCallback() {
            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo info) {
                progress.onSuccess(new ProgressInfo(info.getCurrentSize(), info.getTotalSize()));
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        };
        find(msgID, downloadType, callback::onError, message -> {
            if (downloadType == DOWNLOAD_TYPE_AUDIO) {
                message.getSoundElem().downloadSound(path, download);
            } else if (downloadType == DOWNLOAD_TYPE_FILE) {
                message.getFileElem().downloadFile(path, download);
            } else if (downloadType == DOWNLOAD_TYPE_VIDEO) {
                message.getVideoElem().downloadVideo(path, download);
            } else {
                message.getVideoElem().downloadSnapshot(path, download);
            }
        });
    }

    public static void requestDownloadUrl(int downloadType, int businessType, String msgID,
                                          final TIMValueCallBack<List<String>> callback) {
        final V2TIMValueCallback<String> url = new V2TIMValueCallback<String>() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess(String url) {
                callback.onSuccess(Collections.singletonList(url));
            }
        };
        find(msgID, downloadType, callback::onError, message -> {
            if (downloadType == DOWNLOAD_TYPE_AUDIO) {
                message.getSoundElem().getUrl(url);
            } else if (downloadType == DOWNLOAD_TYPE_FILE) {
                message.getFileElem().getUrl(url);
            } else if (downloadType == DOWNLOAD_TYPE_VIDEO) {
                message.getVideoElem().getVideoUrl(url);
            } else {
                message.getVideoElem().getSnapshotUrl(url);
            }
        });
    }
}
