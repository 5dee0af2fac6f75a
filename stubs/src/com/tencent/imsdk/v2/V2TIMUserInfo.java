// Stand-in for the Tencent IM SDK (see V2TIMManager): a user's public profile.
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
    String userID;
    String nickName;
    String faceUrl;
    /** The fields given through the setters, which setSelfInfo copies. */
    final java.util.Set<String> given = new java.util.HashSet<>();

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        given.add("nickName");
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
        given.add("faceUrl");
    }
}
