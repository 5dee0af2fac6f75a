package com.velrotor.album.util;

/**
 * The album plug-in's replies to the JS side: the same forms as the push plug-in's CallbackUtil, which it shares.
 */
public class CallbackUtil extends com.velrotor.tpns.util.CallbackUtil {
}
