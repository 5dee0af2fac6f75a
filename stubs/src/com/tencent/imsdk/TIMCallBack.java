// Stand-in for the Tencent IM SDK (see V2TIMManager): a callback of the older API with no result.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
