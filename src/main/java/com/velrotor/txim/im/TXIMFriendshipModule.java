/*
 * Bridges the Tencent IM friendship manager to Weex JavaScript. Request methods turn JSONObject
 * arguments into SDK beans with fastjson and call the SDK. They reply once through
 * CallbackUtil.onCallback, with code 0 and the result converted by JSON.toJSON, or with the SDK
 * error code and description. Friendship events take a separate path: setFriendListener stores one
 * JS callback in mEventCallback and registers mFriendshipListener, which forwards each SDK event
 * to that callback tagged with its event name. Operations without a result share the v2TIMCallback
 * adapter, which answers success with null data.
 */
package com.velrotor.txim.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.velrotor.txim.util.CallbackUtil;

import java.util.List;

/**
 * 关系链管理(好友相关)
 */
public class TXIMFriendshipModule extends WXModule {

    /**
     * Receives every friendship event. It is null until setFriendListener runs, and each later
     * call replaces it, so only the most recently registered JS callback hears events.
     */
    private JSCallback mEventCallback = null;

    /**
     * One listener instance per module, created with the module. Its methods read mEventCallback
     * when each event fires instead of capturing it, so a replaced callback takes effect from the
     * next event.
     */
    private V2TIMFriendshipListener mFriendshipListener = new V2TIMFriendshipListener() {

        @Override
        public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
            // Each event goes out through onKeepAliveCallback with its name as the first argument,
            // so the JS side receives all eight event kinds on one callback and must branch on
            // that name.
            CallbackUtil.onKeepAliveCallback("onFriendApplicationListAdded", JSON.toJSON(applicationList), mEventCallback);
        }

        @Override
        public void onFriendApplicationListDeleted(List<String> userIDList) {
            // ID lists are plain strings the bridge can already carry, so they are sent without
            // JSON.toJSON; only SDK objects are converted first.
            CallbackUtil.onKeepAliveCallback("onFriendApplicationListDeleted", userIDList, mEventCallback);
        }

        @Override
        public void onFriendApplicationListRead() {
            // This event carries no payload, so the data argument is null.
            CallbackUtil.onKeepAliveCallback("onFriendApplicationListRead", null, mEventCallback);
        }

        @Override
        public void onFriendListAdded(List<V2TIMFriendInfo> friendInfoList) {
            CallbackUtil.onKeepAliveCallback("onFriendListAdded", JSON.toJSON(friendInfoList), mEventCallback);
        }

        @Override
        public void onFriendListDeleted(List<String> userIDList) {
            CallbackUtil.onKeepAliveCallback("onFriendListDeleted", userIDList, mEventCallback);
        }

        @Override
        public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {
            CallbackUtil.onKeepAliveCallback("onBlackListAdd", JSON.toJSON(infoList), mEventCallback);
        }

        @Override
        public void onBlackListDeleted(List<String> userIDList) {
            CallbackUtil.onKeepAliveCallback("onBlackListDeleted", userIDList, mEventCallback);
        }

