// Stand-in for the uni-app host (not served): the uni-app name of the JS-side callback.
package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

public interface UniJSCallback extends JSCallback {
}
