// Stand-in for the Tencent IM SDK (see V2TIMManager): a call's outcome with its result.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
