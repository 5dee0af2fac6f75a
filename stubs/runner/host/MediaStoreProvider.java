// Stand-in for the device's MediaStore (Robolectric has none): a ContentProvider for authority "media" backed by
// SQLite, one table each for images and videos under content://media/<volume>/images|video/media, with the columns
// that the album reads. Like the real one it fills date_added, _display_name and the bucket (the parent folder: its
// path's lower-case hash as id, its name as name) from _data when they are not given.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, description TEXT,"
            + " duration INTEGER, width INTEGER, height INTEGER, latitude REAL, longitude REAL, bucket_id TEXT,"
            + " bucket_display_name TEXT)";

    private SQLiteOpenHelper helper;

    /** Registers the stand-in as the device's MediaStore. */
    public static void register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images " + COLUMNS);
                db.execSQL("CREATE TABLE video " + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** content://media/VOLUME/images/media or content://media/VOLUME/video/media. */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        if (!kind.equals("images") && !kind.equals("video")) {
            throw new IllegalArgumentException("no media table for " + uri);
        }
        return kind;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues given) {
        ContentValues values = new ContentValues(given);
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            File file = new File(data);
            File folder = file.getParentFile();
            putIfAbsent(values, MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            putIfAbsent(values, MediaStore.MediaColumns.BUCKET_ID, folder == null ? "0"
                    : String.valueOf(folder.getPath().toLowerCase().hashCode()));
            putIfAbsent(values, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder == null ? "" : folder.getName());
        }
        if (!values.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static void putIfAbsent(ContentValues values, String key, String value) {
        if (!values.containsKey(key)) {
            values.put(key, value);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas the real MediaStore gives a MIME type such as the
        // image or video directory type for these URIs.
        return null;
    }
}
