/*
 * Bridges the uni-app JS layer to the Tencent IM message manager. Each JS method turns its
 * arguments into SDK calls and relays the SDK's asynchronous results back to the given
 * UniJSCallback through CallbackUtil. JS refers to messages only by ID, so sending, local
 * inserting and history fetching store the SDK message objects in TXIMManager with putMessage or
 * putMessages. Revoke, delete, history paging and the media downloads then fetch those objects
 * again by ID with getMessage. Two result shapes are used: event-style calls name the outcome
 * ("onProgress", "onSuccess", or "onError" with a code/desc object), while the rest pass a numeric
 * code, 0 on success, followed by the data or the SDK's error text.
 */
package com.velrotor.txim.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.conversation.Msg;
import com.tencent.imsdk.conversation.ProgressInfo;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.velrotor.txim.util.CallbackUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

/**
 * 消息管理模块
 */
public class TXIMMessageModule extends UniModule {

    /**
     * The listener itself is held by TXIMManager, and removal below also goes through TXIMManager
     * with no argument, so add and remove act on the same shared instance.
     */
    @UniJSMethod
    public void addAdvancedMsgListener(UniJSCallback jsCallback) {
        TXIMManager.getInstance().addAdvancedMsgListener(jsCallback);
    }

    @UniJSMethod
    public void removeAdvancedMsgListener() {
        TXIMManager.getInstance().removeAdvancedMsgListener();
    }