        @Override
        public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
            CallbackUtil.onKeepAliveCallback("onFriendInfoChanged", JSON.toJSON(infoList), mEventCallback);
        }

    };

    /**
     * Adapter for SDK calls that report only success or failure. It captures jsCallback and
     * answers it with code 0 and null data, or with the SDK code and description.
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

    /**
     * 设置关系链监听器
     * @param jsCallback
     */
    @JSMethod
    public void setFriendListener(final JSCallback jsCallback) {
        // The callback is stored before the listener is registered, so an event fired right after
        // registration already finds a callback to reach.
        mEventCallback = jsCallback;
        // On a repeat call the same mFriendshipListener object is passed to the SDK again; the new
        // JS callback comes only from the field set above.
        V2TIMManager.getFriendshipManager().setFriendListener(mFriendshipListener);
    }

    /**
     * 获取好友列表
     * @param jsCallback
     */
    @JSMethod
    public void getFriendList(final JSCallback jsCallback) {
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                // The friend list becomes a JSON array with one object per V2TIMFriendInfo, built
                // from its getters.
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendInfos), jsCallback);
            }

        });
    }

    /**
     * 获取指定好友列表
     * @param uidList UID 列表
     * @param jsCallback
     */
    @JSMethod
    public void getFriendsInfo(List<String> uidList, final JSCallback jsCallback) {
        // uidList arrives from JavaScript as user ID strings and goes to the SDK unchanged; each
        // result entry is serialized for the reply.
        V2TIMManager.getFriendshipManager().getFriendsInfo(uidList, new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> v2TIMFriendInfoResults) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendInfoResults), jsCallback);
            }

        });
    }

    /**
     * 设置好友资料
     * @param friendInfo
     * @param callback
     */
    @JSMethod
    public void setFriendInfo(JSONObject friendInfo, JSCallback callback) {
        // fastjson maps the JSON keys onto V2TIMFriendInfo properties, so the JS object must use
        // the bean's property names; keys that match no property are dropped.
        V2TIMFriendInfo v2TIMFriendInfo = JSON.toJavaObject(friendInfo, V2TIMFriendInfo.class);
        V2TIMManager.getFriendshipManager().setFriendInfo(v2TIMFriendInfo, v2TIMCallback(callback));
    }

    /**
     * 添加好友
     * @param friendAddApplication
     * @param jsCallback
     */
    @JSMethod
    public void addFriend(JSONObject friendAddApplication, final JSCallback jsCallback) {
        // The add-friend request is rebuilt from JSON the same way; the SDK's operation result for
        // that user is returned serialized as one object.
        V2TIMFriendAddApplication v2TIMFriendAddApplication = JSON.toJavaObject(friendAddApplication, V2TIMFriendAddApplication.class);
        V2TIMManager.getFriendshipManager().addFriend(v2TIMFriendAddApplication, new V2TIMValueCallback<V2TIMFriendOperationResult>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResult), jsCallback);
            }

        });
    }

    /**
     * 删除好友
     * @param uidList 好友 UID 列表
     * @param deleteType 删除类型
     */
    @JSMethod
    public void deleteFromFriendList(List<String> uidList, int deleteType, final JSCallback jsCallback) {
        // deleteType is passed as an int, so JS must send the SDK's numeric constant; the reply
        // holds one operation result per UID.
        V2TIMManager.getFriendshipManager().deleteFromFriendList(uidList, deleteType, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResults), jsCallback);
            }

        });
    }

    /**
     * 检查好友类型
     * @param uid
     * @param checkType
     * @param jsCallback
     */
    @JSMethod
    public void checkFriend(String uid, int checkType, final JSCallback jsCallback) {
        // checkType is likewise the SDK's numeric constant; the result for the single uid is
        // serialized as one object.
        V2TIMManager.getFriendshipManager().checkFriend(uid, checkType, new V2TIMValueCallback<V2TIMFriendCheckResult>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMFriendCheckResult v2TIMFriendCheckResult) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendCheckResult), jsCallback);
            }

        });
    }

    /**
     * 获取好友申请列表
     * @param jsCallback
     */
    @JSMethod
    public void getFriendApplicationList(final JSCallback jsCallback) {
        // The application result is serialized whole, including its list of applications, so JS
        // gets the full structure the SDK returned.
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendApplicationResult), jsCallback);
            }

        });
    }

    /**
     * 同意好友申请
     * @param friendApplication
     * @param acceptType
     * @param jsCallback
     */
    @JSMethod
    public void acceptFriendApplication(JSONObject friendApplication, int acceptType, final JSCallback jsCallback) {
        // The application is rebuilt only from the JSON passed in, with nothing looked up locally,
        // so that JSON must carry the fields the SDK needs to identify the application; acceptType
        // is the SDK's numeric constant.
        V2TIMFriendApplication v2TIMFriendApplication = JSON.toJavaObject(friendApplication, V2TIMFriendApplication.class);
        V2TIMManager.getFriendshipManager().acceptFriendApplication(v2TIMFriendApplication, acceptType, new V2TIMValueCallback<V2TIMFriendOperationResult>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResult), jsCallback);
            }

        });
    }

    /**
     * 拒绝好友申请
     * @param friendApplication
     * @param jsCallback
     */
    @JSMethod
    public void refuseFriendApplication(JSONObject friendApplication, final JSCallback jsCallback) {
        // Same rebuild as in acceptFriendApplication; refusing takes no extra type argument.
        V2TIMFriendApplication v2TIMFriendApplication = JSON.toJavaObject(friendApplication, V2TIMFriendApplication.class);
        V2TIMManager.getFriendshipManager().refuseFriendApplication(v2TIMFriendApplication, new V2TIMValueCallback<V2TIMFriendOperationResult>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResult), jsCallback);
            }

        });
    }

    /**
     * 删除好友申请
     * @param friendApplication
     * @param callback
     */
    @JSMethod
    public void deleteFriendApplication(JSONObject friendApplication, JSCallback callback) {
        // Deleting an application returns no data, so the shared v2TIMCallback adapter answers
        // success with null.
        V2TIMFriendApplication v2TIMFriendApplication = JSON.toJavaObject(friendApplication, V2TIMFriendApplication.class);
        V2TIMManager.getFriendshipManager().deleteFriendApplication(v2TIMFriendApplication, v2TIMCallback(callback));
    }

    /**
     * 设置好友申请已读
     * @param callback
     */
    @JSMethod
    public void setFriendApplicationRead(JSCallback callback) {
        // Takes no argument besides the callback; success is answered with null data through the
        // shared adapter.
        V2TIMManager.getFriendshipManager().setFriendApplicationRead(v2TIMCallback(callback));
    }

    /**
     * 创建好友分组
     * @param groupName 分组名称
     * @param friendUids 好友列表
     * @param jsCallback 回调
     */
    @JSMethod
    public void createFriendGroup(String groupName, List<String> friendUids, final JSCallback jsCallback) {
        // Creates the group and places friendUids in it in one SDK call. The reply carries one
        // operation result per UID, so a failure for a single friend shows up in its own entry.
        V2TIMManager.getFriendshipManager().createFriendGroup(groupName, friendUids, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResults), jsCallback);
            }

        });
    }

    /**
     * 获取指定好友分组信息
     * @param groupNames 分组列表
     * @param jsCallback
     */
    @JSMethod
    public void getFriendGroups(List<String> groupNames, final JSCallback jsCallback) {
        // groupNames selects which groups to fetch. The list goes to the SDK unchanged.
        V2TIMManager.getFriendshipManager().getFriendGroups(groupNames, new V2TIMValueCallback<List<V2TIMFriendGroup>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMFriendGroup> v2TIMFriendGroups) {
                // Each V2TIMFriendGroup is serialized through its getters, so the reply is an
                // array of group objects.
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendGroups), jsCallback);
            }

        });
    }

    /**
     * 删除指定好友分组
     * @param groupNames 好友分组名称列表
     * @param callback
     */
    @JSMethod
    public void deleteFriendGroup(List<String> groupNames, JSCallback callback) {
        // Several groups can be deleted in one call; the SDK reports only overall success or
        // failure, answered through the shared adapter.
        V2TIMManager.getFriendshipManager().deleteFriendGroup(groupNames, v2TIMCallback(callback));
    }

    /**
     * 重命名指定好友分组
     * @param oldName 原好友分组名称
     * @param newName 新好友分组名称
     * @param callback
     */
    @JSMethod
    public void renameFriendGroup(String oldName, String newName, JSCallback callback) {
        // Both names go to the SDK exactly as given, with no check here; the reply carries no
        // data.
        V2TIMManager.getFriendshipManager().renameFriendGroup(oldName, newName, v2TIMCallback(callback));
    }

    /**
     * 添加好友到指定分组
     * @param groupName 分组名称
     * @param uidList 添加到分组的好友 UID 列表
     * @param jsCallback
     */
    @JSMethod
    public void addFriendsToFriendGroup(String groupName, List<String> uidList, final JSCallback jsCallback) {
        // Adds uidList to groupName; like the other batch calls, the reply lists one operation
        // result per UID.
        V2TIMManager.getFriendshipManager().addFriendsToFriendGroup(groupName, uidList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResults), jsCallback);
            }

        });
    }

    /**
     * 从指定好友分组中删除好友
     * @param groupName 分组名称
     * @param uidList 从分组中删除的好友 UID 列表
     * @param jsCallback
     */
    @JSMethod
    public void deleteFriendsFromFriendGroup(String groupName, List<String> uidList, final JSCallback jsCallback) {
        // Mirror of addFriendsToFriendGroup that removes the UIDs from the group instead; results
        // are again per UID.
        V2TIMManager.getFriendshipManager().deleteFriendsFromFriendGroup(groupName, uidList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMFriendOperationResults), jsCallback);
            }

        });
    }


}
