/*
 * Reads two ids from the app's manifest meta-data and hands them to GDTAction.init. A single
 * lazily created instance holds the application context, so callers reach it through getInstance
 * and then call init.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qq.gdt.action.GDTAction;

/**
 * 广点通 - 以 manifest 的 meta-data 初始化广点通 SDK
 */
public class GDTEventManager {

    private static GDTEventManager instance;
    private final Context context;

    private GDTEventManager(Context context) {
        this.context = context;
    }

    public static synchronized GDTEventManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means the singleton never
            // holds an Activity; the context passed on any later call is ignored.
            instance = new GDTEventManager(context.getApplicationContext());
        }
        return instance;
    }

    public void init() {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A key that is absent reaches init as the text "null", because String.valueOf turns a
            // null Object into that string rather than failing.
            GDTAction.init(context, String.valueOf(metaData.get("GDT_USER_ACTION_SET_ID")),
                    String.valueOf(metaData.get("GDT_APP_SECRET_KEY")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
