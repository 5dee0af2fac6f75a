/*
 * Bridges the Tencent IM group manager to Weex JavaScript. Calls that return data reply with code
 * 0 and JSON.toJSON output; failures reply with the SDK code and description; calls that only
 * succeed or fail reply with null data. Group and member arguments are rebuilt from JSON with
 * fastjson. Join applications are the one piece of shared state: getGroupApplicationList caches
 * them in the TXIMManager singleton, and acceptGroupApplication and refuseGroupApplication look
 * them up there by group ID and applicant instead of taking the application as JSON.
 */
package com.velrotor.txim.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.velrotor.txim.util.CallbackUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组
 */
public class TXIMGroupModule extends WXModule {

    /**
     * Adapter shared by calls that return no data. The captured jsCallback gets code 0 with null
     * data, or the SDK code and description.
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
     * 创建群组
     * @param groupInfo
     * @param groupMemberInfos
     * @param jsCallback
     */
    @JSMethod
    public void createGroup(JSONObject groupInfo, JSONArray groupMemberInfos, final JSCallback jsCallback) {
        // fastjson maps the groupInfo keys onto V2TIMGroupInfo properties, so the JS object must
        // use the bean's property names.
        V2TIMGroupInfo v2TIMGroupInfo = JSON.toJavaObject(groupInfo, V2TIMGroupInfo.class);
        List<V2TIMCreateGroupMemberInfo> v2TIMCreateGroupMemberInfoList = new ArrayList<>();
        // A null or empty member array leaves the list empty rather than null, so the SDK always
        // receives a list and the group is created with no initial members listed.
        if(groupMemberInfos != null && groupMemberInfos.size() > 0) {
            for(int i=0; i<groupMemberInfos.size(); i++) {
                // Elements are converted one by one in array order: for two JSON objects, the SDK
                // receives two V2TIMCreateGroupMemberInfo beans in the same order.
                v2TIMCreateGroupMemberInfoList.add(JSON.toJavaObject(groupMemberInfos.getJSONObject(i), V2TIMCreateGroupMemberInfo.class));
            }
        }
        V2TIMManager.getGroupManager().createGroup(v2TIMGroupInfo, v2TIMCreateGroupMemberInfoList, new V2TIMValueCallback<String>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(String s) {
                // The SDK's success value is the new group's ID string, passed through without
                // JSON conversion.
                CallbackUtil.onCallback(0, s, jsCallback);
            }

        });
    }

    /**
     * 获取已加入的群列表
     * @param jsCallback
     */
    @JSMethod
    public void getJoinedGroupList(final JSCallback jsCallback) {
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                // Each joined group becomes one JSON object built from V2TIMGroupInfo getters.
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMGroupInfos), jsCallback);
            }

        });
    }

    /**
     * 获取指定群组信息
     * @param identifiers
     * @param jsCallback
     */
    @JSMethod
    public void getGroupsInfo(List<String> identifiers, final JSCallback jsCallback) {
        // identifiers are group IDs passed unchanged; the reply is the serialized list of
        // per-group results.
        V2TIMManager.getGroupManager().getGroupsInfo(identifiers, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMGroupInfoResults), jsCallback);
            }

        });
    }

    /**
     * 设置群组信息
     * @param groupInfo
     * @param callback
     */
    @JSMethod
    public void setGroupInfo(JSONObject groupInfo, JSCallback callback) {
        // Only keys present in the JSON are set on the rebuilt bean, and the group ID inside it
        // decides which group the SDK changes.
        V2TIMGroupInfo v2TIMGroupInfo = JSON.toJavaObject(groupInfo, V2TIMGroupInfo.class);
        V2TIMManager.getGroupManager().setGroupInfo(v2TIMGroupInfo, v2TIMCallback(callback));
    }

    /**
     * 群消息设置
     * @param groupID
     * @param option
     * @param callback
     */
    @JSMethod
    public void setReceiveMessageOpt(String groupID, int option, JSCallback callback) {
        // option is the SDK's numeric receive-message constant, passed through as an int.
        V2TIMManager.getGroupManager().setReceiveMessageOpt(groupID, option, v2TIMCallback(callback));
    }

    /**
     * 获取群成员列表
     * @param groupID 群 ID
     * @param filter 成员类型
     * @param nextSeq 分页拉取标志，第一次拉取填0
     * @param jsCallback 回调
     */
    @JSMethod
    public void getGroupMemberList(String groupID, int filter, long nextSeq, final JSCallback jsCallback) {
        // filter is the SDK's numeric member-type constant. Start with nextSeq 0, then pass back
        // the seq from the previous result to fetch the next page.
        V2TIMManager.getGroupManager().getGroupMemberList(groupID, filter, nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMGroupMemberInfoResult), jsCallback);
            }

        });
    }

    /**
     * 获取群指定成员信息
     * @param groupID 群 ID
     * @param members 成员列表
     * @param jsCallback 回调
     */
    @JSMethod
    public void getGroupMembersInfo(String groupID, List<String> members, final JSCallback jsCallback) {
        // members lists user IDs within groupID; the reply is the serialized list the SDK returns.
        V2TIMManager.getGroupManager().getGroupMembersInfo(groupID, members, new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfos) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMGroupMemberFullInfos), jsCallback);
            }

        });
    }

    /**
     * 设置群组成员信息
     * @param groupID 群 ID
     * @param memberInfo 成员信息
     * @param callback 回调
     */
    @JSMethod
    public void setGroupMemberInfo(String groupID, JSONObject memberInfo, JSCallback callback) {
        // The member to change is identified by fields inside memberInfo, not by a separate
        // argument; groupID only selects the group.
        V2TIMGroupMemberFullInfo v2TIMGroupMemberFullInfo = JSON.toJavaObject(memberInfo, V2TIMGroupMemberFullInfo.class);
        V2TIMManager.getGroupManager().setGroupMemberInfo(groupID, v2TIMGroupMemberFullInfo, v2TIMCallback(callback));
    }

    /**
     * 禁言群成员
     * @param groupID 群 ID
     * @param member 成员 ID
     * @param seconds 禁言时间
     * @param callback 回调
     */
    @JSMethod
    public void muteGroupMember(String groupID, String member, int seconds, JSCallback callback) {
        // seconds is passed unchanged as the mute duration for member in groupID.
        V2TIMManager.getGroupManager().muteGroupMember(groupID, member, seconds, v2TIMCallback(callback));
    }

    /**
     * 踢除群成员
     * @param groupID 群 ID
     * @param memberList 成员列表
     * @param reason 理由
     * @param jsCallback 回调
     */
    @JSMethod
    public void kickGroupMember(String groupID, List<String> memberList, String reason, final JSCallback jsCallback) {
        // reason is sent along with the kick; the reply holds one operation result per user in
        // memberList.
        V2TIMManager.getGroupManager().kickGroupMember(groupID, memberList, reason, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMGroupMemberOperationResults), jsCallback);
            }

        });
    }

    /**
     * 设置群成员角色
     * @param groupID 群 ID
     * @param member 成员 ID
     * @param role 角色
     * @param callback 回调
     */
    @JSMethod
    public void setGroupMemberRole(String groupID, String member, int role, JSCallback callback) {
        // role is the SDK's numeric role constant, passed as an int.
        V2TIMManager.getGroupManager().setGroupMemberRole(groupID, member, role, v2TIMCallback(callback));
    }

    /**
     * 切换群主
     * @param groupID 群 ID
     * @param member 群成员 ID
     * @param callback 回调
     */
    @JSMethod
    public void transferGroupOwner(String groupID, String member, JSCallback callback) {
        // member is the user ID that becomes owner; the call only succeeds or fails, so the
        // adapter replies with null data.
        V2TIMManager.getGroupManager().transferGroupOwner(groupID, member, v2TIMCallback(callback));
    }

    /**
     * 邀请加入群
     * @param groupID 群 ID
     * @param userList 邀请用户列表
     * @param jsCallback 回调
     */
    @JSMethod
    public void inviteUserToGroup(String groupID, List<String> userList, final JSCallback jsCallback) {
        // Invite results come back per user, so the reply shows the outcome for each invited user
        // separately.
        V2TIMManager.getGroupManager().inviteUserToGroup(groupID, userList, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMGroupMemberOperationResults), jsCallback);
            }

        });
    }

    /**
     * 获取加群申请列表，并缓存申请以便后续同意或拒绝
     * @param jsCallback
     */
    @JSMethod
    public void getGroupApplicationList(final JSCallback jsCallback) {
        // Besides replying, this call refreshes the application cache that accept and refuse read
        // from.
        V2TIMManager.getGroupManager().getGroupApplicationList(new V2TIMValueCallback<V2TIMGroupApplicationResult>() {

            @Override
            public void onError(int code, String desc) {
                CallbackUtil.onCallback(code, desc, jsCallback);
            }

            @Override
            public void onSuccess(V2TIMGroupApplicationResult v2TIMGroupApplicationResult) {
                // The open applications are cached in TXIMManager before the reply goes out.
                // acceptGroupApplication and refuseGroupApplication depend on this call having run
                // first.
                TXIMManager.getInstance().putGroupApplications(v2TIMGroupApplicationResult.getGroupApplicationList());
                // The whole result object, not just the cached list, is serialized for JavaScript.
                CallbackUtil.onCallback(0, JSON.toJSON(v2TIMGroupApplicationResult), jsCallback);
            }

        });
    }

    /**
     * 同意加群申请
     * @param groupId 群ID
     * @param reason 原因
     * @param callback
     * @param fromUser 申请人ID，不传时取该群最后一条未处理的申请
     */
    @JSMethod
    public void acceptGroupApplication(String groupId, String reason, JSCallback callback, String fromUser) {
        // Looks up the application that an earlier getGroupApplicationList call cached.
        V2TIMGroupApplication v2TIMGroupApplication = TXIMManager.getInstance().getGroupApplication(groupId, fromUser);
        // The callback parameter comes before fromUser, so JS passes it third and the applicant ID
        // last; reason is sent with the acceptance.
        V2TIMManager.getGroupManager().acceptGroupApplication(v2TIMGroupApplication, reason, v2TIMCallback(callback));
    }

    /**
     * 拒绝加群申请
     * @param groupId 群ID
     * @param reason 原因
     * @param callback
     * @param fromUser 申请人ID，同上
     */
    @JSMethod
    public void refuseGroupApplication(String groupId, String reason, JSCallback callback, String fromUser) {
        // Same cached lookup as acceptGroupApplication, so getGroupApplicationList must have run
        // first for the application to be found.
        V2TIMGroupApplication v2TIMGroupApplication = TXIMManager.getInstance().getGroupApplication(groupId, fromUser);
        V2TIMManager.getGroupManager().refuseGroupApplication(v2TIMGroupApplication, reason, v2TIMCallback(callback));
    }

    /**
     * 设置群申请处理状态为已读
     * @param callback
     */
    @JSMethod
    public void setGroupApplicationRead(JSCallback callback) {
        // Only success or failure comes back, answered with null data through the shared adapter.
        V2TIMManager.getGroupManager().setGroupApplicationRead(v2TIMCallback(callback));
    }

}
