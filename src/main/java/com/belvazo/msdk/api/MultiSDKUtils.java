/*
 * Static helpers: one asks the package manager whether a package is installed, the other shows a
 * short toast with the given text.
 */
package com.belvazo.msdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class MultiSDKUtils {

    /**
     * 检测某个包是否已安装
     */
    public static boolean checkPackInstalled(Context context, String packName) {
        // Any installed version counts; only a lookup that throws NameNotFoundException gives
        // false.
        try {
            context.getPackageManager().getPackageInfo(packName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showTips(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
