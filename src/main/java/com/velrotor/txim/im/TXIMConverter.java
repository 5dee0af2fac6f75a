/*
 * Bridges IM SDK messages and fastjson objects. convertMessage serialises a message through its
 * getters and lifts each element object to the top level, and convertMessages maps a list.
 * convertToMessage and convertToOfflinePushInfo build SDK objects back from JSON. Byte fields
 * cross as strings through text and bytes, which both use the platform's default charset.
 */
package com.velrotor.txim.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts messages to JSON and back. A message's JSON holds its own fields (msgID, sender, timestamp, status,
 * elemType and more) and those of its element, under the keys that convertToMessage reads; custom and face data
 * travel as text.
 */
public class TXIMConverter {

    public static JSONObject convertMessage(V2TIMMessage message) {
        if (message == null) {
            return null;
        }
        JSONObject json = (JSONObject) JSON.toJSON(message);
        // Iterates over a copy of the keys because the loop removes keys from json.
        for (String key : new ArrayList<>(json.keySet())) {
            if (key.endsWith("Elem")) {
                // Element fields are merged over the message's own, so a key name they share ends
                // up with the element's value.
                json.putAll(json.getJSONObject(key));
                json.remove(key);
            }
        }
        // Replaces whatever the bean conversion wrote under data with the bytes read as text, so
        // bytes of 'hi' come out as "hi".
        if (message.getCustomElem() != null) {
            json.put("data", text(message.getCustomElem().getData()));
        } else if (message.getFaceElem() != null) {
            json.put("data", text(message.getFaceElem().getData()));
        }
        return json;
    }

    public static JSONArray convertMessages(List<V2TIMMessage> messages) {
        JSONArray array = new JSONArray();
        for (V2TIMMessage message : messages) {
            // A null message becomes a null entry, which keeps indexes aligned with the list.
            array.add(convertMessage(message));
        }
        return array;
    }

    /** Makes the message of the value's elemType through the message manager; null for another type. */
    public static V2TIMMessage convertToMessage(JSONObject value) {
        if (value == null) {
            return null;
        }
        V2TIMMessageManager manager = V2TIMManager.getMessageManager();
        // A missing elemType reads as 0, and missing number fields below read as 0 too, as
        // fastjson's getIntValue and getDoubleValue return.
        switch (value.getIntValue("elemType")) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return manager.createTextMessage(value.getString("text"));
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                return manager.createCustomMessage(bytes(value.getString("data")));
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return manager.createImageMessage(value.getString("path"));
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return manager.createSoundMessage(value.getString("path"), value.getIntValue("duration"));
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                return manager.createVideoMessage(value.getString("videoPath"), value.getString("videoType"),
                        value.getIntValue("duration"), value.getString("snapshotPath"));
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                return manager.createFileMessage(value.getString("path"), value.getString("fileName"));
            case V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION:
                // The SDK call takes longitude before latitude, so the keys are passed in that
                // order.
                return manager.createLocationMessage(value.getString("desc"), value.getDoubleValue("longitude"),
                        value.getDoubleValue("latitude"));
            case V2TIMMessage.V2TIM_ELEM_TYPE_FACE:
                return manager.createFaceMessage(value.getIntValue("index"), bytes(value.getString("data")));
            default:
                return null;
        }
    }

    /** The push info of {title, desc, ext}; null when none is given. */
    public static V2TIMOfflinePushInfo convertToOfflinePushInfo(JSONObject value) {
        if (value == null) {
            return null;
        }
        V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();
        info.setTitle(value.getString("title"));
        info.setDesc(value.getString("desc"));
        // A missing ext stays null rather than becoming an empty byte array.
        info.setExt(bytes(value.getString("ext")));
        return info;
    }

    private static String text(byte[] data) {
        // new String(byte[]) and getBytes() both use the default charset, so text and bytes
        // reverse each other on the same device.
        return data == null ? null : new String(data);
    }

    private static byte[] bytes(String text) {
        return text == null ? null : text.getBytes();
    }
}
