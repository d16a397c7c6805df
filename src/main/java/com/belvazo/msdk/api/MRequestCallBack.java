/*
 * Callback pair through which a server request reports its result or its error text.
 */
package com.belvazo.msdk.api;

/**
 * 服务器请求回调，由游戏的 SDK 核心传入
 */
public interface MRequestCallBack {

    void onRequestSuccess(String result);

    void onRequestError(String errorMsg);
}
