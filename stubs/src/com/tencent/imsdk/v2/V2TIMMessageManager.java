// Stand-in for the Tencent IM SDK (see V2TIMManager): the message calls.
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.ERR_INVALID_PARAMETERS;
import static com.tencent.imsdk.v2.V2TIMManager.ERR_NOT_FOUND;
import static com.tencent.imsdk.v2.V2TIMManager.ERR_NO_PERMISSION;
import static com.tencent.imsdk.v2.V2TIMManager.ERR_USER_NOT_FOUND;
import static com.tencent.imsdk.v2.V2TIMManager.check;
import static com.tencent.imsdk.v2.V2TIMManager.empty;
import static com.tencent.imsdk.v2.V2TIMManager.run;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMTextElem elem = new V2TIMTextElem();
        elem.text = text;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, elem);
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMCustomElem elem = new V2TIMCustomElem();
        elem.data = data;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, elem);
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMImageElem elem = new V2TIMImageElem();
        elem.path = imagePath;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, elem);
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMSoundElem elem = new V2TIMSoundElem();
        elem.path = soundPath;
        elem.duration = duration;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, elem);
    }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        V2TIMVideoElem elem = new V2TIMVideoElem();
        elem.videoPath = videoFilePath;
        elem.videoType = type;
        elem.duration = duration;
        elem.snapshotPath = snapshotPath;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO, elem);
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        V2TIMFileElem elem = new V2TIMFileElem();
        elem.path = filePath;
        elem.fileName = fileName;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE, elem);
    }

    public V2TIMMessage createLocationMessage(String desc, double longitude, double latitude) {
        V2TIMLocationElem elem = new V2TIMLocationElem();
        elem.desc = desc;
        elem.longitude = longitude;
        elem.latitude = latitude;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION, elem);
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        V2TIMFaceElem elem = new V2TIMFaceElem();
        elem.index = index;
        elem.data = data;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FACE, elem);
    }

    /**
     * Sends to a user (receiver) or to a group the sender is in (groupID). Both sides keep it, unless onlineUserOnly,
     * when it only reaches the listeners. Returns its ID, or null when it was not sent.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        return send(message, receiver, groupID, priority, onlineUserOnly, offlinePushInfo, callback);
    }

    String send(final V2TIMMessage message, final String receiver, final String groupID, final int priority,
                final boolean onlineUserOnly, final V2TIMOfflinePushInfo offlinePushInfo,
                final V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage sent = run(callback, () -> {
            V2TIMManager im = V2TIMManager.getInstance();
            String sender = im.requireUser();
            check(message != null && message.msgID == null, ERR_INVALID_PARAMETERS, "no message, or a sent one");
            check(empty(receiver) != empty(groupID), ERR_INVALID_PARAMETERS, "send to either a user or a group");
            Set<String> owners = new LinkedHashSet<>(Collections.singletonList(sender));
            if (empty(groupID)) {
                // Users only come into being at their first login in this stub, so a receiver who
                // has never logged in is refused, while the real service also knows accounts that
                // were imported into the app without logging in.
                check(im.service.users.containsKey(receiver), ERR_USER_NOT_FOUND, "no user " + receiver);
                message.receiver = receiver;
                owners.add(receiver);
            } else {
                V2TIMGroupInfo group = im.requireGroup(groupID);
                check(group.members.containsKey(sender), ERR_NO_PERMISSION, sender + " is not in group " + groupID);
                check(group.members.get(sender).muteUntil <= V2TIMManager.now(), ERR_NO_PERMISSION,
                        sender + " is muted");
                message.groupID = groupID;
                for (V2TIMGroupMemberFullInfo member : group.members.values()) {
                    if (member.recvOpt != 1) {
                        owners.add(member.userID);
                    }
                }
            }
            store(message, callback);
            message.sender = sender;
            message.nickName = im.service.users.get(sender).nickName;
            message.priority = priority;
            message.offlinePushInfo = offlinePushInfo;
            if (!onlineUserOnly) {
                for (String owner : owners) {
                    keep(owner, message.groupID != null ? "group_" + groupID
                            : "c2c_" + (owner.equals(sender) ? receiver : sender), message);
                }
            }
            if (recipients(message).contains(sender)) {
                deliver(message);
            }
            return message;
        });
        return sent == null ? null : sent.msgID;
    }

    /** Stores the element's files with the service, then gives the message its ID, time and sent state. */
    private void store(V2TIMMessage message, V2TIMValueCallback<V2TIMMessage> callback) throws IOException {
        V2TIMElem elem = message.elem;
        if (elem instanceof V2TIMImageElem) {
            ((V2TIMImageElem) elem).stored = upload(((V2TIMImageElem) elem).path, callback);
        } else if (elem instanceof V2TIMSoundElem) {
            ((V2TIMSoundElem) elem).stored = upload(((V2TIMSoundElem) elem).path, callback);
        } else if (elem instanceof V2TIMFileElem) {
            ((V2TIMFileElem) elem).stored = upload(((V2TIMFileElem) elem).path, callback);
        } else if (elem instanceof V2TIMVideoElem) {
            V2TIMVideoElem video = (V2TIMVideoElem) elem;
            video.stored = upload(video.videoPath, callback);
            video.storedSnapshot = empty(video.snapshotPath) ? null : upload(video.snapshotPath, null);
        }
        V2TIMManager im = V2TIMManager.getInstance();
        message.msgID = im.nextID("msg");
        message.timestamp = V2TIMManager.now();
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        message.readBy.add(im.getLoginUser());
        im.service.messages.put(message.msgID, message);
    }

    private File upload(String path, final V2TIMValueCallback<V2TIMMessage> callback) throws IOException {
        File from = empty(path) ? null : new File(path);
        check(from != null && from.isFile(), ERR_NOT_FOUND, "no file " + path);
        File stored = new File(V2TIMManager.getInstance().service.files, V2TIMManager.getInstance().nextID("file"));
        // Files are copied into the app's own files folder, and progress follows that local copy,
        // while the real SDK uploads them to Tencent's cloud storage.
        V2TIMElem.copy(from, stored, (current, total) -> {
            if (callback instanceof V2TIMSendCallback) {
                ((V2TIMSendCallback<?>) callback).onProgress(total == 0 ? 100 : (int) (current * 100 / total));
            }
        });
        return stored;
    }

    /** Adds the message to one user's conversation, making the conversation if needed. */
    private void keep(String owner, String conversationID, V2TIMMessage message) {
        V2TIMManager im = V2TIMManager.getInstance();
        V2TIMConversation conversation = im.service.conversationsOf(owner).get(conversationID);
        boolean made = conversation == null;
        if (made) {
            conversation = new V2TIMConversation(owner, conversationID);
            im.service.conversationsOf(owner).put(conversationID, conversation);
        }
        conversation.messages.add(message);
        conversation.orderKey = ++V2TIMManager.Service.next;
        V2TIMManager.getConversationManager().changed(conversation, made);
    }

    /** The peer of a C2C message, or the group's members. */
    private static List<String> recipients(V2TIMMessage message) {
        V2TIMManager im = V2TIMManager.getInstance();
        if (message.groupID == null) {
            return Collections.singletonList(message.receiver);
        }
        V2TIMGroupInfo group = im.service.groups.get(message.groupID);
        return group == null ? Collections.emptyList() : new ArrayList<>(group.members.keySet());
    }

    /** Hands a message that reached the logged-in user to the listeners. */
    private void deliver(V2TIMMessage message) {
        V2TIMManager im = V2TIMManager.getInstance();
        for (V2TIMAdvancedMsgListener listener : listeners) {
            listener.onRecvNewMessage(message);
        }
        boolean text = message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        if (!text && message.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            return;
        }
        for (V2TIMSimpleMsgListener listener : im.simpleMsgListeners) {
            if (message.groupID == null) {
                V2TIMUserInfo sender = im.service.users.get(message.sender);
                if (text) {
                    listener.onRecvC2CTextMessage(message.msgID, sender, message.getTextElem().text);
                } else {
                    listener.onRecvC2CCustomMessage(message.msgID, sender, message.getCustomElem().data);
                }
            } else {
                V2TIMGroupMemberInfo sender = im.service.groups.get(message.groupID).members.get(message.sender);
                if (text) {
                    listener.onRecvGroupTextMessage(message.msgID, message.groupID, sender, message.getTextElem().text);
                } else {
                    listener.onRecvGroupCustomMessage(message.msgID, message.groupID, sender,
                            message.getCustomElem().data);
                }
            }
        }
    }

    /** The conversation of the logged-in user that keeps the message, or null. */
    private static V2TIMConversation keeper(V2TIMMessage message) {
        for (V2TIMConversation conversation : V2TIMManager.getInstance().myConversations().values()) {
            if (message != null && conversation.messages.contains(message)) {
                return conversation;
            }
        }
        return null;
    }

    private static V2TIMConversation requireKept(V2TIMMessage message) {
        V2TIMConversation conversation = keeper(message);
        check(conversation != null, ERR_NOT_FOUND, "the message is not kept by the logged-in user");
        return conversation;
    }

    /** Newest first: count messages before lastMsg, or the latest count without it. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("c2c_" + userID, count, lastMsg, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("group_" + groupID, count, lastMsg, callback);
    }

    private void history(final String conversationID, final int count, final V2TIMMessage lastMsg,
                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        run(callback, () -> {
            V2TIMManager im = V2TIMManager.getInstance();
            V2TIMConversation conversation = im.myConversations().get(conversationID);
            check(count > 0, ERR_INVALID_PARAMETERS, "count must be above 0");
            List<V2TIMMessage> page = new ArrayList<>();
            if (conversation == null) {
                return page;
            }
            int end = lastMsg == null ? conversation.messages.size() : conversation.messages.indexOf(lastMsg);
            check(end >= 0, ERR_INVALID_PARAMETERS, "lastMsg is not in " + conversationID);
            for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                page.add(conversation.messages.get(i));
            }
            return page;
        });
    }

    /** The sender marks a message revoked on every side; recipients' listeners hear of it. */
    public void revokeMessage(final V2TIMMessage msg, V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMManager im = V2TIMManager.getInstance();
            V2TIMConversation conversation = requireKept(msg);
            // Messages of any age can be revoked in this stub, while the real SDK by default
            // refuses messages older than two minutes.
            check(msg.sender.equals(im.getLoginUser()), ERR_NO_PERMISSION, "only its sender revokes a message");
            msg.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
            V2TIMManager.getConversationManager().changed(conversation, false);
            if (recipients(msg).contains(im.getLoginUser())) {
                for (V2TIMAdvancedMsgListener listener : listeners) {
                    listener.onRecvMessageRevoked(msg.msgID);
                }
            }
            return null;
        });
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markRead("c2c_" + userID, callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markRead("group_" + groupID, callback);
    }

    private void markRead(final String conversationID, V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMConversationManager conversations = V2TIMManager.getConversationManager();
            V2TIMConversation conversation = conversations.requireConversation(conversationID);
            for (V2TIMMessage message : conversation.messages) {
                message.readBy.add(conversation.owner);
            }
            conversations.changed(conversation, false);
            return null;
        });
    }

    /** Drops the message from the logged-in user's side only. */
    public void deleteMessageFromLocalStorage(final V2TIMMessage msg, V2TIMCallback callback) {
        run(callback, () -> {
            V2TIMConversation conversation = requireKept(msg);
            conversation.messages.remove(msg);
            V2TIMManager.getConversationManager().changed(conversation, false);
            return null;
        });
    }

    /** Keeps a message from sender in the logged-in user's conversation of the group, without sending it. */
    public String insertGroupMessageToLocalStorage(final V2TIMMessage msg, final String groupID, final String sender,
                                                   V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage kept = run(callback, () -> {
            V2TIMManager im = V2TIMManager.getInstance();
            im.requireUser();
            im.requireGroup(groupID);
            check(msg != null && msg.msgID == null, ERR_INVALID_PARAMETERS, "no message, or a sent one");
            check(!empty(sender), ERR_INVALID_PARAMETERS, "no sender");
            store(msg, callback);
            msg.sender = sender;
            msg.groupID = groupID;
            keep(im.getLoginUser(), "group_" + groupID, msg);
            return msg;
        });
        return kept == null ? null : kept.msgID;
    }

    /** The messages with these IDs that the logged-in user keeps. */
    public void findMessages(final List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        run(callback, () -> {
            V2TIMManager im = V2TIMManager.getInstance();
            im.requireUser();
            List<V2TIMMessage> found = new ArrayList<>();
            for (String msgID : messageIDList == null ? Collections.<String>emptyList() : messageIDList) {
                V2TIMMessage message = im.service.messages.get(msgID);
                if (keeper(message) != null) {
                    found.add(message);
                }
            }
            return found;
        });
    }
}
