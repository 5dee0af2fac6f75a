// Stand-in for the Tencent push SDK (not served): the result of an upload.
package com.tencent.tpns.baseapi.core.net;

public interface HttpRequestCallback {
    void onSuccess(String msg);

    void onFailure(int code, String msg);
}
