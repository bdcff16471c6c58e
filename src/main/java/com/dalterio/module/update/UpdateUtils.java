/*
 * Helpers for the update flow. showUpdateDialog builds and animates an UpdateDialog,
 * getApkFileName turns a download url into a local file name, installApk hands a finished package
 * to the system installer, and formatSize renders byte counts for the progress text.
 */
package com.dalterio.module.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 更新相关方法
 */
public class UpdateUtils {

    /**
     * 显示更新对话框
     *
     * @param context 上下文
     * @param force 是否强制更新
     * @param url 下载url
     * @param desc 描述
     * @param callback 回调
     */
    public static void showUpdateDialog(Context context, boolean force, String url, String desc, UpdateDialog.DismissCallback callback) {
        UpdateDialog updateDialog = new UpdateDialog(context, force, url, desc, callback);
        updateDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * 获取文件名称
     *
     * @param url 下载url
     */
    public static String getApkFileName(Context context, String url) {
        // Takes the text after the last slash, or the whole url when there is no slash. Non-word
        // characters and every "apk" are then stripped, and one ".apk" is appended, so
        // ".../game_v1.2.apk" becomes "game_v12.apk". A url ending in "/" gets a time-stamped name
        // instead.
        String result = url.substring(url.lastIndexOf("/") + 1);
        if (!TextUtils.isEmpty(result)) {
            result = result.replaceAll("[^\\w]", "").replaceAll("apk", "") + ".apk";
        } else {
            result = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "_update.apk";
        }
        return result;
    }

    /**
     * 安装apk
     * @param context 上下文
     * @param file 安装文件
     */
    public static void installApk(Context context, File file) {
        if (!isFileValid(file)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            String authority = context.getApplicationContext().getPackageName() + ".rastar.fileprovider";
            uri = FileProvider.getUriForFile(context.getApplicationContext(), authority, file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            uri = Uri.fromFile(file);
        }
        //只读权限
        context.getApplicationContext().grantUriPermission(context.getApplicationContext().getPackageName(),uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setFlags above replaced any flags, so NEW_TASK is added rather than set. It lets the
        // installer start from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static boolean isFileValid(File file) {
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Uses 1024-based units and integer division, so values are truncated: 1536 gives "1KB",
     * 1048575 gives "1023KB", and anything under 1024 is shown in bytes.
     */
    public static String formatSize(long size) {
        if (size >= 1024 * 1024 * 1024) {
            long GB = 1024 * 1024 * 1024;
            return (int) (size / GB) + "GB";
        } else if (size >= 1024 * 1024) {
            long MB = 1024 * 1024;
            return (int) size / MB + "MB";
        } else if (size >= 1024) {
            long KB = 1024;
            return (int) size / KB + "KB";
        } else {
            return (int) size + "B";
        }
    }
}
