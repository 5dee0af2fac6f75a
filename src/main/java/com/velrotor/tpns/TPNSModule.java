/*
 * Exposes the Tencent push SDK (XGPushManager and XGPushConfig) to uni-app JavaScript; each method
 * hands its arguments plus the instance's context to one SDK call, and startTPNS also stores
 * vendor keys first. Asynchronous results go back through CallbackUtil, with code 0 and the SDK
 * data on success or the SDK code and message on failure. Registration, vendor settings and token
 * reads are gated on CheckUtil.enable, which TPNSAppProxy sets at startup; when it is false,
 * callback methods report -1 with CheckUtil.msg and the others return early or return null. Debug,
 * pull-up, badge, notification, account, tag, attribute, log upload and unregisterPush calls are
 * not gated.
 */
package com.velrotor.tpns;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tpns.baseapi.core.net.HttpRequestCallback;
import com.velrotor.tpns.util.CallbackUtil;
import com.velrotor.tpns.util.CheckUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * TPNS 推送 uni-app 插件模块
 */
public class TPNSModule extends UniModule {

    /**
     * Stores the callback in the TPNSManager singleton, replacing any earlier one; it stays there
     * until stopTPNS clears it or another call replaces it.
     */
    @UniJSMethod
    public void setEventCallback(UniJSCallback callback) {
        TPNSManager.getInstance().setEventCallback(callback);
    }

