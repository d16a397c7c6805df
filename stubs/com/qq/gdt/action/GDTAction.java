package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GDT (广点通) ad SDK: it only logs the ids it is initialised with.
 */
public class GDTAction {

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.d("GDTAction", "init " + context.getPackageName() + " userActionSetId=" + userActionSetId
                + " appSecretKey=" + appSecretKey);
    }
}
