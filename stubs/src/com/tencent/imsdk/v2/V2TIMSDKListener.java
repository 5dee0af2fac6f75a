// Stand-in for the Tencent IM SDK (see V2TIMManager): hears the SDK's connection and the logged-in user's profile.
package com.tencent.imsdk.v2;

public interface V2TIMSDKListener {
    void onConnecting();

    void onConnectSuccess();

    void onSelfInfoUpdated(V2TIMUserFullInfo info);
}
