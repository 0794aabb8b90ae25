/*
 * Exposes one downloaded update package to other apps. Every URI opens the same file read only,
 * typed as an Android package, and the query, insert, delete and update calls do nothing.
 */
package com.welvidex.gophar.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the package installer read the update that UpdateService downloaded: URI stands for that
 * one file, which is read only by an app that the installing intent grants it to.
 */
public class UpdateFileProvider extends ContentProvider {
    public static final Uri URI = Uri.parse("content://com.welvidex.gophar.update/gophar.apk");

    /**
     * Prefers the app's external Downloads files directory and falls back to the internal files
     * directory when that returns null. UpdateService writes to this same path, so the writer and
     * this provider stay in step.
     */
    public static File getFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir != null ? dir : context.getFilesDir(), "gophar.apk");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The uri and mode are ignored; a missing file throws FileNotFoundException to the reader.
        return ParcelFileDescriptor.open(getFile(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
