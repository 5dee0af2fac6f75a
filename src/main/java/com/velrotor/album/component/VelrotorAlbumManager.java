/*
 * Reads images and videos from the external MediaStore into VelrotorAlbumModel lists on a worker
 * thread. loadAlbums chooses which queries to run by type and starts a new thread. It posts the
 * list as a message with what = 1 to a Handler created on the calling thread, which hands it to
 * the listener. The two query methods block and share the same row mapping, differing in table,
 * type code and the video duration.
 */
package com.velrotor.album.component;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VelrotorAlbumManager {

    /**
     * Called on the thread that called loadAlbums, with a list that may be empty.
     */
    public interface OnResultListener {
        public void onResult(List<VelrotorAlbumModel> models);
    }

    private VelrotorAlbumManager() {

    }

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static VelrotorAlbumManager instance;
    // 单例模式
    public static VelrotorAlbumManager getInstance() {
        // 双重校验
        if (instance==null){
            // The second null check inside the lock stops a thread that waited on the lock from
            // creating another instance.
            synchronized (VelrotorAlbumManager.class){
                if (instance==null)
                    instance = new VelrotorAlbumManager();
            }
        }
        return instance;
    }

    /**
     * Type 1 loads images only, 2 videos only, and any other value (0 or 3, say) loads both.
     * bucketId is passed as the query's selection clause, not as a bound value, so it must be a
     * full where expression, or null for every row. The method returns at once, and the result
     * arrives later through the listener.
     */
    public void loadAlbums(final Context context, final int type, final String bucketId, final OnResultListener listener) {
        // The no-argument Handler binds to the calling thread's Looper, so loadAlbums must be
        // called on a thread that has one, such as the main thread, or this constructor throws.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // With a null listener the loaded list is discarded.
                if (listener != null && msg.what == 1) {
                    List<VelrotorAlbumModel> models = (List<VelrotorAlbumModel>) msg.obj;
                    listener.onResult(models);
                }
            }
        };

        // Each call starts its own thread, so overlapping calls run in parallel and each reports
        // to its own listener.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<VelrotorAlbumModel> models = new ArrayList<>();
                if (type == 1) {
                    models.addAll(getImagesInThread(context, bucketId));
                } else if (type == 2) {
                    models.addAll(getVideosInThread(context, bucketId));
                } else {
                    models.addAll(getImagesInThread(context, bucketId));
                    models.addAll(getVideosInThread(context, bucketId));
                    // Each query returns its rows newest first, but appending leaves two separate
                    // runs. The merged list is therefore re-sorted by VelrotorAlbumModel's own
                    // ordering.
                    Collections.sort(models);
                }

                // Message.obtain takes a message from the shared pool instead of allocating one.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = models;

                // Sending through the handler moves delivery off this worker onto the Looper
                // thread that created it.
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * Blocking query; call it only from a worker thread, as loadAlbums does.
     */
    protected List<VelrotorAlbumModel> getImagesInThread(final Context context, final String bucketId) {
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = new String[]{
                MediaStore.Images.Media.DATA
                , MediaStore.Images.Media.DATE_ADDED
                , MediaStore.Images.Media.MIME_TYPE
                , MediaStore.Images.Media.SIZE
                , MediaStore.Images.Media.TITLE
                , MediaStore.Images.Media.DESCRIPTION
                , MediaStore.Images.Media.WIDTH
                , MediaStore.Images.Media.HEIGHT
                , MediaStore.Images.Media.LATITUDE
                , MediaStore.Images.Media.LONGITUDE
                , MediaStore.Images.Media.BUCKET_ID
                , MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        final ContentResolver contentResolver = context.getContentResolver();
        // The DATE_ADDED DESC sort puts the newest images first; a null bucketId selects all rows.
        Cursor cursor = contentResolver.query(uri, projection, bucketId, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        List<VelrotorAlbumModel> models = new ArrayList<>();
        // A null cursor yields an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    // Rows with a size of zero or less are skipped before any other column is
                    // read.
                    if (size > 0) {
                        VelrotorAlbumModel model = new VelrotorAlbumModel();
                        model.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                        model.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)));
                        // Type 1 marks an image, matching the type codes loadAlbums uses.
                        model.setType(1);
                        model.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
                        model.setDesc(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION)));
                        model.setSize(size);
                        model.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                        model.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)));
                        model.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)));
                        model.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE)));
                        model.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE)));
                        model.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
                        model.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                        models.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Closed only after the loop, once every row has been read.
            cursor.close();
        }
        return models;
    }

    /**
     * Same as the image query, but over the video table, with type 2 and a duration per row.
     */
    protected List<VelrotorAlbumModel> getVideosInThread(final Context context, final String bucketId) {
        final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = new String[]{
                MediaStore.Video.Media.DATA
                ,MediaStore.Video.Media.DATE_ADDED
                ,MediaStore.Video.Media.MIME_TYPE
                ,MediaStore.Video.Media.SIZE
                ,MediaStore.Video.Media.TITLE
                ,MediaStore.Video.Media.DESCRIPTION
                ,MediaStore.Video.Media.DURATION
                ,MediaStore.Video.Media.WIDTH
                ,MediaStore.Video.Media.HEIGHT
                ,MediaStore.Video.Media.LATITUDE
                ,MediaStore.Video.Media.LONGITUDE
                ,MediaStore.Video.Media.BUCKET_ID
                ,MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        };
        final ContentResolver contentResolver = context.getContentResolver();
        // As for images, bucketId is the raw selection clause and the rows come newest first.
        Cursor cursor = contentResolver.query(uri, projection, bucketId, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        List<VelrotorAlbumModel> models = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    if (size > 0) {
                        VelrotorAlbumModel model = new VelrotorAlbumModel();
                        model.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                        model.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
                        model.setType(2);
                        model.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
                        model.setDesc(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION)));
                        model.setSize(size);
                        model.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)));
                        // MediaStore reports the duration in milliseconds, read here as an int.
                        model.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                        model.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)));
                        model.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)));
                        model.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.LATITUDE)));
                        model.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.LONGITUDE)));
                        model.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)));
                        model.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                        models.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The cursor is released whether or not any row was kept.
            cursor.close();
        }
        return models;
    }
}
