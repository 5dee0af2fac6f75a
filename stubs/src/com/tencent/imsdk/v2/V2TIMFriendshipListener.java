// Stand-in for the Tencent IM SDK (see V2TIMManager): hears changes to the logged-in user's friends, applications and
// blacklist.
package com.tencent.imsdk.v2;

import java.util.List;

public interface V2TIMFriendshipListener {
    void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList);

    void onFriendApplicationListDeleted(List<String> userIDList);

    void onFriendApplicationListRead();

    void onFriendListAdded(List<V2TIMFriendInfo> friendInfoList);

    void onFriendListDeleted(List<String> userIDList);

    void onBlackListAdd(List<V2TIMFriendInfo> infoList);

    void onBlackListDeleted(List<String> userIDList);

    void onFriendInfoChanged(List<V2TIMFriendInfo> infoList);
}
