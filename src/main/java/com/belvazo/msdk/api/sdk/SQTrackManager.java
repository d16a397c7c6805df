/*
 * Forwards tracking events to MRequestManager only when the manifest meta-data boolean YSDK_TRACK
 * is true. That flag is read once, in the constructor.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.belvazo.msdk.api.MRequestManager;

public class SQTrackManager {

    private final String SWITCH = "YSDK_TRACK";
    private boolean enable = false;
    private MRequestManager requestManager;

    public SQTrackManager(Context context,MRequestManager requestManager) {
        this.requestManager = requestManager;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Missing package info, a missing meta-data bundle or an absent key all leave tracking
        // off, since getBoolean defaults to false.
        if(applicationInfo!=null && applicationInfo.metaData !=null){
            enable =  applicationInfo.metaData.getBoolean(SWITCH);
        }else {
            enable = false;
        }
    }

    public void trackAction(String action,boolean isSuccess,boolean isyuanbao){
        // A null request manager also silences tracking, so callers need not check either
        // condition.
        if(enable && requestManager != null){
            requestManager.sdkTrackAction(action,isSuccess,isyuanbao);
        }
    }
}
