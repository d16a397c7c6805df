package com.oaid;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the OAID device-id SDK: it only logs the context it is handed.
 */
public class IdsHelper {

    public static void attachBaseContext(Context base) {
        Log.d("IdsHelper", "attachBaseContext " + base.getPackageName());
    }
}
