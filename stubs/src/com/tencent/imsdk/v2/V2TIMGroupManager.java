// Stand-in for the Tencent IM SDK (see V2TIMManager): the group calls.
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Runs each group call against the groups, members and join requests kept in V2TIMManager's
 * service maps, instead of sending it to Tencent's IM servers as the SDK does; who may act follows
 * the members' roles, and listeners hear of changes through V2TIMManager.notifyGroup.
 */
public class V2TIMGroupManager {
    private static final int MEMBER = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
    private static final int ADMIN = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
    private static final int OWNER = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
    private static final int PAGE = 100;

    private static V2TIMManager im() {
        return V2TIMManager.getInstance();
    }

    private static V2TIMGroupInfo group(String groupID) {
        im().requireUser();
        return im().requireGroup(groupID);
    }

    /** The logged-in user's membership, which needs at least the role. */
    private static V2TIMGroupMemberFullInfo self(V2TIMGroupInfo group, int role) {
        V2TIMGroupMemberFullInfo self = group.members.get(im().getLoginUser());
        check(self != null, ERR_NO_PERMISSION, im().getLoginUser() + " is not in group " + group.groupID);
        check(self.role >= role, ERR_NO_PERMISSION, self.userID + " may not do that in group " + group.groupID);
        return self;
    }

    private static V2TIMGroupMemberFullInfo member(V2TIMGroupInfo group, String userID) {
        V2TIMGroupMemberFullInfo member = group.members.get(userID);
        check(member != null, ERR_NOT_FOUND, userID + " is not in group " + group.groupID);
        return member;
    }

    /** A member whom the logged-in admin or owner outranks. */
    private static V2TIMGroupMemberFullInfo below(V2TIMGroupInfo group, String userID) {
        V2TIMGroupMemberFullInfo self = self(group, ADMIN);
        V2TIMGroupMemberFullInfo member = member(group, userID);
        check(self.role > member.role, ERR_NO_PERMISSION, self.userID + " does not outrank " + userID);
        return member;
    }

    List<String> managers(V2TIMGroupInfo group) {
        List<String> found = new ArrayList<>();
        for (V2TIMGroupMemberFullInfo member : group.members.values()) {
            if (member.role >= ADMIN) {
                found.add(member.userID);
            }
        }
        return found;
    }

    private static List<V2TIMGroupChangeInfo> changed(List<V2TIMGroupChangeInfo> changes, int type, String value) {
        V2TIMGroupChangeInfo change = new V2TIMGroupChangeInfo();
        change.type = type;
        change.value = value;
        changes.add(change);
        return changes;
    }

    private static V2TIMGroupMemberOperationResult result(String userID, boolean done) {
        V2TIMGroupMemberOperationResult result = new V2TIMGroupMemberOperationResult();
        result.memberID = userID;
        result.result = done ? 1 : 0;
        return result;
    }

