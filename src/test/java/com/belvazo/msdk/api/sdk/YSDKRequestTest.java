/*
 * Checks YSDKRequest.paySecondRequest against a small HTTP server on 127.0.0.1. The params must
 * arrive as a UTF-8 url-encoded form, a 2xx body must reach onRequestSuccess unchanged, and a
 * failing status must reach onRequestError with a fixed message plus a toast. With the loading
 * flag true, a ProgressDialog must be shown while the request runs and closed once it answers,
 * even when two requests overlap. Each test starts its own server through serve, and stopServer
 * shuts it down afterwards.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.belvazo.afinal.http.AjaxParams;
import com.belvazo.msdk.api.MRequestCallBack;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YSDKRequestTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();
    /**
     * Raw body of the last request the server got; the handler writes it before replying, and the
     * test reads it after the answer.
     */
    private String received;
    private final MRequestCallBack callback = new MRequestCallBack() {
        @Override
        public void onRequestSuccess(String result) {
            answers.add("success " + result);
        }

        @Override
        public void onRequestError(String errorMsg) {
            answers.add("error " + errorMsg);
        }
    };
    /**
     * Set by serve; stopServer uses it without a null check, so every test has to call serve.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Starts a server on 127.0.0.1 that keeps the posted form and answers with the given status and body. */
    private String serve(int status, String body) throws Exception {
        // Port 0 asks for any free port; the URL built below reads back the actual one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay", exchange -> {
            // The whole body is read before the reply is sent, so received is filled by the time
            // the client sees an answer.
            received = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
    }

    /**
     * Posts a fixed two-field form with the loading flag on. It requires the dialog to be open
     * right after the call and closed after the answer, then returns the dialog for further
     * checks.
     */
    private ProgressDialog request(String url) throws Exception {
        AjaxParams params = new AjaxParams();
        params.put("order", "A1");
        // The non-ASCII value shows the encoding: each of its 6 UTF-8 bytes becomes a %XX escape,
        // giving the %E5%85%83%E5%AE%9D that the first test expects.
        params.put("name", "元宝");
        new YSDKRequest(activity).paySecondRequest(url, params, callback, true);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        awaitAnswers(1);
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /**
     * Polls for up to 200 rounds of 25 ms (about 5 seconds), idling the main looper each round so
     * that posted callbacks can run. On timeout it returns quietly and leaves the failure to the
     * caller's assertions.
     */
    private void awaitAnswers(int count) throws Exception {
        for (int i = 0; i < 200 && answers.size() < count; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void paramsArePostedAndBodyComesBack() throws Exception {
        String body = "{\"msg\":\"\\u652f\\u4ed8\\u6210\\u529f\"}";
        ProgressDialog dialog = request(serve(200, body));
        assertEquals("加载中...", shadowOf(dialog).getMessage().toString());
        // Form fields must arrive in the order they were put.
        assertEquals("order=A1&name=%E5%85%83%E5%AE%9D", received);
        assertEquals("[success " + body + "]", answers.toString());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BelvaZoCore");
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("{\"msg\":\"支付成功\"}"));
    }

    @Test
    public void failedAnswerReportsNetworkError() throws Exception {
        // A 500 status counts as a failure; the callback message and the toast text are fixed and
        // carry neither the status nor the body.
        request(serve(500, "oops"));
        assertEquals("[error 网络异常，请稍候再试]", answers.toString());
        assertEquals("网络请求失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlappingLoadingRequestsLeaveNoDialogOpen() throws Exception {
        String url = serve(200, "ok");
        YSDKRequest ysdkRequest = new YSDKRequest(activity);
        // Both calls share one YSDKRequest and start before either answers. However their dialogs
        // are tracked, no dialog that was shown may still be open once both answers arrive.
        ysdkRequest.paySecondRequest(url, new AjaxParams(), callback, true);
        ysdkRequest.paySecondRequest(url, new AjaxParams(), callback, true);
        awaitAnswers(2);
        assertEquals("[success ok, success ok]", answers.toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
