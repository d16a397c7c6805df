/*
 * Makes sure the com.tencent.unipay pay plugin is installed and current, installing or updating it
 * from a bundled TencentUnipay.apk asset, and also offers preference and MD5 helpers.
 * checkPayPlugin drives the flow: it copies the asset to external storage, compares the installed
 * and bundled version codes, and hands the file to the system installer through a VIEW intent. The
 * host app's own version code is stored under sqAppVersion in sqPrefs, so the plugin comparison
 * runs only once per host-app upgrade.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 腾讯ysdk插件检测
 *
 */
public class YSDKPlatformUtil {
    /**
     * sp存储
     */
    public static final String MULTI_PREFS = "sqPrefs";
    /**
     * Key holding the last host-app version code for which the plugin version was checked.
     */
    private static final String APP_VERSION = "sqAppVersion";

    /**
     * 检测支付插件
     *
     * @param activity
     * @param listener
     * @return
     */
    public static boolean checkPayPlugin(Context activity, SQResultListener listener) {
        // Returns true only when the plugin is installed and no update was started. On the install
        // and update paths the listener receives -1 before the installer opens.
        boolean isPayPluginReady = false;
        /** 是否安装支付插件 */
        if (!MultiSDKUtils.checkPackInstalled(activity, "com.tencent.unipay")) {
            showToastView(activity, "您没有安装腾讯支付插件，需要先安装");
            listener.onFailture(-1, "没有安装支付插件");

            /** 判断是否是USB连接 */
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                showToastView(activity, "没有发现存储设备,或已经连接USB存储模式");
            } else {
                installAssetsApk(activity, "TencentUnipay.apk");
            }
        } else {
            /** 是否已经安装 */
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // When the plugin is installed but storage is not mounted, the bundled apk cannot
                // be copied for comparison, so the installed plugin is accepted as it is.
                isPayPluginReady = true;
            } else {
                // 检测支付插件版本是否最新
                int sp_version = getCommonPrefsInt(activity,
                        APP_VERSION, 0);
                int app_version = getInstalledAppVersion(activity,
                        activity.getPackageName());

                BelvaZoCore.sendLog("记录的APP版本号:" + sp_version + "  当前App版本号:"
                        + app_version);

                // The stored version is written before the plugin check. If the user then declines
                // the update, the next call with the same app version skips the check and reports
                // the plugin as ready.
                if (app_version > sp_version) {
                    // 更新记录的版本号
                    setCommonPrefsInt(activity,
                            APP_VERSION, app_version);

                    // 更新支付插件

                    String apkPath = moveAssetsApp2SD(activity,
                            "TencentUnipay.apk");

                    // Both lookups fall back to 1. For example, if the copy failed, apkPath is
                    // empty and unInsV is 1, which is not greater than an installed version of 1
                    // or more, so no update starts.
                    int insV = getInstalledAppVersion(activity,
                            "com.tencent.unipay");
                    int unInsV = getUnInstalledAppVersion(
                            activity, apkPath);

                    BelvaZoCore.sendLog("当前支付插件版本号:" + insV
                            + "  App中的插件版本号:" + unInsV);

                    // Example: installed plugin version 3 and bundled version 5 send -1 to the
                    // listener, open the installer and return false.
                    if (unInsV > insV) {
                        showToastView(activity,
                                "您安装的插件版本较低，需要更新");

                        listener.onFailture(-1,"更新支付插件");

                        installApkByPath(activity, apkPath);
                    } else {
                        isPayPluginReady = true;
                    }
                } else {

                    isPayPluginReady = true;
                }
            }
        }
        return isPayPluginReady;

    }

    /**
     * Casts the context to Activity, so callers must pass an Activity. Posting to the UI thread
     * lets this be called from background callbacks.
     */
    public static void showToastView(Context activity, final String msg) {
        ((Activity) activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 安装资源目录下的apk
     *
     * @param context
     * @param apkName  安装包名
     * @return
     */
    public static boolean installAssetsApk(Context context, String apkName) {

        try {

            // Copies the named asset to the root of external storage in 1 KB chunks, overwriting
            // any file with that name, then opens the package installer on it.
            Intent intent = new Intent();
            // NEW_TASK lets the intent start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            // 将apk文件拷贝到SD卡中
            InputStream is = context.getAssets().open(apkName);
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            File file = new File(path, apkName);
            System.out.println("插件保存路径:" + file.getAbsolutePath());

            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);

            }
            fos.flush();
            is.close();
            fos.close();

            // 已经将apk文件拷贝到了SD卡中，下面我们跳转去安装插件
            File f = new File(path + "/" + apkName);

            // Both branches return true, so the result only tells whether the copy or launch threw
            // an exception.
            if (f.exists()) {

                System.out.println("支付插件存在：" + f.getAbsolutePath());
                intent.setDataAndType(Uri.fromFile(f),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
                return true;
            } else {
                System.out.println("支付插件不存在!");
                return true;
            }

        } catch (Exception e) {
            // 捕获到异常
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 移动资源目录下的apk到手机存储根目录
     *
     * @param context
     * @param apkName 安装包名
     * @return
     */
    public static String moveAssetsApp2SD(Context context, String apkName) {

        // Performs the same copy as installAssetsApk but returns the copy's absolute path instead
        // of installing. It returns an empty string if the file is missing afterwards or any
        // exception occurs.
        try {

            // 将apk文件拷贝到SD卡中
            InputStream is = context.getAssets().open(apkName);
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            File file = new File(path, apkName);
            System.out.println("文件保存路径:" + file.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            is.close();
            fos.close();

            // 检查文件是否已复制到SD卡中
            File f = new File(path + "/" + apkName);

            if (f.exists()) {
                System.out.println("文件复制成功：" + f.getAbsolutePath());
                return f.getAbsolutePath();
            } else {
                System.out.println("文件复制不成功!");
                return "";
            }

        } catch (Exception e) {
            // 捕获到异常
            return "";
        }

    }

    /**
     * commit writes synchronously, so the new version is stored before checkPayPlugin goes on to
     * the plugin comparison.
     */
    public static void setCommonPrefsInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(MULTI_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 得到SharedPreferences值数字形式
     *
     * @param context       上下文
     * @param key           关键字
     * @param defaultValues
     * @return
     */
    public static int getCommonPrefsInt(Context context, String key,
                                        int defaultValues) {
        SharedPreferences prefs = context.getSharedPreferences(MULTI_PREFS,
                Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValues);
    }

    /**
     * 得到软件显示版本信息
     *
     * @param context
     * @return
     */
    public static int getInstalledAppVersion(Context context, String pack) {
        // A package that is not installed yields 1 rather than throwing, so version comparisons
        // treat it like version 1.
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(pack, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (pi != null) {
            return pi.versionCode;
        } else {
            return 1;
        }
    }

    /**
     * 得到没有安装的APk的信息
     *
     * @param context
     * @return
     */
    public static int getUnInstalledAppVersion(Context context, String path) {
        // A null path, or a file the package manager cannot read as an archive, yields 1.
        if (path == null || "" == path) {
            return 1;
        }

        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(
                path, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            return pi.versionCode;
        } else {
            return 1;
        }
    }

    /**
     * 安装某个路径下面的APK文件
     *
     * @param context
     * @param apkPath
     * @return
     */
    public static boolean installApkByPath(Context context, String apkPath) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            // 跳转去安装插件
            File f = new File(apkPath);
            // Only an existing file whose path ends in .apk goes to the installer; anything else
            // is just logged. The method still returns true unless an exception is thrown.
            if (f.exists() && apkPath.endsWith(".apk")) {

                System.out.println("文件存在，开始安装" + f.getAbsolutePath());
                intent.setDataAndType(Uri.fromFile(f),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);

            } else {

                System.out.println("文件不存在,或者不是apk文件!");

            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns the lowercase 32-character hex MD5 of the string's UTF-8 bytes.
     */
    public static String md5(final String s) {

        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] bytes = digest.digest(s.getBytes("UTF-8"));

            StringBuilder hash = new StringBuilder(bytes.length * 2);

            for (byte b : bytes) {

                // toHexString drops leading zeros, so bytes below 0x10 get a 0 pad; for example
                // 0x0A becomes 0a, not a.
                if ((b & 0xFF) < 0x10) {
                    hash.append("0");
                }

                hash.append(Integer.toHexString(b & 0xFF));

            }
            return hash.toString();

        } catch (NoSuchAlgorithmException e) {

            // Both checked exceptions are rethrown unchecked, since every Java platform must
            // provide MD5 and UTF-8.
            throw new RuntimeException("Huh, MD5 should be supported?", e);

        } catch (UnsupportedEncodingException e) {

            throw new RuntimeException("Huh, UTF-8 should be supported?", e);

        }

    }

}
