// Stand-in for the uni-app host (not served): a plug-in's hooks class, called when the app starts.
package io.dcloud.feature.uniapp;

import io.dcloud.weex.AppHookProxy;

import android.app.Application;

public interface UniAppHookProxy extends AppHookProxy {
    void onSubProcessCreate(Application application);
}
