/*
 * Turns an image Uri into a file path in two ways: from the file scheme alone, or by asking the
 * media store for the data column of a content Uri.
 */
package com.rallato.app.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片Uri转文件路径
 */
public class ImageUtils {

    /** file://的Uri直接取路径；非此类(content://等)返回null */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /** content://的Uri从媒体库取文件路径 */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        // With no cursor from the resolver, the Uri's own path is returned instead.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty result gives null; the finally block closes the cursor on every path,
            // including when getColumnIndexOrThrow throws.
            return cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
