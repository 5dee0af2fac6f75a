/*
 * Holds one process-wide JS callback and forwards native events to it as an object with a "type"
 * key and, when given, a "data" key; TPNSModule sets it through setEventCallback and clears it in
 * stopTPNS, and events sent while it is null are dropped.
 */
package com.velrotor.tpns;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 保存 JS 事件回调并向其分发事件
 */
public class TPNSManager {

	private UniJSCallback mEventCallback = null;

	private static TPNSManager instance;

	private TPNSManager() {}

	public static TPNSManager getInstance() {
		if (instance == null) {
			synchronized (TPNSManager.class) {
				if (instance == null) {
					instance = new TPNSManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置事件回调
	 *
	 * @param callback 回调对象
	 */
	public void setEventCallback(UniJSCallback callback) {
		this.mEventCallback = callback;
	}

	/**
	 * 事件回调
	 * @param type 回调类型
	 * @param data 回调数据
	 */
	public void onEventCallback(String type, Object data) {
		if (mEventCallback != null) {
			JSONObject object = new JSONObject();
			object.put("type", type);
			if (data != null) {
				object.put("data", data);
			}
			// invokeAndKeepAlive keeps the JS callback usable, so the same callback can receive
			// every later event instead of only the first.
			mEventCallback.invokeAndKeepAlive(object);
		}
	}

}
