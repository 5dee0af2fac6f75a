/*
 * Receives push SDK callbacks and relays each one to the shared TPNSManager singleton through
 * onEventCallback, using the callback's own name as the event name. Seven of the eleven handlers
 * first drop the call when the context or SDK result is null. Most copy the result's fields into a
 * fastjson JSONObject, while shown and clicked results are converted whole with JSON.toJSON. Only
 * the shown-notification path does more than forward: it stores a record through
 * NotificationService first. The receiver keeps no state of its own between calls.
 */
package com.velrotor.tpns.receiver;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.velrotor.tpns.TPNSManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MessageReceiver extends XGPushBaseReceiver {
    // 如下为自定义常量，开发者可以自定义，用来接收不同类型的消息
    public static final String UPDATE_LISTVIEW_ACTION = "com.qq.xgdemo.activity.UPDATE_LISTVIEW";
    public static final String TEST_ACTION = "com.qq.xgdemo.activity.TEST_ACTION";

    //打印日志的Tag
    public static final String LogTag = "xg.test";

    /**
     * 收到透传的最终回调接口
     *
     * @param context 上下文
     * @param message 透传消息
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Both arguments must be non-null, otherwise the message is dropped and nothing reaches
        // TPNSManager.
        if (null == context || null == message) {
            return;
        }

        // The keys put here become the payload's field names, so renaming one changes what
        // receivers of the onTextMessage event see.
        JSONObject params = new JSONObject();
        params.put("title", message.getTitle());//透传消息的标题
        params.put("content", message.getContent());//透传消息的内容
        params.put("customContent", message.getCustomContent());//透传消息的自定义内容

        params.put("pushChannel", message.getPushChannel());//收到消息的 Push 服务渠道类型

        TPNSManager.getInstance().onEventCallback("onTextMessage", params);
    }

    /**
     * 收到通知被展示的回调接口
     *
     * @param context 上下文
     * @param result  SDK通知状态
     */
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult result) {
        if (null == context || null == result) {
            return;
        }

        // 保存被展示的通知
        XGNotification notification = new XGNotification();
        // Copies the displayed notification's id, title and content into a new record before it is
        // persisted.
        notification.setMsg_id(result.getMsgId());
        notification.setTitle(result.getTitle());
        notification.setContent(result.getContent());
        //通知打开的activity
        notification.setNotificationActionType(result.getNotificationActionType());
        notification.setActivity(result.getActivity());
        // Stamps the record with the current time as year-month-day hour:minute:second in the
        // device default time zone; a new formatter is made on each call.
        notification.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
        // The save happens before forwarding, so the record is stored whatever the event callback
        // then does.
        NotificationService.getInstance(context).save(notification);

        // JSON.toJSON builds the payload from the SDK object's getters, so its fields follow the
        // SDK class rather than a fixed key list.
        TPNSManager.getInstance().onEventCallback("onNotificationShowedResult", JSON.toJSON(result));

        Log.d(LogTag, "您有1条新消息, 通知被展示 ， " + result.toString() + ", PushChannel:" + result.getPushChannel());
    }

    /**
     * 设备注册结果回调接口（调用 TPushService.registerPush后触发）
     *
     * @param context   上下文
     * @param errorCode （成功时为0，其他情况为错误码）
     * @param result    自定义的注册设备结果
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
        // A non-null result is required even on failure; when errorCode is non-zero the handler
        // still sends whatever fields the result holds.
        if (null == context || null == result) {
            return;
        }

        // The payload is nested, with errorCode at the top level and the registration details
        // under message, unlike the flat payloads of the other handlers.
        JSONObject params = new JSONObject();
        params.put("errorCode", errorCode);

        JSONObject message = new JSONObject();
        message.put("accessId", result.getAccessId());//获取注册的信鸽2.0 AccessId
        message.put("account", result.getAccount());//获取注册的账户名
        message.put("facilityIdentity", result.getFacilityIdentity());//获取设备在当前应用&云控账号下的唯一标识
        message.put("otherPushToken", result.getOtherPushToken());

        message.put("pushChannel", result.getPushChannel());//返回Push 服务的渠道类型

        message.put("ticket", result.getTicket());//返回注册设备的 Ticket(若为信鸽2.0注册方式，此值为null)
        message.put("token", result.getToken());//返回注册设备的 token(若为信鸽2.0注册方式，此值为null)

        params.put("message", message);

        TPNSManager.getInstance().onEventCallback("onRegisterResult", params);
    }

    /**
     * 反注册结果回调接口（调用 TPushService.unRegisterPush后触发）
     *
     * @param context   上下文
     * @param errorCode （成功时为0，其他情况为错误码）
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // Only the context is checked, and the bare errorCode int is forwarded as the payload
        // instead of a JSONObject, so receivers get a number for this event.
        if (null == context) {
            return;
        }

        TPNSManager.getInstance().onEventCallback("onUnregisterResult", errorCode);
    }

    /**
     * setTag操作的回调接口（调用 TPushService.setTag后触发）
     *
     * @param context   上下文
     * @param errorCode （成功时为0，其他情况为错误码）
     * @param tagName   设置成功/失败的 Tag 列表
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (null == context) {
            return;
        }

        // Sends errorCode together with the tag string exactly as received, so a null tagName
        // stays a null entry.
        JSONObject params = new JSONObject();
        params.put("errorCode", errorCode);
        params.put("tagName", tagName);

        TPNSManager.getInstance().onEventCallback("onSetTagResult", params);
    }

    /**
     * 删除Tag操作的回调接口（调用 TPushService.deleteTag后触发）
     *
     * @param context   上下文
     * @param errorCode （成功时为0，其他情况为错误码）
     * @param tagName   删除成功/失败的 Tag 列表
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (null == context) {
            return;
        }

        // Same payload shape as onSetTagResult; only the event name tells the two apart.
        JSONObject params = new JSONObject();
        params.put("errorCode", errorCode);
        params.put("tagName", tagName);

        TPNSManager.getInstance().onEventCallback("onDeleteTagResult", params);
    }

    /**
     * 设置账号的回调接口（调用 XGPushManager.registerPush 时设置）
     *
     * @param context   上下文
     * @param errorCode （成功时为0，其他情况为错误码）
     * @param account   设置成功的账号
     */
    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {
        // Unlike the tag handlers there is no context check, so these account and attribute
        // results are forwarded even when context is null.
        JSONObject params = new JSONObject();
        params.put("errorCode", errorCode);
        params.put("account", account);

        TPNSManager.getInstance().onEventCallback("onSetAccountResult", params);
    }

    /**
     * 删除账号的回调接口（调用 XGPushManager.registerPush 时设置）
     *
     * @param context   上下文
     * @param errorCode （成功时为0，其他情况为错误码）
     * @param account   删除成功的账号
     */
    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {
        // Mirrors onSetAccountResult under a different event name.
        JSONObject params = new JSONObject();
        params.put("errorCode", errorCode);
        params.put("account", account);

        TPNSManager.getInstance().onEventCallback("onDeleteAccountResult", params);
    }

    /**
     * 设置属性的回调接口（调用 XGPushManager.registerPush 时设置）
     *
     * @param context   上下文
     * @param errorCode （成功时为0，其他情况为错误码）
     * @param attributes 设置成功的属性设置后的返回信息
     */
    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attributes) {
        // The attributes string goes under the key account, the same key the account handlers use,
        // so receivers tell them apart only by event name.
        JSONObject params = new JSONObject();
        params.put("errorCode", errorCode);
        params.put("account", attributes);

        TPNSManager.getInstance().onEventCallback("onSetAttributeResult", params);
    }

    /**
     * 删除属性的回调接口（调用 XGPushManager.registerPush 时设置）
     *
     * @param context   上下文
     * @param errorCode （成功时为0，其他情况为错误码）
     * @param attributes 删除成功的属性删除后的返回信息
     */
    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attributes) {
        // Same shape as onSetAttributeResult, with attributes under account and the event name
        // onDeleteAttributeResult.
        JSONObject params = new JSONObject();
        params.put("errorCode", errorCode);
        params.put("account", attributes);

        TPNSManager.getInstance().onEventCallback("onDeleteAttributeResult", params);
    }

    /**
     * 通知被点击的回调接口
     *
     * @param context 上下文
     * @param result  SDK通知的状态
     */
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult result) {
        // Unlike a shown notification, a click is only forwarded; nothing is saved through
        // NotificationService.
        if (context == null || result == null) {
            return;
        }

        TPNSManager.getInstance().onEventCallback("onNotificationClickedResult", JSON.toJSON(result));
    }
}
