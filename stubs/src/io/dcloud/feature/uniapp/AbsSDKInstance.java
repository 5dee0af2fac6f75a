// Stand-in for the uni-app host (not served): one page instance bound to an Activity; global events go to its listener.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public abstract class AbsSDKInstance {

    /** Receives the global events that plug-ins fire on this instance. */
    public interface GlobalEventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context context;
    private final GlobalEventListener listener;

    protected AbsSDKInstance(Context context, GlobalEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (listener != null) {
            listener.onGlobalEvent(eventName, params);
        }
    }
}
