// Stand-in for the Tencent IM SDK (see V2TIMManager): a type of the group, friendship and signaling calls, which
// this stand-in does not serve yet.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {
}
