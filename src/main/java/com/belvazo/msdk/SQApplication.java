package com.belvazo.msdk;

import android.app.Application;

/**
 * SDK 的基础 Application
 */
public class SQApplication extends Application {
}
