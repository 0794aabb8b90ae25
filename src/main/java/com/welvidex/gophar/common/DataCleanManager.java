/*
 * The public method and its recursive helper both skip any null or non-directory argument, so a
 * missing external cache or a bad path is ignored rather than raising an error.
 */
package com.welvidex.gophar.common;

import android.content.Context;

import java.io.File;

/**
 * 本应用数据清除管理器
 */
public class DataCleanManager {

    /**
     * 清除本应用的缓存数据：内部缓存(/data/data/包名/cache)、外部缓存(/sdcard/Android/data/包名/cache)
     * 以及传入的目录。目录本身保留，只删除其中的文件和子目录。
     *
     * @param context
     * @param filepath 要一并清除的目录
     */
    public static void cleanApplicationData(Context context, String... filepath) {
        deleteFilesByDirectory(context.getCacheDir());
        deleteFilesByDirectory(context.getExternalCacheDir());
        // A null varargs array, when passed explicitly, skips the extra paths; the two cache
        // directories have already been cleared by then.
        if (filepath == null) {
            return;
        }
        for (String filePath : filepath) {
            deleteFilesByDirectory(new File(filePath));
        }
    }

    /**
     * 删除目录下的文件及子目录，目录本身保留
     *
     * @param directory
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                // A directory is emptied first because File.delete fails on a non-empty directory;
                // failed deletes are ignored.
                deleteFilesByDirectory(item);
            }
            item.delete();
        }
    }
}
