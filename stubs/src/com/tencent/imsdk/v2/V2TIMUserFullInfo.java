// Stand-in for the Tencent IM SDK (see V2TIMManager): a user's whole profile; setSelfInfo changes only the fields that
// were set.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo extends V2TIMUserInfo {
    private String selfSignature;
    private int gender;
    private int allowType;

    public String getSelfSignature() {
        return selfSignature;
    }

    public void setSelfSignature(String selfSignature) {
        this.selfSignature = selfSignature;
        given.add("selfSignature");
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
        given.add("gender");
    }

    public int getAllowType() {
        return allowType;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
        given.add("allowType");
    }
}
