/*
 * Reacts to an anti-addiction result by showing a blocking dialog, but only when the result code
 * is 0 and the rule family is one of three no-play families. A static flag stops a second dialog
 * from opening while one is still pending. Pressing the dialog's button reports the execution,
 * clears the flag, finishes the activity if the context is one, logs out and ends the process.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.belvazo.msdk.BaseBelvaZoCore;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

/**
 * 防沉迷结果处理
 *
 */
public class AntiAddictManager {

    /**
     * Shared guard with no synchronisation. It is set before the dialog is shown and cleared only
     * in the dialog's button handler, so repeated results do not stack dialogs.
     */
    public static boolean  mAntiAddictExecuteState = false;

    /**
     * Other ret values and rule families are only logged. For example, ret 0 with ruleFamily
     * xg_work_noplay shows the dialog once; a second such call before the button is pressed logs
     * the flag as true and does nothing.
     */
    public static void executeInstruction(AntiAddictRet antiAddictRet, Context activity) {
        BaseBelvaZoCore.sendLog("executeInstruction===>>>");
        sendRetLog(antiAddictRet);
        if (antiAddictRet.ret == 0) {
            switch (antiAddictRet.ruleFamily){
                case "xg_work_noplay":
                case "xg_holiday_noplay":
                case "xg_alltime_noplaytime":
                    BaseBelvaZoCore.sendLog("mAntiAddictExecuteState=" + mAntiAddictExecuteState);
                    if(!mAntiAddictExecuteState){
                        mAntiAddictExecuteState = true;
                        showTipDialog(activity,antiAddictRet);
                    }
                    break;
            }
        }
    }


    private static void showTipDialog(Context context, AntiAddictRet ret){
        BaseBelvaZoCore.sendLog("弹出强制退出对话框");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ret.title);
        builder.setMessage(ret.content);
        builder.setPositiveButton("知道了", (dialog, which) -> {
            // The report and logout come before System.exit, since nothing after exit runs.
            YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
            changeExecuteState(false);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            YSDKApi.logout();
            System.exit(0);
        });
        // Back presses and outside taps cannot dismiss the dialog, so the button is the only way
        // to close it.
        builder.setCancelable(false);
        builder.show();
    }

    private static void changeExecuteState(boolean isExecute){
        mAntiAddictExecuteState = isExecute;
    }

    private static void sendRetLog(AntiAddictRet ret){
        BaseBelvaZoCore.sendLog("ret info: "
                + " ret.ret=" + ret.ret
                + "    ret.ruleFamily=" + ret.ruleFamily
                + "   ret.title=" + ret.title
                + " ret.content=" + ret.content
                + " ret.msg=" + ret.msg
                + "   ret.type" + ret.type
                + "    ret.modal=" + ret.modal
                + " ret.url" + ret.url
        );
    }
}
