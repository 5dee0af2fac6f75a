/*
 * Exposes the IM SDK's signaling (invitation) features to Weex JavaScript. JS registers one
 * keep-alive callback through addSignalingListener. From then on, the single shared listener turns
 * each SDK event into a JSON object named after the event and sends it through that callback. The
 * invite, accept, reject and cancel calls pass their arguments straight to the signaling manager,
 * wrapping the JS callback so the outcome comes back as a code and description.
 * removeSignalingListener detaches that same listener and drops the stored callback.
 */
package com.velrotor.txim.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.velrotor.txim.util.CallbackUtil;

import java.util.List;

public class TXIMSignalingModule extends WXModule {

    /**
     * Every event the listener receives is forwarded through this field. Before
     * addSignalingListener or after removeSignalingListener it holds null, and that null is what
     * gets passed to CallbackUtil.
     */
    private JSCallback mEventCallback = null;

    /**
     * A single instance is kept for the module's lifetime so removeSignalingListener can detach
     * exactly the object that addSignalingListener registered. Each override copies the SDK
     * arguments into a JSONObject under the same names and uses the method name as the event name.
     */
    private V2TIMSignalingListener mSignalingListener = new V2TIMSignalingListener() {

        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            JSONObject params = new JSONObject();
            params.put("inviteID",    inviteID);
            params.put("inviter",     inviter);
            params.put("groupID",     groupID);
            params.put("inviteeList", inviteeList);
            params.put("data",        data);
            CallbackUtil.onKeepAliveCallback("onReceiveNewInvitation", params, mEventCallback);
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            JSONObject params = new JSONObject();
            params.put("inviteID", inviteID);
            params.put("invitee",  invitee);
            params.put("data",     data);
            CallbackUtil.onKeepAliveCallback("onInviteeAccepted", params, mEventCallback);
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            JSONObject params = new JSONObject();
            params.put("inviteID", inviteID);
            params.put("invitee",  invitee);
            params.put("data",     data);
            CallbackUtil.onKeepAliveCallback("onInviteeRejected", params, mEventCallback);
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            JSONObject params = new JSONObject();
            params.put("inviteID", inviteID);
            params.put("inviter",  inviter);
            params.put("data",     data);
            CallbackUtil.onKeepAliveCallback("onInvitationCancelled", params, mEventCallback);
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            JSONObject params = new JSONObject();
            params.put("inviteID",    inviteID);
            params.put("inviteeList", inviteeList);
            CallbackUtil.onKeepAliveCallback("onInvitationTimeout", params, mEventCallback);
        }

    };

    /**
     * Wraps a JS callback as an SDK result callback. Errors carry the SDK's code and description,
     * while success reports code 0 with a null description, so JS can tell the two apart by the
     * code alone.
     */
    private V2TIMCallback v2TIMCallback(final JSCallback jsCallback) {
        return new V2TIMCallback() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess() {
                CallbackUtil.onCallback(0, null, jsCallback);
            }

        };
    }

    @JSMethod
    public void addSignalingListener(JSCallback eventCallback) {
        // The callback is stored before the listener is registered. Calling this again replaces
        // the callback, so events go to the newest JS callback.
        mEventCallback = eventCallback;
        V2TIMManager.getSignalingManager().addSignalingListener(mSignalingListener);
    }

    @JSMethod
    public void removeSignalingListener() {
        // The listener is detached first, so no event is forwarded after the callback is cleared.
        V2TIMManager.getSignalingManager().removeSignalingListener(mSignalingListener);
        mEventCallback = null;
    }

    /**
     * Declared with uiThread = false so the invite ID returned by the SDK goes straight back to
     * the JS caller. Whether the invitation was actually sent is reported later through the
     * callback.
     */
    @JSMethod(uiThread = false)
    public String invite(String invitee, String data, boolean onlineUserOnly, JSONObject offlinePushInfo, int timeout, JSCallback callback) {
        // fastjson maps the JSON keys onto V2TIMOfflinePushInfo properties by name.
        V2TIMOfflinePushInfo offlinePushInfoObject = JSON.toJavaObject(offlinePushInfo, V2TIMOfflinePushInfo.class);
        return V2TIMManager.getSignalingManager().invite(invitee, data, onlineUserOnly, offlinePushInfoObject, timeout, this.v2TIMCallback(callback));
    }

    @JSMethod(uiThread = false)
    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly, int timeout, JSCallback callback) {
        // The group variant takes no offline push info and returns its invite ID the same way
        // invite does.
        return V2TIMManager.getSignalingManager().inviteInGroup(groupID, inviteeList, data, onlineUserOnly, timeout, this.v2TIMCallback(callback));
    }

    @JSMethod
    public void cancel(String inviteID, String data, JSCallback callback) {
        // The invite ID is the one returned by invite or inviteInGroup, or received in an
        // onReceiveNewInvitation event; accept and reject use it the same way.
        V2TIMManager.getSignalingManager().cancel(inviteID, data, this.v2TIMCallback(callback));
    }

    @JSMethod
    public void accept(String inviteID, String data, JSCallback callback) {
        V2TIMManager.getSignalingManager().accept(inviteID, data, this.v2TIMCallback(callback));
    }

    @JSMethod
    public void reject(String inviteID, String data, JSCallback callback) {
        V2TIMManager.getSignalingManager().reject(inviteID, data, this.v2TIMCallback(callback));
    }

    @JSMethod(uiThread = false)
    public JSONObject getSignalingInfo(String inviteID) {
        V2TIMSignalingInfo v2TIMSignalingInfo = V2TIMManager.getSignalingManager().getSignalingInfo(inviteID);
        // Converts the SDK object to JSON through fastjson property introspection so it can be
        // returned synchronously to JS.
        return (JSONObject) JSON.toJSON(v2TIMSignalingInfo);
    }

}
