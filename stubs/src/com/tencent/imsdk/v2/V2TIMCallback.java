// Stand-in for the Tencent IM SDK (see V2TIMManager): a call's outcome with no result.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onError(int code, String desc);

    void onSuccess();
}