    /** Makes a group of a known type ("Work", "Public", "Meeting" or "AVChatRoom") owned by the logged-in user. */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList,
                            V2TIMValueCallback<String> callback) {
        run(callback, () -> {
            V2TIMManager im = im();
            String owner = im.requireUser();
            String type = info == null ? null : info.groupType;
            check(type != null && type.matches("Work|Public|Meeting|AVChatRoom"), ERR_INVALID_PARAMETERS,
                    "unknown group type " + type);
            check(!empty(info.getGroupName()), ERR_INVALID_PARAMETERS, "a group needs a name");
            check(empty(info.groupID) || !im.service.groups.containsKey(info.groupID), ERR_EXISTS,
                    "group " + info.groupID + " exists");
            List<V2TIMCreateGroupMemberInfo> others = memberList == null ? Collections.emptyList() : memberList;
            for (V2TIMCreateGroupMemberInfo other : others) {
                check(im.service.users.containsKey(other.userID) && !owner.equals(other.userID), ERR_USER_NOT_FOUND,
                        "no other user " + other.userID);
            }
            V2TIMGroupInfo group = new V2TIMGroupInfo();
            group.groupID = empty(info.groupID) ? im.nextID("group") : info.groupID;
            group.groupType = type;
            group.texts.putAll(info.texts);
            group.groupAddOpt = info.groupAddOpt != null ? info.groupAddOpt
                    : type.equals("Work") ? V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID
                    : type.equals("Public") ? V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH : V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY;
            group.owner = owner;
            group.createTime = now();
            im.addMember(group, owner, OWNER);
            for (V2TIMCreateGroupMemberInfo other : others) {
                im.addMember(group, other.userID, other.role == ADMIN
                        ? ADMIN : MEMBER);
            }
            im.service.groups.put(group.groupID, group);
            im.notifyGroup(Collections.singletonList(owner), l -> l.onGroupCreated(group.groupID));
            return group.groupID;
        });
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        run(callback, () -> {
            String user = im().requireUser();
            List<V2TIMGroupInfo> joined = new ArrayList<>();
            for (V2TIMGroupInfo group : im().service.groups.values()) {
                if (group.members.containsKey(user)) {
                    joined.add(group);
                }
            }
            return joined;
        });
    }

    public void getGroupsInfo(List<String> groupIDList,
                              V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        run(callback, () -> {
            im().requireUser();
            check(groupIDList != null && !groupIDList.isEmpty(), ERR_INVALID_PARAMETERS, "no group IDs");
            List<V2TIMGroupInfoResult> results = new ArrayList<>();
            for (String groupID : groupIDList) {
                V2TIMGroupInfoResult result = new V2TIMGroupInfoResult();
                result.groupInfo = im().service.groups.get(groupID);
                result.resultCode = result.groupInfo == null ? ERR_GROUP_NOT_FOUND : 0;
                results.add(result);
            }
            return results;
        });
    }

    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        run(callback, () -> {
            check(info != null, ERR_INVALID_PARAMETERS, "no group info");
            V2TIMGroupInfo group = group(info.groupID);
            self(group, ADMIN);
            check(!info.texts.containsKey("groupName") || !empty(info.getGroupName()), ERR_INVALID_PARAMETERS,
                    "a group needs a name");
            List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
            for (Map.Entry<String, String> text : info.texts.entrySet()) {
                if (!Objects.equals(text.getValue(), group.texts.put(text.getKey(), text.getValue()))) {
                    changed(changes, text.getKey().equals("groupName") ? 1 : 3, text.getValue());
                }
            }
            if (info.groupAddOpt != null) {
                group.groupAddOpt = info.groupAddOpt;
            }
            if (!changes.isEmpty()) {
                im().notifyGroup(group.members.keySet(), l -> l.onGroupInfoChanged(group.groupID, changes));
            }
            return null;
        });
    }

    /** 0 receives the group's messages, 1 keeps none of them, 2 receives them without notice. */
    public void setReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMGroupMemberFullInfo self = self(group(groupID), MEMBER);
            check(opt >= 0 && opt <= 2, ERR_INVALID_PARAMETERS, "unknown receive option " + opt);
            self.recvOpt = opt;
            return null;
        });
    }

    /** A page of up to 100 members that the filter takes, from nextSeq (0 first). */
    public void getGroupMemberList(String groupID, int filter, long nextSeq,
                                   V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        run(callback, () -> {
            V2TIMGroupInfo group = group(groupID);
            self(group, MEMBER);
            List<V2TIMGroupMemberFullInfo> taken = new ArrayList<>();
            for (V2TIMGroupMemberFullInfo member : group.members.values()) {
                int kind = member.role == OWNER ? 1
                        : member.role == ADMIN ? 2 : 4;
                if (filter == 0 || (filter & kind) != 0) {
                    taken.add(member);
                }
            }
            check(nextSeq >= 0 && nextSeq <= taken.size(), ERR_INVALID_PARAMETERS, "no page at " + nextSeq);
            int end = (int) Math.min(taken.size(), nextSeq + PAGE);
            V2TIMGroupMemberInfoResult result = new V2TIMGroupMemberInfoResult();
            result.memberInfoList.addAll(taken.subList((int) nextSeq, end));
            result.nextSeq = end < taken.size() ? end : 0;
            return result;
        });
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList,
                                    V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        run(callback, () -> {
            V2TIMGroupInfo group = group(groupID);
            self(group, MEMBER);
            check(memberList != null && !memberList.isEmpty(), ERR_INVALID_PARAMETERS, "no user IDs");
            List<V2TIMGroupMemberFullInfo> found = new ArrayList<>();
            for (String userID : memberList) {
                if (group.members.containsKey(userID)) {
                    found.add(group.members.get(userID));
                }
            }
            return found;
        });
    }

    /** Sets a member's name card: one's own, or that of a member below the logged-in admin or owner. */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        run(callback, () -> {
            check(info != null, ERR_INVALID_PARAMETERS, "no member info");
            V2TIMGroupInfo group = group(groupID);
            V2TIMGroupMemberFullInfo member = im().getLoginUser().equals(info.userID)
                    ? self(group, MEMBER) : below(group, info.userID);
            // Only the name card is copied from info, whereas the SDK's setGroupMemberInfo also
            // applies the member's custom fields.
            member.nameCard = info.nameCard;
            return null;
        });
    }

    /** Mutes a member for the given seconds; 0 ends the mute. A muted member sends nothing to the group. */
    public void muteGroupMember(String groupID, String userID, int seconds,
                                V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMGroupMemberFullInfo member = below(group(groupID), userID);
            check(seconds >= 0, ERR_INVALID_PARAMETERS, "a mute lasts 0 seconds or more");
            member.muteUntil = seconds == 0 ? 0 : now() + seconds;
            return null;
        });
    }

    /** Adds users who are not in the group yet; any member invites to a Work group, admins to the others. */
    public void inviteUserToGroup(String groupID, List<String> userList,
                                  V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        run(callback, () -> {
            V2TIMGroupInfo group = group(groupID);
            V2TIMGroupMemberFullInfo self = self(group, group.groupType.equals("Work")
                    ? MEMBER : ADMIN);
            check(userList != null && !userList.isEmpty(), ERR_INVALID_PARAMETERS, "no user IDs");
            List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
            List<V2TIMGroupMemberInfo> added = new ArrayList<>();
            for (String userID : userList) {
                boolean done = im().service.users.containsKey(userID) && !group.members.containsKey(userID);
                if (done) {
                    added.add(im().addMember(group, userID, MEMBER));
                }
                results.add(result(userID, done));
            }
            if (!added.isEmpty()) {
                im().notifyGroup(group.members.keySet(), l -> l.onMemberInvited(groupID, self, added));
            }
            return results;
        });
    }

    public void kickGroupMember(String groupID, List<String> memberList, String reason,
                                V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        run(callback, () -> {
            V2TIMGroupInfo group = group(groupID);
            V2TIMGroupMemberFullInfo self = self(group, ADMIN);
            check(memberList != null && !memberList.isEmpty(), ERR_INVALID_PARAMETERS, "no user IDs");
            List<String> told = new ArrayList<>(group.members.keySet());
            List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
            List<V2TIMGroupMemberInfo> kicked = new ArrayList<>();
            for (String userID : memberList) {
                V2TIMGroupMemberFullInfo member = group.members.get(userID);
                boolean done = member != null && member.role < self.role;
                if (done) {
                    kicked.add(group.members.remove(userID));
                }
                results.add(result(userID, done));
            }
            if (!kicked.isEmpty()) {
                im().notifyGroup(told, l -> l.onMemberKicked(groupID, self, kicked));
            }
            return results;
        });
    }

    public void setGroupMemberRole(String groupID, String userID, int role,
                                   V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMGroupInfo group = group(groupID);
            V2TIMGroupMemberFullInfo self = self(group, OWNER);
            check(role == ADMIN || role == MEMBER,
                    ERR_INVALID_PARAMETERS, "role " + role + " is neither admin nor member");
            V2TIMGroupMemberFullInfo member = below(group, userID);
            if (member.role != role) {
                member.role = role;
                List<V2TIMGroupMemberInfo> changed = Collections.singletonList(member);
                im().notifyGroup(group.members.keySet(), role == ADMIN
                        ? l -> l.onGrantAdministrator(groupID, self, changed)
                        : l -> l.onRevokeAdministrator(groupID, self, changed));
            }
            return null;
        });
    }

    /** Hands the group to another member; the old owner becomes a plain member. */
    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMGroupInfo group = group(groupID);
            V2TIMGroupMemberFullInfo self = self(group, OWNER);
            V2TIMGroupMemberFullInfo member = below(group, userID);
            member.role = OWNER;
            self.role = MEMBER;
            group.owner = userID;
            List<V2TIMGroupChangeInfo> changes = changed(new ArrayList<>(), 5, userID);
            im().notifyGroup(group.members.keySet(), l -> l.onGroupInfoChanged(groupID, changes));
            return null;
        });
    }

    /** The requests to join the groups that the logged-in user owns or administers. */
    private static List<V2TIMGroupApplication> mine() {
        String user = im().requireUser();
        List<V2TIMGroupApplication> found = new ArrayList<>();
        for (V2TIMGroupApplication application : im().service.groupApplications) {
            V2TIMGroupInfo group = im().service.groups.get(application.groupID);
            if (group != null && getGroupManager().managers(group).contains(user)) {
                found.add(application);
            }
        }
        return found;
    }

    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        run(callback, () -> {
            V2TIMGroupApplicationResult result = new V2TIMGroupApplicationResult();
            result.groupApplicationList.addAll(mine());
            for (V2TIMGroupApplication application : result.groupApplicationList) {
                result.unreadCount += application.handleStatus == 0 && !application.read ? 1 : 0;
            }
            return result;
        });
    }

    private static void decide(V2TIMGroupApplication application, String reason, boolean agree,
                               V2TIMCallback callback) {
        run(callback, () -> {
            im().requireUser();
            check(application != null && im().service.groupApplications.contains(application)
                    && application.handleStatus == 0, ERR_NOT_FOUND, "no open request to join");
            String groupID = application.groupID;
            V2TIMGroupInfo group = group(groupID);
            V2TIMGroupMemberFullInfo self = self(group, ADMIN);
            application.handleStatus = 2;
            application.handleResult = agree ? 1 : 0;
            im().notifyGroup(Collections.singletonList(application.fromUser),
                    l -> l.onApplicationProcessed(groupID, self, agree, reason));
            if (agree && !group.members.containsKey(application.fromUser)) {
                V2TIMGroupMemberFullInfo member = im().addMember(group, application.fromUser,
                        MEMBER);
                im().notifyGroup(group.members.keySet(),
                        l -> l.onMemberEnter(groupID, Collections.singletonList(member)));
            }
            return null;
        });
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        decide(application, reason, true, callback);
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        decide(application, reason, false, callback);
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        run(callback, () -> {
            for (V2TIMGroupApplication application : mine()) {
                application.read = true;
            }
            return null;
        });
    }
}
