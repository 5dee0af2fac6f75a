// Stand-in for the uni-app host (not served): the uni-app name of a page instance.
package io.dcloud.feature.uniapp;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;

public class UniSDKInstance extends WXSDKInstance {
    public UniSDKInstance(Context context, GlobalEventListener listener) {
        super(context, listener);
    }
}
