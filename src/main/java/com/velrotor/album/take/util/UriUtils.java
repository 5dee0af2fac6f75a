/*
 * Inserts a MediaStore row for a file already on disk. values fills the columns shared by images
 * and videos, and saveImgToMediaStore adds the pixel size read from the file header. Each method
 * returns the new row's Uri from the content resolver.
 */
package com.velrotor.album.take.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Adds a file that the plug-in wrote to the device's MediaStore, so that albums list it.
 */
public class UriUtils {

    public static Uri saveImgToMediaStore(Context context, String path) {
        // The image/jpeg MIME type matches the JPEG that BitmapUtil.saveBitmap writes.
        ContentValues values = values(path, "image/jpeg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so outWidth and outHeight are filled without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        values.put(MediaStore.Images.Media.WIDTH, options.outWidth);
        values.put(MediaStore.Images.Media.HEIGHT, options.outHeight);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Uri saveVideoToMediaStore(Context context, String path) {
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values(path, "video/mp4"));
    }

    private static ContentValues values(String path, String mimeType) {
        File file = new File(path);
        String name = file.getName();
        // MediaStore dates are in seconds, hence the division of the millisecond clock.
        long now = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Drops only the last extension: 'a.b.jpg' gives 'a.b', and a name without a dot is used
        // whole.
        values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        return values;
    }
}