    /**
     * 发送消息
     * 
     * @param value       消息内容
     * @param userID      接收者 userID
     * @param groupID     接收群组 ID
     * @param priority       消息优先级
     * @param onlineUserOnly         是否只有在线用户才能收到
     * @param offlinePushInfo         未使用，离线推送信息取自 value 的 offlinePushInfo 字段
     */
    @UniJSMethod
    public void sendMessage(JSONObject value, String userID, String groupID, int priority, boolean onlineUserOnly, JSONObject offlinePushInfo, final UniJSCallback jsCallback)
    {
        // TXIMConverter builds the SDK message from the JS object. A null result skips the SDK
        // entirely and is reported in the else branch as code -2 with "param is error".
        V2TIMMessage message = TXIMConverter.convertToMessage(value);
        if (message != null) {
            V2TIMOfflinePushInfo v2TIMOfflinePushInfo =  TXIMConverter.convertToOfflinePushInfo(value.getJSONObject("offlinePushInfo"));
            // userID and groupID select the target and are passed through unchanged, together with
            // priority and onlineUserOnly.
            V2TIMManager.getMessageManager().sendMessage(message, userID, groupID, priority, onlineUserOnly, v2TIMOfflinePushInfo, new V2TIMSendCallback<V2TIMMessage>() {
                @Override
                public void onProgress(int progress) {
                    // Upload progress can fire many times before the final result, so it is sent
                    // through onKeepAliveCallback, while the final onSuccess or onError go through
                    // onCallback.
                    CallbackUtil.onKeepAliveCallback("onProgress", progress, jsCallback);
                }

                @Override
                public void onError(int code, String desc) {
                    JSONObject errObj = new JSONObject();
                    errObj.put("code", code);
                    errObj.put("desc", desc);
                    CallbackUtil.onCallback("onError", errObj, jsCallback);
                }

                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    //缓存消息
                    TXIMManager.getInstance().putMessage(v2TIMMessage);
                    // The message is cached before JS is notified, so JS can use its ID straight
                    // away for revoke, delete or downloads. JS receives TXIMConverter's
                    // conversion, not the raw SDK object.
                    CallbackUtil.onCallback("onSuccess", TXIMConverter.convertMessage(v2TIMMessage), jsCallback);
                }
            });
        } else {
            JSONObject errObj = new JSONObject();
            errObj.put("code", -2);
            errObj.put("desc", "param is error");
            CallbackUtil.onCallback("onError", errObj, jsCallback);
        }
    }

    /**
     * 获取单聊历史消息
     * 
     * @param userID       对方的 userID
     * @param count        拉取消息条数
     * @param lastMsgID 上次拉取到的最后一条消息 ID
     */
    @UniJSMethod
    public void getC2CHistoryMessageList(String userID, int count, String lastMsgID, final UniJSCallback jsCallback)
    {
        // The SDK pages from a message object rather than an ID, so lastMsgID is resolved through
        // the TXIMManager cache, for example to the last entry of the previous page.
        V2TIMMessage lastMessage = TXIMManager.getInstance().getMessage(lastMsgID);
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(userID, count, lastMessage, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                // Errors use the numeric style: the SDK code, with desc as the data.
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                //缓存消息
                TXIMManager.getInstance().putMessages(v2TIMMessages);
                // Every fetched message is cached first, so the ID of the last one can be passed
                // as lastMsgID on the next call to continue paging.
                CallbackUtil.onCallback(0, TXIMConverter.convertMessages(v2TIMMessages), jsCallback);
            }
        });
    }

    /**
     * 获取群聊历史消息
     * 
     * @param groupID        群组id
     * @param count        拉取消息条数
     * @param lastMsgID 上次拉取到的最后一条消息 ID
     */
    @UniJSMethod
    public void getGroupHistoryMessageList(String groupID, int count, String lastMsgID, final UniJSCallback jsCallback)
    {
        // Same paging scheme as getC2CHistoryMessageList, keyed by groupID instead of userID.
        V2TIMMessage lastMessage = TXIMManager.getInstance().getMessage(lastMsgID);
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupID, count, lastMessage, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                //缓存消息
                TXIMManager.getInstance().putMessages(v2TIMMessages);
                CallbackUtil.onCallback(0, TXIMConverter.convertMessages(v2TIMMessages), jsCallback);
            }
        });
    }

    /**
     * 消息撤回
     * 
     * @param msgID 待撤回的消息 ID
     */
    @UniJSMethod
    public void revokeMessage(String msgID, final UniJSCallback jsCallback)
    {
        // The SDK revokes a message object, so the ID is first looked up in the TXIMManager cache.
        // Success sends a fixed confirmation string with code 0.
        V2TIMMessage message = TXIMManager.getInstance().getMessage(msgID);
        V2TIMManager.getMessageManager().revokeMessage(message, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess() {
                CallbackUtil.onCallback(0, "revokeMessage success", jsCallback);
            }
        });
    }

    /**
     * 设置单聊消息为已读
     * 
     * @param userID       用户 ID
     */
    @UniJSMethod
    public void markC2CMessageAsRead(String userID, final UniJSCallback jsCallback)
    {
        // Marking works per conversation partner rather than per message, so no cache lookup is
        // needed here.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess() {
                CallbackUtil.onCallback(0, "markC2CMessageAsRead success", jsCallback);
            }
        });
    }

    /**
     * 设置群聊消息为已读
     * 
     * @param groupID       群 ID
     */
    @UniJSMethod
    public void markGroupMessageAsRead(String groupID, final UniJSCallback jsCallback)
    {
        V2TIMManager.getMessageManager().markGroupMessageAsRead(groupID, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess() {
                CallbackUtil.onCallback(0, "markGroupMessageAsRead success", jsCallback);
            }
        });
    }


    /**
     * 删除本地消息
     * 
     * @param msgID 待删除的消息 ID
     */
    @UniJSMethod
    public void deleteMessageFromLocalStorage(String msgID, final UniJSCallback jsCallback)
    {
        // Only the local stored copy is deleted. This method does not remove the object from the
        // TXIMManager cache.
        V2TIMMessage message = TXIMManager.getInstance().getMessage(msgID);
        V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(message, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess() {
                CallbackUtil.onCallback(0, "deleteMessageFromLocalStorage success", jsCallback);
            }
        });
    }

    /**
     * 向群组消息列表中添加一条本地消息
     * 
     * @param value        待插入的消息内容
     * @param sender      消息发送者 ID
     * @param groupID 群 ID
     */
    @UniJSMethod(uiThread = false)
    public String insertGroupMessageToLocalStorage(JSONObject value, String sender, String groupID, final UniJSCallback jsCallback)
    {
        // With uiThread false, the String returned by the SDK reaches JS synchronously as the
        // method's return value, while the insert outcome still arrives later through jsCallback.
        V2TIMMessage message = TXIMConverter.convertToMessage(value);
        if (message != null) {
            // JS passes sender before groupID, but the SDK call takes groupID first and sender
            // second.
            return V2TIMManager.getMessageManager().insertGroupMessageToLocalStorage(message, groupID, sender, new V2TIMSendCallback<V2TIMMessage>() {
                @Override
                public void onProgress(int progress) {
                    CallbackUtil.onKeepAliveCallback("onProgress", progress, jsCallback);
                }

                @Override
                public void onError(int code, String desc) {
                    JSONObject errObj = new JSONObject();
                    errObj.put("code", code);
                    errObj.put("desc", desc);
                    CallbackUtil.onCallback("onError", errObj, jsCallback);
                }

                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    //缓存消息
                    TXIMManager.getInstance().putMessage(v2TIMMessage);
                    CallbackUtil.onCallback("onSuccess", TXIMConverter.convertMessage(v2TIMMessage), jsCallback);
                }
            });
        } else {
            JSONObject errObj = new JSONObject();
            errObj.put("code", -2);
            errObj.put("desc", "param is error");
            CallbackUtil.onCallback("onError", errObj, jsCallback);
        }
        // Reached only when conversion failed, after the -2 error callback has run, so JS receives
        // null as the return value.
        return null;
    }

    /**
     * 下载语音文件
     * 
     * @param msgID 消息 ID
     * @param path        语音文件保存路径
     */
    @UniJSMethod
    public void downloadSound(String msgID, String path, final UniJSCallback jsCallback)
    {
        // The download starts only when the cached message exists and holds a sound element.
        // Otherwise the method returns without ever invoking jsCallback.
        V2TIMMessage message = TXIMManager.getInstance().getMessage(msgID);
        if (message != null && message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
            message.getSoundElem().downloadSound(path, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {
                    // fastjson's JSON.toJSON turns the SDK progress object into a JSON object
                    // built from its bean properties before it is sent to JS.
                    CallbackUtil.onKeepAliveCallback("onProgress", JSON.toJSON(v2ProgressInfo), jsCallback);
                }

                @Override
                public void onError(int code, String desc) {
                    JSONObject errObj = new JSONObject();
                    errObj.put("code", code);
                    errObj.put("desc", desc);
                    CallbackUtil.onCallback("onError", errObj, jsCallback);
                }

                @Override
                public void onSuccess() {
                    // Completion carries null data; the file sits at the path JS supplied.
                    CallbackUtil.onCallback("onSuccess", null, jsCallback);
                }
            });
        }
    }

    /**
     * 下载视频截图
     *
     * @param msgID 消息 ID
     * @param path 截图保存路径
     */
    @UniJSMethod
    public void downloadSnapshot(String msgID, String path, final UniJSCallback jsCallback)
    {
        V2TIMMessage message = TXIMManager.getInstance().getMessage(msgID);
        // Uses the same guard as downloadSound, but requires a video element, because the snapshot
        // belongs to the video element.
        if (message != null && message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
            message.getVideoElem().downloadSnapshot(path, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {
                    CallbackUtil.onKeepAliveCallback("onProgress", JSON.toJSON(v2ProgressInfo), jsCallback);
                }

                @Override
                public void onError(int code, String desc) {
                    JSONObject errObj = new JSONObject();
                    errObj.put("code", code);
                    errObj.put("desc", desc);
                    CallbackUtil.onCallback("onError", errObj, jsCallback);
                }

                @Override
                public void onSuccess() {
                    CallbackUtil.onCallback("onSuccess", null, jsCallback);
                }
            });
        }
    }

    /**
     * 下载视频文件
     * 
     * @param msgID 消息 ID
     * @param path        视频文件保存路径
     */
    @UniJSMethod
    public void downloadVideo(String msgID, String path, final UniJSCallback jsCallback)
    {
        V2TIMMessage message = TXIMManager.getInstance().getMessage(msgID);
        // Same video-type guard as downloadSnapshot; this one fetches the video file instead of
        // the snapshot image.
        if (message != null && message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
            message.getVideoElem().downloadVideo(path, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {
                    CallbackUtil.onKeepAliveCallback("onProgress", JSON.toJSON(v2ProgressInfo), jsCallback);
                }

                @Override
                public void onError(int code, String desc) {
                    JSONObject errObj = new JSONObject();
                    errObj.put("code", code);
                    errObj.put("desc", desc);
                    CallbackUtil.onCallback("onError", errObj, jsCallback);
                }

                @Override
                public void onSuccess() {
                    CallbackUtil.onCallback("onSuccess", null, jsCallback);
                }
            });
        }
    }

    /**
     * 下载文件类型消息的文件
     * 
     * @param msgID 消息 ID
     * @param path 文件保存路径
     */
    @UniJSMethod
    public void downloadFile(String msgID, String path, final UniJSCallback jsCallback)
    {
        V2TIMMessage message = TXIMManager.getInstance().getMessage(msgID);
        // Only file elements pass this check. For a missing message or any other element type, no
        // download starts and no callback is made.
        if (message != null && message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FILE) {
            message.getFileElem().downloadFile(path, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {
                    CallbackUtil.onKeepAliveCallback("onProgress", JSON.toJSON(v2ProgressInfo), jsCallback);
                }

                @Override
                public void onError(int code, String desc) {
                    JSONObject errObj = new JSONObject();
                    errObj.put("code", code);
                    errObj.put("desc", desc);
                    CallbackUtil.onCallback("onError", errObj, jsCallback);
                }

                @Override
                public void onSuccess() {
                    CallbackUtil.onCallback("onSuccess", null, jsCallback);
                }
            });
        }
    }

    /**
     * 下载文件到本地
     * 下载进度通过 onProgress 回调，完成时回调 onSuccess。
     */
    @UniJSMethod
    public void downloadToFile(int dataType, String type, String msgID, final UniJSCallback jsCallback) {
        // Msg.downloadToFile takes two callbacks. The value callback's onSuccess delivers
        // ProgressInfo updates, forwarded as keep-alive "onProgress" events, and the plain
        // TIMCallBack reports completion. Errors from either are sent as "onError" with code and
        // desc.
        Msg.downloadToFile(dataType, type, msgID, new TIMValueCallBack<ProgressInfo>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject errObj = new JSONObject();
                errObj.put("code", code);
                errObj.put("desc", desc);
                CallbackUtil.onCallback("onError", errObj, jsCallback);
            }

            @Override
            public void onSuccess(ProgressInfo progressInfo) {
                CallbackUtil.onKeepAliveCallback("onProgress", JSON.toJSON(progressInfo), jsCallback);
            }
        }, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                JSONObject errObj = new JSONObject();
                errObj.put("code", code);
                errObj.put("desc", desc);
                CallbackUtil.onCallback("onError", errObj, jsCallback);
            }

            @Override
            public void onSuccess() {
                CallbackUtil.onCallback("onSuccess", null, jsCallback);
            }
        });
    }

    /**
     * 请求下载 url
     */
    @UniJSMethod
    public void requestDownloadUrl(int dataType, int type, String msgID, final UniJSCallback jsCallback)
    {
        // dataType, type and msgID go to Msg unchanged, with no cache lookup. The resulting URL
        // list is passed to JS as-is with code 0.
        Msg.requestDownloadUrl(dataType, type, msgID, new TIMValueCallBack<List<String>>() {
            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<String> urls) {
                CallbackUtil.onCallback(0, urls, jsCallback);
            }
        });
    }

}
