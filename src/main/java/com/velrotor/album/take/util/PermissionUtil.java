/*
 * Runtime permission requests for the photo and video pages, kept in one shared instance.
 * requestPhotoPermissions and requestVideoPermissions build the permission list; request asks only
 * for those not yet granted and keeps the listener. The host activity must pass its
 * onRequestPermissionsResult here so that the listener hears the outcome.
 */
package com.velrotor.album.take.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the runtime permissions of a take. One request is pending at a time: a new one replaces the listener of
 * an unanswered one.
 */
public class PermissionUtil {

    public interface OnPermissionListener {
        void onCompleted(boolean result, String reason);
    }

    /**
     * Tags this class's requests, so that results carrying other request codes are ignored.
     */
    private static final int REQUEST_CODE = 0x7e11;

    private static PermissionUtil instance;

    private OnPermissionListener mListener = null;

    private PermissionUtil() {
    }

    public static PermissionUtil getInstance() {
        if (instance == null) {
            synchronized (PermissionUtil.class) {
                if (instance == null) {
                    instance = new PermissionUtil();
                }
            }
        }
        return instance;
    }

    /** Video: camera, microphone and storage. */
    public void requestVideoPermissions(Activity activity, OnPermissionListener listener) {
        // storagePermissions returns a fresh ArrayList, so inserting at the front is allowed. The
        // video list ends up as CAMERA, RECORD_AUDIO, then the storage pair.
        List<String> permissions = storagePermissions();
        permissions.add(0, Manifest.permission.RECORD_AUDIO);
        permissions.add(0, Manifest.permission.CAMERA);
        request(activity, permissions, listener);
    }

    /** Photo: camera and storage. */
    public void requestPhotoPermissions(Activity activity, OnPermissionListener listener) {
        List<String> permissions = storagePermissions();
        permissions.add(0, Manifest.permission.CAMERA);
        request(activity, permissions, listener);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        // Cleared before the callback, so a listener that starts a new request isn't wiped out
        // afterwards, and a repeated result is ignored.
        OnPermissionListener listener = mListener;
        mListener = null;
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A denied permission counts as refused, and so does one with no matching grant entry.
            // For example, CAMERA granted and RECORD_AUDIO denied gives the reason 'Permissions
            // refused: android.permission.RECORD_AUDIO'.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        if (refused.isEmpty()) {
            listener.onCompleted(true, null);
        } else {
            listener.onCompleted(false, "Permissions refused: " + String.join(", ", refused));
        }
    }

    private void request(Activity activity, List<String> permissions, OnPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing to ask, the listener is called at once on the caller's thread, and no
        // listener is stored.
        if (missing.isEmpty()) {
            listener.onCompleted(true, null);
            return;
        }
        mListener = listener;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** From Android 13 the media permissions stand for storage. */
    private static List<String> storagePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new ArrayList<>(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO));
        }
        return new ArrayList<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
