// Stand-in for the Tencent IM SDK (see V2TIMManager): a callback of the older API with a result.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
