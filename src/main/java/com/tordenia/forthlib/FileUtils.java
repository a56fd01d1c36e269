/*
 * Resolves a picker Uri to a File by trying four steps in order. A file scheme gives its path, and
 * a primary external-storage document id gives a path under the storage root. A content provider's
 * data column is used if that file exists. Otherwise the bytes are copied into the cache
 * directory, under the display name or the Uri's last segment. The private query helper does both
 * column lookups.
 */
package com.tordenia.forthlib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Turns the Uri a file picker returns into a local File.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * A file:// Uri or a primary-storage document gives its own path; a content Uri gives the path
     * its provider reports, or else a copy of its content in the cache directory.
     */
    public static File getFile(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // The limit of 2 keeps colons inside the path, e.g. "primary:DCIM/a:b.gif" gives
            // "primary" and "DCIM/a:b.gif". Documents on any other volume fall through to the
            // provider query.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return new File(Environment.getExternalStorageDirectory(), split[1]);
            }
        }
        String path = query(context, uri, MediaStore.MediaColumns.DATA);
        // A reported path that is not on disk falls through to the copy.
        if (path != null && new File(path).exists()) {
            return new File(path);
        }
        String name = query(context, uri, OpenableColumns.DISPLAY_NAME);
        // getName keeps only the last component, so "sub/a.gif" lands as cache/a.gif; a second
        // file with the same name overwrites the earlier copy.
        File copy = new File(context.getCacheDir(), new File(name != null ? name : uri.getLastPathSegment()).getName());
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             FileOutputStream os = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } catch (Exception e) {
            Log.e(TAG, "copy " + uri, e);
        }
        // The File is returned even when opening or copying failed, so it may be missing or hold
        // only part of the content.
        return copy;
    }

    private static String query(Context context, Uri uri, String column) {
        // The result is the first row's only column; no cursor, no row or a thrown query (e.g. an
        // unknown column) give null.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Log.v(TAG, "no " + column + " for " + uri);
        }
        return null;
    }
}
