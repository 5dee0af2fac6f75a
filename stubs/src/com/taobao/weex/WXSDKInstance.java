// Stand-in for the Weex host (not served): the Weex name of a page instance.
package com.taobao.weex;

import android.content.Context;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class WXSDKInstance extends AbsSDKInstance {
    public WXSDKInstance(Context context, GlobalEventListener listener) {
        super(context, listener);
    }
}
