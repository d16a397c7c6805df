/*
 * Sends the params as a UTF-8 form POST on a new thread for each call, reads the whole body, and
 * delivers onSuccess or onFailure through a main-looper Handler.
 */
package com.belvazo.afinal;

import android.os.Handler;
import android.os.Looper;

import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for the afinal HTTP library: a form POST off the main thread, answered on the main thread.
 */
public class FinalHttp {

    public void post(final String url, final AjaxParams params, final AjaxCallBack<? super String> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.toString().getBytes("UTF-8"));
                }
                final int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    final String message = conn.getResponseMessage();
                    mainHandler.post(() -> callBack.onFailure(new IOException("HTTP " + code), code, message));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    for (int count; (count = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, count);
                    }
                }
                final String result = body.toString("UTF-8");
                mainHandler.post(() -> callBack.onSuccess(result));
            } catch (IOException e) {
                mainHandler.post(() -> callBack.onFailure(e, 0, e.getMessage()));
            }
        }).start();
    }
}
