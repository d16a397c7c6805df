package com.tencent.ysdk.api;

import android.util.Log;

import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

/**
 * Stand-in for the Tencent YSDK sign-in service: it only logs what it is called with.
 */
public class YSDKApi {

    private static final String TAG = "YSDKApi";

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.d(TAG, "reportAntiAddictExecute ruleFamily=" + ret.ruleFamily + " time=" + time);
    }

    public static void logout() {
        Log.d(TAG, "logout");
    }
}
