// Stand-in for the Tencent push SDK (not served): the result of one operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int code);

    void onFail(Object data, int code, String msg);
}
