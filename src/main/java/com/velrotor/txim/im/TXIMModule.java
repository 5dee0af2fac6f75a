/*
 * Exposes core IM SDK operations to uni-app JS: SDK setup and listeners, login state, text and
 * custom sends, group lifecycle and user profiles. Most methods forward their arguments to
 * V2TIMManager and report through CallbackUtil with a numeric code, 0 on success. Listener
 * registration and SDK initialisation are delegated to TXIMManager. initSDK, login and
 * sendC2CTextMessage first check CheckUtil.enable and stop when it is false. Sent messages go back
 * to JS as fastjson serialisations and are never passed to putMessage, unlike those sent through
 * TXIMMessageModule.
 */
package com.velrotor.txim.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.velrotor.txim.util.CallbackUtil;
import com.velrotor.txim.util.CheckUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

/**
 * 即时通信模块
 */
public class TXIMModule extends UniModule {

    /**
     * Shared adapter for SDK calls that report only success or failure. An error passes the SDK
     * code and desc; success passes code 0 with null data. A fresh instance is created for each
     * call because each one closes over its own jsCallback.
     */
    private V2TIMCallback v2TIMCallback(final UniJSCallback jsCallback) {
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

    /**
     * 初始化 IM SDK。
     *
     * @param sdkAppID 应用的appid
     * @param config 配置
     */
    @UniJSMethod
    public void initSDK(int sdkAppID, JSONObject config, UniJSCallback callback) {
        // When CheckUtil.enable is false, the SDK is not initialised; JS gets code -1 with
        // CheckUtil.msg instead.
        if (!CheckUtil.enable){
            CallbackUtil.onCallback(-1, CheckUtil.msg, callback);
            return;
        }
        // The module's uni-app instance supplies the Android Context, and TXIMManager reports the
        // result to JS through callback.
        TXIMManager.getInstance().initSDK(mWXSDKInstance.getContext(), sdkAppID, config, callback);
    }


    /**
     * 设置 IM SDK 的监听器。
     * 
     * @param jsCallback 事件回调
     */
    @UniJSMethod
    public void setSDKListener(UniJSCallback jsCallback) {
        // The callback is handed to TXIMManager, which holds this plugin's SDK listener state.
        TXIMManager.getInstance().setSDKListener(jsCallback);
    }

    @UniJSMethod
    public void unInitSDK() {
        // Calls V2TIMManager directly, bypassing TXIMManager, so nothing held in TXIMManager is
        // reset by this method.
        V2TIMManager.getInstance().unInitSDK();
    }

    /**
     * 用户登录。
     *
     * @param userID 用户id
     * @param userSig 用户签名
     *
     * @param jsCallback 登录结果回调
     */
    @UniJSMethod
    public void login(String userID, String userSig, UniJSCallback jsCallback) {
        // Same CheckUtil gate as initSDK: code -1 with CheckUtil.msg, and no SDK call.
        if (!CheckUtil.enable){
            CallbackUtil.onCallback(-1, CheckUtil.msg, jsCallback);
            return;
        }
        // userSig is passed unchanged, and the outcome goes through the shared adapter, which
        // reports code 0 on success.
        V2TIMManager.getInstance().login(userID, userSig, v2TIMCallback(jsCallback));
    }

    /**
     * 用户登出。
     *
     * @param jsCallback 登出结果回调
     */
    @UniJSMethod
    public void logout(final UniJSCallback jsCallback) {
        V2TIMManager.getInstance().logout(v2TIMCallback(jsCallback));
    }

    /**
     * 获取当前登录用户。
     *
     * @return 当前登录用户的 userID
     */
    @UniJSMethod(uiThread = false)
    public String getLoginUser() {
        // uiThread false makes this a synchronous call: JS receives the returned userID directly
        // rather than through a callback.
        return V2TIMManager.getInstance().getLoginUser();
    }

    /**
     * 获取登录状态。
     *
     * @return 登录状态
     */
    @UniJSMethod(uiThread = false)
    public int getLoginStatus() {
        // Synchronous like getLoginUser; the int is the SDK's status value, passed through without
        // mapping.
        return V2TIMManager.getInstance().getLoginStatus();
    }

    /**
     * 添加消息监听器。
     * 
     * @param jsCallback 消息回调
     */
    @UniJSMethod
    public void addSimpleMsgListener(UniJSCallback jsCallback) {
        TXIMManager.getInstance().addSimpleMsgListener(jsCallback);
    }

    @UniJSMethod
    public void removeSimpleMsgListener() {
        TXIMManager.getInstance().removeSimpleMsgListener();
    }

    /**
     * 发送单聊文本消息。
     *
     * @param userID 单聊消息接收用户 ID
     * @param text 消息内容
     * @param jsCallback 消息发送结果 
     */
    @UniJSMethod(uiThread = false)
    public String sendC2CTextMessage(String userID, String text, final UniJSCallback jsCallback) {
        // When disabled, this returns null and never calls jsCallback, whereas initSDK and login
        // report code -1.
        if (!CheckUtil.enable){
            return null;
        }
        // The SDK takes text before userID, the reverse of the JS argument order. Its String
        // return value reaches JS at once, and the sent message arrives later as a fastjson
        // serialisation with code 0.
        return V2TIMManager.getInstance().sendC2CTextMessage(text, userID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMMessage), jsCallback);
            }
        });
    }

    /**
     * 发送单聊自定义（信令）消息。
     *
     * @param customData 消息自定义数据（信令）
     * @param userID 单聊消息接收用户 ID
     * @param jsCallback 消息发送结果
     */
    @UniJSMethod(uiThread = false)
    public String sendC2CCustomMessage(String customData, String userID, final UniJSCallback jsCallback) {
        // The payload is encoded with String.getBytes(), which uses the platform default charset
        // (UTF-8 on Android). A null customData is sent as a null array.
        byte[] data = (customData != null)? customData.getBytes():null;
        return V2TIMManager.getInstance().sendC2CCustomMessage(data, userID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMMessage), jsCallback);
            }
        });
    }

    /**
     * 发送群组文本消息。
     *
     * @param groupID 群组 ID
     * @param text 消息内容
     * @param priority 消息优先级
     * @param jsCallback 消息发送结果
     */
    @UniJSMethod(uiThread = false)
    public String sendGroupTextMessage(String groupID, String text, int priority, final UniJSCallback jsCallback) {
        // This send has no CheckUtil check, unlike sendC2CTextMessage; priority is passed through
        // unchanged.
        return V2TIMManager.getInstance().sendGroupTextMessage(text, groupID, priority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMMessage), jsCallback);
            }
        });
    }

    /**
     * 发送群自定义（信令）消息。
     *
     * @param customData 消息自定义数据（信令）
     * @param groupID 群组 ID
     * @param priority 消息优先级
     * @param jsCallback 消息发送结果
     */
    @UniJSMethod(uiThread = false)
    public String sendGroupCustomMessage(String customData, String groupID, int priority, final UniJSCallback jsCallback) {
        byte[] data = (customData != null)? customData.getBytes():null;
        // The payload uses the same encoding and null handling as sendC2CCustomMessage, with
        // priority added for the group send.
        return V2TIMManager.getInstance().sendGroupCustomMessage(data, groupID, priority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMMessage), jsCallback);
            }
        });
    }

    @UniJSMethod
    public void setGroupListener(UniJSCallback jsCallback) {
        TXIMManager.getInstance().setGroupListener(jsCallback);
    }

    /**
     * 创建群。
     *
     * @param groupType 群类型
     * @param groupID 自定义群 ID
     * @param groupName 群名称
     * @param jsCallback 创建群组结果
     */
    @UniJSMethod
    public void createGroup(String groupType, String groupID, String groupName, final UniJSCallback jsCallback) {
        // On success, the String reported by the SDK is passed to JS with code 0.
        V2TIMManager.getInstance().createGroup(groupType, groupID, groupName, new V2TIMValueCallback<String>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(String s) {
                CallbackUtil.onCallback(0, s, jsCallback);
            }
        });
    }

    /**
     * 申请加入群组。
     *
     * @param groupID 群组 ID
     * @param message 入群验证信息
     * @param jsCallback 回调
     */
    @UniJSMethod
    public void joinGroup(String groupID, String message, final UniJSCallback jsCallback) {
        V2TIMManager.getInstance().joinGroup(groupID, message, v2TIMCallback(jsCallback));
    }

    /**
     * 主动退出群组。
     *
     * @param groupID 群组 ID
     * @param jsCallback 回调
     */
    @UniJSMethod
    public void quitGroup(String groupID, final UniJSCallback jsCallback) {
        V2TIMManager.getInstance().quitGroup(groupID, v2TIMCallback(jsCallback));
    }

    /**
     * 解散群组。
     *
     * @param groupID     群 ID
     * @param jsCallback  回调
     */
    @UniJSMethod
    public void dismissGroup(String groupID, final UniJSCallback jsCallback) {
        V2TIMManager.getInstance().dismissGroup(groupID, v2TIMCallback(jsCallback));
    }

    /**
     * 获取用户资料。
     *
     * @param userIDList userID 列表
     * @param jsCallback 回调
     */
    @UniJSMethod
    public void getUsersInfo(List<String> userIDList, final UniJSCallback jsCallback) {
        // The JS array arrives as a List<String>, and the profiles come back as a fastjson array
        // of the SDK info objects.
        V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMUserFullInfos), jsCallback);
            }
        });
    }

    /**
     * 设置个人资料。
     *
     * @param value 修改个人资料
     * @param jsCallback 回调
     */
    @UniJSMethod
    public void setSelfInfo(JSONObject value, final UniJSCallback jsCallback) {
        // fastjson maps the JS object's keys onto V2TIMUserFullInfo properties before the update
        // is sent.
        V2TIMUserFullInfo userFullInfo = JSON.toJavaObject(value, V2TIMUserFullInfo.class);
        V2TIMManager.getInstance().setSelfInfo(userFullInfo, v2TIMCallback(jsCallback));
    }
}
