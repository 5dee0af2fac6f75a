// Stand-in for the Tencent IM SDK (see V2TIMManager): a message's content. An element with a file keeps the copy that
// the service stored when the message was sent, and a download copies it to a path, reporting progress.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class V2TIMElem {

    public static class V2ProgressInfo {
        private final long currentSize;
        private final long totalSize;

        V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }

    /** The ID of a stored file: its name in the service's store. */
    static String uuid(File stored) {
        return stored == null ? null : stored.getName();
    }

    static int size(File stored) {
        return stored == null ? 0 : (int) stored.length();
    }

    /** Reports the bytes done so far and the total. */
    interface Progress {
        void onProgress(long current, long total);
    }

    /** Copies a file in chunks; the service's upload and every download go through here. */
    static void copy(File from, File to, Progress progress) throws IOException {
        long total = from.length();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                progress.onProgress(done, total);
            }
        }
        if (total == 0) {
            progress.onProgress(0, 0);
        }
    }

    static void download(File stored, String path, final V2TIMDownloadCallback callback) {
        try {
            V2TIMManager.getInstance().requireUser();
            if (stored == null || !stored.exists()) {
                throw new V2TIMManager.Failure(V2TIMManager.ERR_NOT_FOUND, "the message has no stored file");
            }
            if (path == null || path.isEmpty()) {
                throw new V2TIMManager.Failure(V2TIMManager.ERR_INVALID_PARAMETERS, "no path to download to");
            }
            copy(stored, new File(path), (current, total) -> callback.onProgress(new V2ProgressInfo(current, total)));
        } catch (V2TIMManager.Failure e) {
            callback.onError(e.code, e.getMessage());
            return;
        } catch (IOException e) {
            callback.onError(V2TIMManager.ERR_IO, String.valueOf(e.getMessage()));
            return;
        }
        callback.onSuccess();
    }

    static void url(final File stored, V2TIMValueCallback<String> callback) {
        V2TIMManager.run(callback, () -> {
            V2TIMManager.getInstance().requireUser();
            if (stored == null || !stored.exists()) {
                throw new V2TIMManager.Failure(V2TIMManager.ERR_NOT_FOUND, "the message has no stored file");
            }
            return stored.toURI().toString();
        });
    }
}
