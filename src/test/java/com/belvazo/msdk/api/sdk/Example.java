/*
 * Walks through the adapter's main jobs in one run and prints what happens instead of asserting:
 * action tracking through SQTrackManager, an anti-addiction dialog, the pay-plugin check and
 * install, and a pay request posted to a local HTTP server. printLogs filters the Robolectric log
 * by tag and then clears it, so each section shows only the lines it caused. The order matters:
 * the install step reuses the intent started by the first checkPayPlugin call, and the pay request
 * waits on the answered field that its callback sets.
 */
package com.belvazo.msdk.api.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.belvazo.afinal.http.AjaxParams;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.SQResultListener;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

/**
 * The start: Robolectric boots the app from the manifest (GDTApplication), then each job runs once,
 * as a game's SDK core would call it. Run: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Set by either request callback and polled by the wait loop at the end, so the loop stops as
     * soon as an answer arrives.
     */
    private boolean answered;

    /** Prints what the adapter and the stand-ins logged since the last call. */
    private static void printLogs() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only these tags are printed; lines from other tags are dropped, but they are still
            // cleared below.
            if (item.tag.matches("BelvaZoCore|GDT.*|IdsHelper|YSDKApi")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        ShadowLog.clear();
    }

    @Test
    public void run() throws Exception {
        System.out.println("== app start");
        printLogs();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== action tracking");
        new SQTrackManager(activity, (action, isSuccess, isyuanbao) -> System.out.println(
                "sdkTrackAction " + action + " " + isSuccess + " " + isyuanbao)).trackAction("enterGame", true, false);

        System.out.println("== anti-addiction");
        AntiAddictRet ret = new AntiAddictRet();
        ret.ruleFamily = "xg_holiday_noplay";
        ret.title = "健康系统提示";
        ret.content = "节假日游戏时间已用完，请下线休息";
        // ret.ret keeps its default of 0, which together with a no-play family is the case that
        // AntiAddictManagerTest expects to show a dialog.
        AntiAddictManager.executeInstruction(ret, activity);
        printLogs();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");

        System.out.println("== pay plugin");
        // With storage mounted, the check is expected to copy the plugin out and start an install,
        // as YSDKPlatformUtilTest requires. Without it, only a warning toast appears and there is
        // no intent to read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SQResultListener listener = (code, msg) -> System.out.println("onFailture " + code + " " + msg);
        System.out.println("checkPayPlugin: " + YSDKPlatformUtil.checkPayPlugin(activity, listener));
        // Runs anything the check posted to the main looper before the toast and the started
        // intent are read.
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(activity).getNextStartedActivity();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "; install intent: " + install);
        PackageManager pm = activity.getPackageManager();
        // Installs the very archive that the intent points at, so the second check should find the
        // plugin present.
        shadowOf(pm).installPackage(pm.getPackageArchiveInfo(install.getData().getPath(), 0));
        System.out.println("checkPayPlugin after install: " + YSDKPlatformUtil.checkPayPlugin(activity, listener));
        printLogs();
        System.out.println("md5(\"支付\") = " + YSDKPlatformUtil.md5("支付"));

        System.out.println("== pay request");
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay", exchange -> {
            System.out.println("server received: " + new Scanner(exchange.getRequestBody(), "UTF-8").nextLine());
            // sendResponseHeaders needs the body length up front, so it is measured in encoded
            // bytes, not in characters.
            byte[] body = "{\"code\":0,\"msg\":\"\\u652f\\u4ed8\\u6210\\u529f\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AjaxParams params = new AjaxParams();
        params.put("order", "20261216001");
        params.put("sign", YSDKPlatformUtil.md5("20261216001"));
        // With the last argument true, YSDKRequestTest expects a loading dialog to stay shown
        // until the answer arrives.
        new YSDKRequest(activity).paySecondRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/pay",
                params, new MRequestCallBack() {
                    @Override
                    public void onRequestSuccess(String result) {
                        answered = true;
                        System.out.println("onRequestSuccess " + result);
                    }

                    @Override
                    public void onRequestError(String errorMsg) {
                        answered = true;
                        System.out.println("onRequestError " + errorMsg);
                    }
                }, true);
        // The answer is delivered only when the main looper is idled, so the loop idles it every
        // 25 ms, for at most 200 rounds (about 5 seconds), until a callback sets answered.
        for (int i = 0; i < 200 && !answered; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // A delay of 0 stops the server at once, so the run still ends even if the wait loop timed
        // out.
        server.stop(0);
        printLogs();
    }
}
