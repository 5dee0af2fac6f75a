/*
 * Plain holder for one notification; its six fields match, one to one, the columns that
 * NotificationService.save writes.
 */
package com.velrotor.tpns.receiver;

/**
 * 被展示的通知，由 NotificationService 保存
 */
public class XGNotification {

    /**
     * Held as a long and stored in an INTEGER column, which holds 64-bit values.
     */
    private long msg_id;
    private String title;
    private String content;
    private int notificationActionType;
    private String activity;
    /**
     * Kept as unparsed text; NotificationService stores it as given in a TEXT column.
     */
    private String update_time;

    public long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
