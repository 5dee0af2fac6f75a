// Stand-in for the Tencent push SDK and its servers (not served): registration gives this device a token; accounts,
// tags and attributes are kept in the app's preferences; local notifications are shown through the NotificationManager
// when due. Results reach the caller's callback and the XGPushBaseReceiver that the manifest declares, on the main
// thread, as the real service's would.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.tpns.baseapi.core.net.HttpRequestCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public class XGPushManager {
    public static final int ERROR_NOT_CONFIGURED = 10001;
    public static final int ERROR_NOT_REGISTERED = 10002;
    public static final int ERROR_ARGUMENT = 10003;
    public static final int ERROR_NO_LOG = 10004;
    static final String CLICKED = "com.tencent.android.tpush.action.NOTIFICATION_CLICKED";
    private static final String CHANNEL = "tpns_default";

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Runnable> due = new HashMap<>();
    private static final List<String> log = new ArrayList<>();
    private static BroadcastReceiver clicks;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        long accessId = prefs.getLong("accessId", 0);
        if (accessId <= 0 || TextUtils.isEmpty(prefs.getString("accessKey", null))) {
            fail(callback, ERROR_NOT_CONFIGURED, "access id and access key are not set");
            return;
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is a random value made on the device and kept until unregisterPush removes
            // it. No server is asked, unlike the SDK, which gets the token from Tencent's push
            // servers.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        String facility = prefs.getString("facility", UUID.randomUUID().toString());
        String otherToken = null;
        if (prefs.getBoolean("otherPush", false) && (prefs.contains("mi.appId") || prefs.contains("oppo.appId")
                || prefs.contains("meizu.appId"))) {
            // The vendor token is also random and made here, not obtained from the vendor's own
            // push service as in the SDK. A vendor counts as configured once its app id is set,
            // whatever its key.
            otherToken = prefs.getString("otherPushToken", UUID.randomUUID().toString().replace("-", ""));
        }
        prefs.edit().putString("token", token).putString("facility", facility).putString("otherPushToken", otherToken).apply();
        JSONObject accounts = json(prefs, "accounts");
        String account = accounts.isEmpty() ? null : String.join(",", accounts.values().toArray(new String[0]));
        XGPushRegisterResult result = new XGPushRegisterResult(accessId, account, facility, otherToken, 0, null, token);
        succeed(context, callback, token, receiver -> receiver.onRegisterResult(context, 0, result));
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        if (prefs.getString("token", null) == null) {
            fail(callback, ERROR_NOT_REGISTERED, "the device is not registered");
            return;
        }
        prefs.edit().remove("token").remove("otherPushToken").apply();
        succeed(context, callback, null, receiver -> receiver.onUnregisterResult(context, 0));
    }

    public static void clearAndAppendAccount(Context context, String account, int accountType, XGIOperateCallback callback) {
        setAccount(context, account, accountType, true, callback);
    }

    public static void upsertAccounts(Context context, String account, int accountType, XGIOperateCallback callback) {
        setAccount(context, account, accountType, false, callback);
    }

    private static void setAccount(Context context, String account, int accountType, boolean clear, XGIOperateCallback callback) {
        if (TextUtils.isEmpty(account)) {
            fail(callback, ERROR_ARGUMENT, "account is empty");
            return;
        }
        JSONObject accounts = clear ? new JSONObject() : json(XGPushConfig.prefs(context), "accounts");
        accounts.put(String.valueOf(accountType), account);
        save(context, "accounts", accounts);
        succeed(context, callback, account, receiver -> receiver.onSetAccountResult(context, 0, account));
    }

    public static void delAccount(Context context, String account, int accountType, XGIOperateCallback callback) {
        JSONObject accounts = json(XGPushConfig.prefs(context), "accounts");
        if (account == null || !account.equals(accounts.getString(String.valueOf(accountType)))) {
            fail(callback, ERROR_ARGUMENT, "no account " + account + " of type " + accountType);
            return;
        }
        accounts.remove(String.valueOf(accountType));
        save(context, "accounts", accounts);
        succeed(context, callback, account, receiver -> receiver.onDeleteAccountResult(context, 0, account));
    }

    public static void delAccountsByKeys(Context context, Set<Integer> accountTypes, XGIOperateCallback callback) {
        if (accountTypes == null || accountTypes.isEmpty()) {
            fail(callback, ERROR_ARGUMENT, "account types are empty");
            return;
        }
        JSONObject accounts = json(XGPushConfig.prefs(context), "accounts");
        List<String> removed = new ArrayList<>();
        for (Integer type : accountTypes) {
            Object account = accounts.remove(String.valueOf(type));
            if (account != null) {
                removed.add((String) account);
            }
        }
        deleteAccounts(context, accounts, String.join(",", removed), callback);
    }

    public static void clearAccounts(Context context, XGIOperateCallback callback) {
        JSONObject accounts = json(XGPushConfig.prefs(context), "accounts");
        deleteAccounts(context, new JSONObject(), String.join(",", accounts.values().toArray(new String[0])), callback);
    }

    private static void deleteAccounts(Context context, JSONObject left, String removed, XGIOperateCallback callback) {
        save(context, "accounts", left);
        succeed(context, callback, removed, receiver -> receiver.onDeleteAccountResult(context, 0, removed));
    }

    public static void setTag(Context context, String tagName) {
        changeTags(context, tagName == null ? null : singleton(tagName), false, true);
    }

    public static void delTag(Context context, String tagName) {
        changeTags(context, tagName == null ? null : singleton(tagName), false, false);
    }

    public static void clearAndAppendTags(Context context, String operateName, Set<String> tags) {
        changeTags(context, tags, true, true);
    }

    public static void appendTags(Context context, String operateName, Set<String> tags) {
        changeTags(context, tags, false, true);
    }

    public static void delTags(Context context, String operateName, Set<String> tags) {
        changeTags(context, tags, false, false);
    }

    public static void clearTags(Context context, String operateName) {
        changeTags(context, XGPushConfig.prefs(context).getStringSet("tags", new HashSet<>()), false, false);
    }

    private static void changeTags(Context context, Set<String> given, boolean clear, boolean add) {
        boolean valid = given != null && !given.contains(null) && !given.contains("");
        String names = valid ? String.join(",", given) : null;
        if (valid) {
            Set<String> tags = new HashSet<>(clear ? new HashSet<>() : XGPushConfig.prefs(context).getStringSet("tags", new HashSet<>()));
            if (add) {
                tags.addAll(given);
            } else {
                tags.removeAll(given);
            }
            XGPushConfig.prefs(context).edit().putStringSet("tags", tags).apply();
        }
        int code = valid ? 0 : ERROR_ARGUMENT;
        log(context, (add ? "set tags " : "delete tags ") + names + ": " + code);
        deliver(context, receiver -> {
            if (add) {
                receiver.onSetTagResult(context, code, names);
            } else {
                receiver.onDeleteTagResult(context, code, names);
            }
        });
    }

    private static Set<String> singleton(String tag) {
        Set<String> tags = new HashSet<>();
        tags.add(tag);
        return tags;
    }

    public static void upsertAttributes(Context context, String operateName, Map<String, String> attributes, XGIOperateCallback callback) {
        setAttributes(context, attributes, false, callback);
    }

    public static void clearAndAppendAttributes(Context context, String operateName, Map<String, String> attributes, XGIOperateCallback callback) {
        setAttributes(context, attributes, true, callback);
    }

    private static void setAttributes(Context context, Map<String, String> given, boolean clear, XGIOperateCallback callback) {
        if (given == null || given.isEmpty()) {
            fail(callback, ERROR_ARGUMENT, "attributes are empty");
            return;
        }
        JSONObject attributes = clear ? new JSONObject() : json(XGPushConfig.prefs(context), "attributes");
        attributes.putAll(given);
        save(context, "attributes", attributes);
        String text = JSON.toJSONString(given);
        succeed(context, callback, text, receiver -> receiver.onSetAttributeResult(context, 0, text));
    }

    public static void delAttributes(Context context, String operateName, Set<String> names, XGIOperateCallback callback) {
        if (names == null || names.isEmpty()) {
            fail(callback, ERROR_ARGUMENT, "attribute names are empty");
            return;
        }
        JSONObject attributes = json(XGPushConfig.prefs(context), "attributes");
        attributes.keySet().removeAll(names);
        deleteAttributes(context, attributes, String.join(",", names), callback);
    }

    public static void clearAttributes(Context context, String operateName, XGIOperateCallback callback) {
        JSONObject attributes = json(XGPushConfig.prefs(context), "attributes");
        deleteAttributes(context, new JSONObject(), String.join(",", attributes.keySet()), callback);
    }

    private static void deleteAttributes(Context context, JSONObject left, String removed, XGIOperateCallback callback) {
        save(context, "attributes", left);
        succeed(context, callback, removed, receiver -> receiver.onDeleteAttributeResult(context, 0, removed));
    }

    public static void createNotificationChannel(Context context, String channelId, String channelName, boolean vibrate,
                                                 boolean light, boolean dndBypass, Uri sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibrate);
            channel.enableLights(light);
            channel.setBypassDnd(dndBypass);
            channel.setSound(sound, null);
            notifications(context).createNotificationChannel(channel);
        }
    }

    /** Shows the message when its date, hour and minute come, or at once when it has no date. */
    public static void addLocalNotification(Context context, final XGLocalMessage message) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = XGPushConfig.prefs(app);
        final int id = prefs.getInt("lastLocalId", 0) + 1;
        prefs.edit().putInt("lastLocalId", id).apply();
        long delay = 0;
        if (!TextUtils.isEmpty(message.getDate())) {
            String when = message.getDate() + (TextUtils.isEmpty(message.getHour()) ? "00" : message.getHour())
                    + (TextUtils.isEmpty(message.getMin()) ? "00" : message.getMin());
            try {
                delay = Math.max(0, new SimpleDateFormat("yyyyMMddHHmm").parse(when).getTime() - System.currentTimeMillis());
            } catch (ParseException e) {
                log(app, "local notification with a wrong date " + when);
                return;
            }
        }
        Runnable show = () -> {
            due.remove(id);
            show(app, id, message);
        };
        due.put(id, show);
        main.postDelayed(show, delay);
    }

    private static void show(Context context, int id, XGLocalMessage message) {
        NotificationManager manager = notifications(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent click = new Intent(CLICKED).setPackage(context.getPackageName()).putExtra("id", (long) id)
                .putExtra("title", message.getTitle()).putExtra("content", message.getContent())
                .putExtra("custom", message.getCustom_content()).putExtra("activity", message.getActivity());
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(message.getTitle())
                .setContentText(message.getContent()).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_IMMUTABLE));
        listenForClicks(context);
        manager.notify(id, builder.build());
        log(context, "shown local notification " + id);
        XGPushShowedResult result = new XGPushShowedResult(id, message, 0);
        deliver(context, receiver -> receiver.onNotificationShowedResult(context, result));
    }

    private static synchronized void listenForClicks(Context context) {
        if (clicks != null) {
            return;
        }
        clicks = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                XGPushClickedResult result = new XGPushClickedResult(intent.getLongExtra("id", 0), intent.getStringExtra("title"),
                        intent.getStringExtra("content"), intent.getStringExtra("custom"), intent.getStringExtra("activity"));
                deliver(context, receiver -> receiver.onNotificationClickedResult(context, result));
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(clicks, new IntentFilter(CLICKED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(clicks, new IntentFilter(CLICKED));
        }
    }

    /** Drops the local notifications that are not shown yet. */
    public static void clearLocalNotifications(Context context) {
        for (Runnable show : due.values()) {
            main.removeCallbacks(show);
        }
        due.clear();
    }

    public static void cancelNotifaction(Context context, int id) {
        notifications(context).cancel(id);
    }

    public static void cancelAllNotifaction(Context context) {
        notifications(context).cancelAll();
    }

    /** Writes what the service did into a file of the app's own and reports its path. */
    public static void uploadLogFile(Context context, HttpRequestCallback callback) {
        String text;
        synchronized (log) {
            text = String.join("\n", log);
        }
        // Nothing goes over the network, unlike the SDK, which uploads its log. The callback gets
        // the path of a local file, or ERROR_NO_LOG when nothing has been logged yet or the file
        // cannot be written.
        main.post(() -> {
            if (text.isEmpty()) {
                callback.onFailure(ERROR_NO_LOG, "the log is empty");
                return;
            }
            File file = new File(context.getFilesDir(), "tpns-" + System.currentTimeMillis() + ".log");
            try {
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
                callback.onSuccess(file.getAbsolutePath());
            } catch (IOException e) {
                callback.onFailure(ERROR_NO_LOG, String.valueOf(e));
            }
        });
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static JSONObject json(SharedPreferences prefs, String key) {
        return JSON.parseObject(prefs.getString(key, "{}"));
    }

    private static void save(Context context, String key, JSONObject value) {
        XGPushConfig.prefs(context).edit().putString(key, value.toJSONString()).apply();
        log(context, key + " = " + value.toJSONString());
    }

    private static void log(Context context, String line) {
        synchronized (log) {
            log.add(System.currentTimeMillis() + " " + line);
        }
    }

    private static void fail(XGIOperateCallback callback, int code, String msg) {
        main.post(() -> {
            if (callback != null) {
                callback.onFail(null, code, msg);
            }
        });
    }

    private static void succeed(Context context, XGIOperateCallback callback, Object data, Consumer<XGPushBaseReceiver> result) {
        log(context, "done: " + data);
        main.post(() -> {
            if (callback != null) {
                callback.onSuccess(data, 0);
            }
        });
        deliver(context, result);
    }

    /** Hands a result to each receiver that the app's manifest declares for ACTION. */
    private static void deliver(Context context, Consumer<XGPushBaseReceiver> result) {
        final Context app = context.getApplicationContext();
        Intent intent = new Intent(XGPushBaseReceiver.ACTION).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            main.post(() -> {
                try {
                    // Each result goes to a new instance of the declared class, made through its
                    // no-argument constructor and called directly. So onReceive never runs and no
                    // broadcast is sent, unlike the SDK, which reaches the receiver through a
                    // broadcast.
                    result.accept((XGPushBaseReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
