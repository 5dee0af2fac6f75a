// Stand-in for the uni-app host (not served): the older name of a plug-in's hooks class.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
