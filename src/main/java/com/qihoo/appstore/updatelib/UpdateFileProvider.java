/*
 * Serves downloaded installer files to the system installer by content uri. getUri builds a uri
 * with authority "<package>.updatelib" and the file name as its only path segment, and openFile
 * maps that name back into the download directory.
 */
package com.qihoo.appstore.updatelib;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载目录(Utils.getDownloadDir)里的安装包只读地交给系统安装界面: Android 7 起 file uri
 * 不能交给别的应用。uri 的最后一段是文件名, 只在下载目录里找。
 */
public class UpdateFileProvider extends ContentProvider {
    static Uri getUri(Context context, File file) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getPackageName() + ".updatelib").appendPath(file.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getName keeps only the last name part, so a segment such as sub/x.apk still resolves to
        // x.apk inside the download directory; the file opens read-only whatever mode is asked
        // for.
        File file = new File(Utils.getDownloadDir(getContext()), new File(uri.getLastPathSegment()).getName());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries, inserts, deletes and updates are not supported and return null or 0.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
