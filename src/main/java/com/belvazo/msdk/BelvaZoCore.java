package com.belvazo.msdk;

/**
 * SDK 核心
 */
public class BelvaZoCore extends BaseBelvaZoCore {
}
