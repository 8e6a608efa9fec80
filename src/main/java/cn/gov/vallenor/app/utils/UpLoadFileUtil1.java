/*
 * Turns an image Uri into a file-system path, or null when the provider gives none.
 */
package cn.gov.vallenor.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UpLoadFileUtil1 {

    /**
     * 获取图片的文件路径：content 取媒体库的 data 列，file 取其路径
     */
    public static String getImagePath(Context context, Uri uri) {
        // A file Uri needs no query; its path is the answer.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Returns null when the provider gives no cursor or no row; the cursor is closed whether
        // or not a row was found.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no DATA column, and then the
                // cursor is not closed.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
