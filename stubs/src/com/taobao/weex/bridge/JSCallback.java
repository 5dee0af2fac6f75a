// Stand-in for the Weex host (not served): a callback handed in from the JS side.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Delivers one reply; the JS side then drops the callback. */
    void invoke(Object data);

    /** Delivers a reply and keeps the callback for later replies. */
    void invokeAndKeepAlive(Object data);
}
