/*
 * Registers six uni-app modules with the Weex engine, under "TX-IM" and the "TXIM-" names, which
 * are the names JS uses to load them.
 */
package com.velrotor.txim.im;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;

public class TXIMPlugin {
    public static void initPlugin(Context context) {
        // A single try block covers every registration, so one exception skips all the later ones
        // and is only printed.
        try {
            WXSDKEngine.registerModule("TX-IM", TXIMModule.class);
            WXSDKEngine.registerModule("TXIM-Conversation", TXIMConversationModule.class);
            WXSDKEngine.registerModule("TXIM-Message", TXIMMessageModule.class);
            WXSDKEngine.registerModule("TXIM-Group", TXIMGroupModule.class);
            WXSDKEngine.registerModule("TXIM-Friendship", TXIMFriendshipModule.class);
            WXSDKEngine.registerModule("TXIM-Signaling", TXIMSignalingModule.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
