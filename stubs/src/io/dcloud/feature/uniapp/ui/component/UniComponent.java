// Stand-in for the uni-app host (not served): base of native components; the host creates the host view and keeps it.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {
    private final UniSDKInstance instance;
    private final AbsVContainer parent;
    private final AbsComponentData data;
    private T hostView;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.instance = instance;
        this.parent = parent;
        this.data = basicComponentData;
    }

    protected abstract T initComponentHostView(Context context);

    /** Called by the host once, when the component is mounted. */
    public T createView() {
        hostView = initComponentHostView(instance.getContext());
        if (parent != null) {
            parent.addSubView(hostView);
        }
        return hostView;
    }

    public T getHostView() {
        return hostView;
    }

    public UniSDKInstance getInstance() {
        return instance;
    }

    public AbsComponentData getBasicComponentData() {
        return data;
    }
}
