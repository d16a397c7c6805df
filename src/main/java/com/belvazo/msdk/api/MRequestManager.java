/*
 * Single hook that receives a tracked action with its isSuccess and isyuanbao flags.
 */
package com.belvazo.msdk.api;

/**
 * 请求管理，由游戏的 SDK 核心传入
 */
public interface MRequestManager {

    void sdkTrackAction(String action, boolean isSuccess, boolean isyuanbao);
}
