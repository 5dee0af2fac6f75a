// Stand-in for the Tencent IM SDK (see V2TIMManager): a send's outcome, with the upload progress of its file in
// percent.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
