/*
 * Posts form parameters to a URL with FinalHttp and passes the response string to an
 * MRequestCallBack. It can show a blocking progress dialog while the request runs. The dialog is
 * created lazily and kept on the instance, so one YSDKRequest reuses it across calls.
 */
package com.belvazo.msdk.api.sdk;

import android.app.ProgressDialog;
import android.content.Context;

import com.belvazo.afinal.FinalHttp;
import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MultiSDKUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器请求逻辑
 */
public class YSDKRequest {
    private Context mContext;
    private ProgressDialog waitDialog;


    public YSDKRequest(Context context) {
        mContext = context;
    }

    /**
     * 发起支付请求
     */
    public void paySecondRequest(final String requestUrl,
                                 AjaxParams params, final MRequestCallBack requestCallback, boolean needLoading) {
        // All behaviour lives in sendRequest; this method only forwards to it.
        sendRequest(requestUrl, params, requestCallback, needLoading);
    }


    /**
     * 发送请求
     *
     * @param requestUrl
     * @param params
     * @param requestCallback
     * @param needLoading
     */
    private void sendRequest(final String requestUrl,
                             final AjaxParams params, final MRequestCallBack requestCallback, boolean needLoading) {

        // When no loading indicator is wanted, a dialog still open from an earlier call is
        // dismissed here instead.
        if (needLoading) {
            if (waitDialog == null)
                waitDialog = new ProgressDialog(mContext);
            waitDialog.setCancelable(false);
            if (waitDialog != null && !waitDialog.isShowing()) {
                waitDialog.setMessage("加载中...");
                waitDialog.show();
            }
        } else {
            if (waitDialog != null)
                waitDialog.dismiss();
        }
        BelvaZoCore.sendLog("request: > " + requestUrl + "\n    " + params.toString());
        FinalHttp fh = new FinalHttp();
        fh.post(requestUrl, params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // The response is cast to String, so the HTTP layer must deliver text. The
                // unescaped form is used only in the log, while the callback receives the raw
                // string.
                String responseStr = (String) t;
                BelvaZoCore.sendLog("response: > " + requestUrl+ "\n   " + encodingtoStr(responseStr));
                requestCallback.onRequestSuccess(responseStr);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // The error number and message are dropped; callers always get the same fixed
                // text, and the user sees a tip.
                requestCallback.onRequestError("网络异常，请稍候再试");
                MultiSDKUtils.showTips(mContext, "网络请求失败，请重试");
            }
        });
    }

    /**
     * 十六进制转换字符串
     */
    public static String encodingtoStr(String s) {
        Matcher matcher = Pattern.compile("(\\\\u(\\p{XDigit}{4}))").matcher(s);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            s = s.replace(matcher.group(1), ch + "");
        }
        return s;
    }

}
