/*
 * Plain record for one album entry, filled field by field through setters. compareTo makes a
 * sorted list run from the largest date to the smallest, and getVideoDuration turns the stored
 * milliseconds into seconds.
 */
package com.velrotor.album.component;

/**
 * One album item: an image (type 1), a video (type 2) or a custom button (type 3, its tag in mimeType). Ordered
 * newest first.
 */
public class VelrotorAlbumModel implements Comparable<VelrotorAlbumModel> {
    private String path;
    private String title;
    /**
     * Holds 1, 2 or 3 as the class comment lists; nothing here checks the value.
     */
    private int type;
    private String mimeType;
    private String desc;
    private long size;
    private long date;
    /** Milliseconds, as MediaStore gives it. */
    private int duration;
    private int width;
    private int height;
    private double latitude;
    private double longitude;
    private String bucketId;
    private String bucketName;
    private int number;
    /**
     * Starts true for every new item; only setCheckEnable changes it.
     */
    private boolean checkEnable = true;

    @Override
    public int compareTo(VelrotorAlbumModel other) {
        // The arguments are swapped so that larger dates come first: dates 200 and 100 sort as
        // 200, then 100. Equal dates compare as 0 whatever the other fields hold.
        return Long.compare(other.date, date);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The duration in whole seconds. */
    public int getVideoDuration() {
        // Integer division drops the remainder: 5999 ms gives 5, and anything under 1000 gives 0.
        return duration / 1000;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isCheckEnable() {
        return checkEnable;
    }

    public void setCheckEnable(boolean checkEnable) {
        this.checkEnable = checkEnable;
    }
}
