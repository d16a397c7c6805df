/*
 * Application entry point that starts GDTEventManager only in the main process, whose name equals
 * the package name. It also hands the base context to IdsHelper before onCreate runs.
 */
package com.belvazo.msdk.api.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oaid.IdsHelper;
import com.belvazo.msdk.SQApplication;

import java.util.List;

/**
 * 广点通 - application
 *
 * 用于获取进程信息。如果是主进程则初始化广点通 SDK。
 *
 */
public class GDTApplication extends SQApplication {

    private static final String TAG ="GDTApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "current process: " + getProcess());
        // Any secondary process has a name other than the package name, so it fails this equality
        // and skips initialisation.
        if (TextUtils.equals(getProcess(), getPackageName())) {
            GDTEventManager.getInstance(this).init();
        }
    }

    /**
     * Finds this process's name by matching myPid against the running-process list. It returns an
     * empty string if the service or list is missing or no entry matches, and onCreate then skips
     * initialisation.
     */
    private String getProcess() {
        ActivityManager activityManager =
                (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList =
                activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            return "";
        }
        int mypid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.pid == mypid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        IdsHelper.attachBaseContext(base);
    }

}
