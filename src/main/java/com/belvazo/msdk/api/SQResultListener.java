/*
 * Callback through which a failure is reported as a numeric code plus a message.
 */
package com.belvazo.msdk.api;

/**
 * 结果回调，由游戏的 SDK 核心传入
 */
public interface SQResultListener {

    void onFailture(int code, String msg);
}
