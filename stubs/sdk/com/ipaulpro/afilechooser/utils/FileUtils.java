// Stand-in for aFileChooser's FileUtils: the intent to pick any openable file, and the file path behind
// a file:// or content:// URI (documents, media and download providers; other content is copied to the cache).
package com.ipaulpro.afilechooser.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static final String MIME_TYPE_ALL = "*/*";

    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(MIME_TYPE_ALL);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** The local path of uri, or null when it names no readable file. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1
                    && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    String path = getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                    if (path != null) {
                        return path;
                    }
                } catch (NumberFormatException e) {
                    // not a numeric id: fall through to the copy below
                }
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                String path = contentUri == null ? null
                        : getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                if (path != null) {
                    return path;
                }
            }
        } else {
            String path = getDataColumn(context, uri, null, null);
            if (path != null && new File(path).exists()) {
                return path;
            }
        }
        // Copying content with no file path into the cache's picked folder is this stub's own
        // step; aFileChooser's getPath gives null in this case.
        return copyToCache(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Copies the content under its display name into the cache folder, for providers that give no path. */
    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            // no name column: use the last path segment
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.length() == 0) {
            name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        File out = new File(dir, name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            os.close();
            in.close();
            return out.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
