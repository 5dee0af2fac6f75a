/*
 * Holds fixed values for push diagnostics: integer codes 1 to 6 that tell test actions apart, plus
 * a server tag name and a local notification title.
 */
package com.velrotor.tpns.receiver;

public class Constants {

    public static final int TEST_LOCAL_NOTIFICATION = 1;
    public static final int TEST_NOTIFICATION = 2;
    //服务器tag名
    public static final String TEST_TAG_NAME = "DiagnosisTag";
    //本地通知标题
    public static final String LOCAL_NOTIFICATION_TITLE = "localtest";

    //设置服务器端的TAG测试
    public static final int TEST_SET_TAG = 3;

    //删除服务器端的TAG测试
    public static final int TEST_DEL_TAG = 4;
    //账号设置
    public static final int TEST_SET_ACCOUNT = 5;
    //账号删除
    public static final int TEST_DEL_ACCOUNT = 6;
}
