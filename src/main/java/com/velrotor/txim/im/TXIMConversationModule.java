/*
 * Exposes Tencent IM conversation operations to uni-app JavaScript. Each request method passes its
 * arguments to the SDK's conversation manager. It answers through CallbackUtil.onCallback with
 * code 0 and a payload on success, or with the SDK's error code and description on failure.
 * Listener registration is handed to the TXIMManager singleton rather than handled here.
 */
package com.velrotor.txim.im;

import com.alibaba.fastjson.JSON;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.velrotor.txim.util.CallbackUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class TXIMConversationModule extends UniModule {

    @UniJSMethod
    public void setConversationListener(UniJSCallback eventCallback) {
        // The event callback is stored by the TXIMManager singleton, not by this module, so how
        // conversation events reach it is decided there.
        TXIMManager.getInstance().setConversationListener(eventCallback);
    }

    @UniJSMethod
    public void getConversationList(long nextSeq, int count, final UniJSCallback jsCallback) {
        // nextSeq and count go to the SDK unchanged; start with nextSeq 0, then pass the seq
        // carried in the serialized result to fetch the following page.
        V2TIMManager.getConversationManager().getConversationList(nextSeq, count, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMConversationResult result) {
                // JSON.toJSON turns the SDK result object into fastjson maps and lists built from
                // its getters, so the bridge can hand it to JavaScript.
                CallbackUtil.onCallback(0, JSON.toJSON(result), jsCallback);
            }
        });
    }

    @UniJSMethod
    public void deleteConversation(String conversationId, final UniJSCallback jsCallback) {
        V2TIMManager.getConversationManager().deleteConversation(conversationId, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess() {
                // Delete and draft calls get no data from the SDK, so success reports a fixed
                // message string instead of a payload.
                CallbackUtil.onCallback(0, "deleteConversation success", jsCallback);
            }
        });
    }

    @UniJSMethod
    public void setConversationDraft(String conversationId, String draftText, final UniJSCallback jsCallback) {
        V2TIMManager.getConversationManager().setConversationDraft(conversationId, draftText, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess() {
                CallbackUtil.onCallback(0, "setConversationDraft success", jsCallback);
            }
        });
    }

}
