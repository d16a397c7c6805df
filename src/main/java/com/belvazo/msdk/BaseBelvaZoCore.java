/*
 * Writes SDK messages to the Android debug log, always under one fixed tag.
 */
package com.belvazo.msdk;

import android.util.Log;

/**
 * SDK 核心基类：日志输出
 */
public class BaseBelvaZoCore {

    private static final String TAG = "BelvaZoCore";

    public static void sendLog(String msg) {
        Log.d(TAG, msg);
    }
}