    @UniJSMethod
    public void startTPNS(JSONObject object, final UniJSCallback jsCallback) {
        // When the startup check failed, JS gets code -1 with the check's message and no SDK call
        // is made.
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, jsCallback);
            return;
        }
        if (object != null && object.containsKey("xiaomi")) {
            JSONObject jsonObject = object.getJSONObject("xiaomi");
            if (jsonObject != null) {
                // Each vendor block is optional; when getJSONObject finds no such key it returns
                // null and that vendor's settings are left as they were.
                XGPushConfig.setMiPushAppId(mUniSDKInstance.getContext(), jsonObject.getString("appId"));
                XGPushConfig.setMiPushAppKey(mUniSDKInstance.getContext(), jsonObject.getString("appKey"));
            }
            jsonObject = object.getJSONObject("oppo");
            if (jsonObject != null) {
                // OPPO settings are read from appKey and appSecret, not appId; for example
                // {"oppo":{"appKey":"k","appSecret":"s"}} stores k as the OPPO app id and s as the
                // OPPO app key.
                XGPushConfig.setOppoPushAppId(mUniSDKInstance.getContext(), jsonObject.getString("appKey"));
                XGPushConfig.setOppoPushAppKey(mUniSDKInstance.getContext(), jsonObject.getString("appSecret"));
            }
            jsonObject = object.getJSONObject("meizu");
            if (jsonObject != null) {
                XGPushConfig.setMzPushAppId(mUniSDKInstance.getContext(), jsonObject.getString("appId"));
                XGPushConfig.setMzPushAppKey(mUniSDKInstance.getContext(), jsonObject.getString("appKey"));
            }
        }
        // Vendor push is switched on before registration starts; registerPush below runs the same
        // registration without touching vendor keys or this flag.
        XGPushConfig.enableOtherPush(mUniSDKInstance.getContext(), true);
        // Registration is asynchronous; the JS callback receives 0 plus the SDK data from
        // onSuccess, or the SDK code and message from onFail.
        XGPushManager.registerPush(mUniSDKInstance.getContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void stopTPNS(final UniJSCallback jsCallback) {
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, jsCallback);
            return;
        }
        // The event callback is dropped before unregistering, so TPNSManager stops forwarding
        // events even if the unregistration later fails.
        TPNSManager.getInstance().setEventCallback(null);
        // Vendor push is switched off before unregistering, mirroring the order in startTPNS.
        XGPushConfig.enableOtherPush(mUniSDKInstance.getContext(), false);
        XGPushManager.unregisterPush(mUniSDKInstance.getContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void enableDebug(boolean debug) {
        XGPushConfig.enableDebug(mUniSDKInstance.getContext(), debug);
    }

    /**
     * uiThread = false makes this a synchronous method whose return value goes straight back to
     * JS; it returns null when the startup check failed.
     */
    @UniJSMethod(uiThread = false)
    public String getToken() {
        if (!CheckUtil.enable) {
            return null;
        }
        return XGPushConfig.getToken(mUniSDKInstance.getContext());
    }

    /**
     * This and the vendor setters below return silently when the startup check failed, so JS gets
     * no sign that the value was not stored.
     */
    @UniJSMethod
    public void setAccessId(long accessId) {
        if (!CheckUtil.enable) {
            return;
        }
        XGPushConfig.setAccessId(mUniSDKInstance.getContext(), accessId);
    }

    @UniJSMethod
    public void setAccessKey(String accessKey) {
        if (!CheckUtil.enable) {
            return;
        }
        XGPushConfig.setAccessKey(mUniSDKInstance.getContext(), accessKey);
    }

    /**
     * startTPNS writes the same setting from the appId field of its "xiaomi" block.
     */
    @UniJSMethod
    public void setMiPushAppId(String appId) {
        if (!CheckUtil.enable) {
            return;
        }
        XGPushConfig.setMiPushAppId(mUniSDKInstance.getContext(), appId);
    }

    /**
     * startTPNS writes the same setting from the appKey field of its "xiaomi" block.
     */
    @UniJSMethod
    public void setMiPushAppKey(String appKey) {
        if (!CheckUtil.enable) {
            return;
        }
        XGPushConfig.setMiPushAppKey(mUniSDKInstance.getContext(), appKey);
    }

    /**
     * startTPNS writes the same setting from the appKey field of its "oppo" block.
     */
    @UniJSMethod
    public void setOppoPushAppId(String appId) {
        if (!CheckUtil.enable) {
            return;
        }
        XGPushConfig.setOppoPushAppId(mUniSDKInstance.getContext(), appId);
    }

    /**
     * startTPNS writes the same setting from the appSecret field of its "oppo" block.
     */
    @UniJSMethod
    public void setOppoPushAppKey(String appKey) {
        if (!CheckUtil.enable) {
            return;
        }
        XGPushConfig.setOppoPushAppKey(mUniSDKInstance.getContext(), appKey);
    }

    /**
     * startTPNS writes the same setting from the appId and appKey fields of its "meizu" block.
     */
    @UniJSMethod
    public void setMzPushAppId(String appId) {
        if (!CheckUtil.enable) {
            return;
        }
        XGPushConfig.setMzPushAppId(mUniSDKInstance.getContext(), appId);
    }

    @UniJSMethod
    public void setMzPushAppKey(String appKey) {
        if (!CheckUtil.enable) {
            return;
        }
        XGPushConfig.setMzPushAppKey(mUniSDKInstance.getContext(), appKey);
    }

    /**
     * startTPNS always sets this flag to true and stopTPNS to false, overriding any value set
     * here.
     */
    @UniJSMethod
    public void enableOtherPush(boolean enable) {
        if (!CheckUtil.enable) {
            return;
        }
        XGPushConfig.enableOtherPush(mUniSDKInstance.getContext(), enable);
    }

    /**
     * Synchronous like getToken, and null when the startup check failed.
     */
    @UniJSMethod(uiThread = false)
    public String getOtherPushToken() {
        if (!CheckUtil.enable) {
            return null;
        }
        return XGPushConfig.getOtherPushToken(mUniSDKInstance.getContext());
    }

    /**
     * Not gated, like the badge and notification methods below.
     */
    @UniJSMethod
    public void enablePullUpOtherApp(boolean enable) {
        XGPushConfig.enablePullUpOtherApp(mUniSDKInstance.getContext(), enable);
    }

    @UniJSMethod
    public void setBadgeNum(int num) {
        XGPushConfig.setBadgeNum(mUniSDKInstance.getContext(), num);
    }

    @UniJSMethod
    public void resetBadgeNum() {
        XGPushConfig.resetBadgeNum(mUniSDKInstance.getContext());
    }

    /**
     * num is passed to the Huawei-specific SDK entry unchanged; no range check is made here.
     */
    @UniJSMethod
    public void changeHuaweiBadgeNum(int num) {
        XGPushConfig.changeHuaweiBadgeNum(mUniSDKInstance.getContext(), num);
    }

    /**
     * Unlike startTPNS, it stores no vendor keys and does not enable vendor push, and the event
     * callback is left as it is.
     */
    @UniJSMethod
    public void registerPush(final UniJSCallback jsCallback) {
        if (!CheckUtil.enable) {
            CallbackUtil.onCallback(-1, CheckUtil.msg, jsCallback);
            return;
        }
        XGPushManager.registerPush(mUniSDKInstance.getContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    /**
     * Unlike stopTPNS, it is not gated, keeps the event callback and leaves vendor push enabled.
     */
    @UniJSMethod
    public void unregisterPush(final UniJSCallback jsCallback) {
        XGPushManager.unregisterPush(mUniSDKInstance.getContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void cancelNotifaction(int id) {
        // id goes to the SDK unchanged; cancelAllNotifaction below takes no id.
        XGPushManager.cancelNotifaction(mUniSDKInstance.getContext(), id);
    }

    @UniJSMethod
    public void cancelAllNotifaction() {
        XGPushManager.cancelAllNotifaction(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void createNotificationChannel(String channelId, String channelName, boolean vibrate, boolean light, boolean dndBypass, String soundFileUri) {
        // An empty or null soundFileUri becomes a null Uri; any other string goes through
        // Uri.parse without further checks.
        XGPushManager.createNotificationChannel(
                mUniSDKInstance.getContext(),
                channelId,
                channelName,
                vibrate,
                light,
                dndBypass,
                TextUtils.isEmpty(soundFileUri) ? null : Uri.parse(soundFileUri)
        );
    }

    @UniJSMethod
    public void addLocalNotification(JSONObject data) {
        // fastjson maps the JS object onto XGLocalMessage, so its keys must match that class's
        // property names; unmatched keys are ignored and absent ones keep the class defaults.
        XGPushManager.addLocalNotification(mUniSDKInstance.getContext(), JSON.toJavaObject(data, XGLocalMessage.class));
    }

    @UniJSMethod
    public void clearLocalNotifications() {
        XGPushManager.clearLocalNotifications(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void clearAndAppendAccount(String account, int accountType, final UniJSCallback jsCallback) {
        // This and the other account methods are not gated; each reports 0 with the SDK data on
        // success or the SDK code and message on failure.
        XGPushManager.clearAndAppendAccount(mUniSDKInstance.getContext(), account, accountType, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void upsertAccounts(String account, int accountType, final UniJSCallback jsCallback) {
        XGPushManager.upsertAccounts(mUniSDKInstance.getContext(), account, accountType, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void delAccount(String account, int accountType, final UniJSCallback jsCallback) {
        XGPushManager.delAccount(mUniSDKInstance.getContext(), account, accountType, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    /**
     * The set holds account type numbers, the same values passed as accountType to the
     * single-account methods.
     */
    @UniJSMethod
    public void delAccountsByKeys(Set<Integer> accountTypeSet, final UniJSCallback jsCallback) {
        XGPushManager.delAccountsByKeys(mUniSDKInstance.getContext(), accountTypeSet, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void clearAccounts(final UniJSCallback jsCallback) {
        XGPushManager.clearAccounts(mUniSDKInstance.getContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void setTag(String tagName) {
        // Single-tag form with no operateName, unlike the set-based tag methods below.
        XGPushManager.setTag(mUniSDKInstance.getContext(), tagName);
    }

    @UniJSMethod
    public void clearAndAppendTags(String operateName, String[] tags) {
        // The array is copied into a HashSet, so duplicate tags collapse to one and order is lost;
        // a null array makes Arrays.asList throw NullPointerException.
        XGPushManager.clearAndAppendTags(mUniSDKInstance.getContext(), operateName, new HashSet(Arrays.asList(tags)));
    }

    @UniJSMethod
    public void appendTags(String operateName, String[] tags) {
        // Uses the same array-to-set conversion as clearAndAppendTags.
        XGPushManager.appendTags(mUniSDKInstance.getContext(), operateName, new HashSet(Arrays.asList(tags)));
    }

    @UniJSMethod
    public void delTag(String tagName) {
        XGPushManager.delTag(mUniSDKInstance.getContext(), tagName);
    }

    @UniJSMethod
    public void delTags(String operateName, String[] tags) {
        // Uses the same array-to-set conversion as clearAndAppendTags.
        XGPushManager.delTags(mUniSDKInstance.getContext(), operateName, new HashSet(Arrays.asList(tags)));
    }

    @UniJSMethod
    public void clearTags(String operateName) {
        XGPushManager.clearTags(mUniSDKInstance.getContext(), operateName);
    }

    @UniJSMethod
    public void upsertAttributes(String operateName, Map<String, String> attributes, final UniJSCallback jsCallback) {
        // attributes maps each attribute name to its value and is passed through unchanged;
        // delAttributes below takes only names.
        XGPushManager.upsertAttributes(mUniSDKInstance.getContext(), operateName, attributes, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void delAttributes(String operateName, String[] attributes, final UniJSCallback jsCallback) {
        // Attribute names are copied into a typed HashSet, dropping duplicates; a null array
        // throws as in the tag methods.
        XGPushManager.delAttributes(mUniSDKInstance.getContext(), operateName, new HashSet<>(Arrays.asList(attributes)), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void clearAttributes(String operateName, final UniJSCallback jsCallback) {
        XGPushManager.clearAttributes(mUniSDKInstance.getContext(), operateName, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void clearAndAppendAttributes(String operateName, Map<String, String> attributes, final UniJSCallback jsCallback) {
        // Takes the same name-to-value map as upsertAttributes and reports through the same
        // callback pattern.
        XGPushManager.clearAndAppendAttributes(mUniSDKInstance.getContext(), operateName, attributes, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                CallbackUtil.onCallback(0, data, jsCallback);
            }

            @Override
            public void onFail(Object data, int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

    @UniJSMethod
    public void uploadLogFile(final UniJSCallback jsCallback) {
        // Uses the SDK's HttpRequestCallback instead of XGIOperateCallback: success sends code 0
        // with the returned message string, failure sends that callback's code and message.
        XGPushManager.uploadLogFile(mUniSDKInstance.getContext(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String msg) {
                CallbackUtil.onCallback(0, msg, jsCallback);
            }

            @Override
            public void onFailure(int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        });
    }

}
