/*
 * Checks checkPayPlugin, which decides whether the com.tencent.unipay plugin is usable, and checks
 * md5. A missing plugin, or one with versionCode 1, gives false, a toast and one onFailture call
 * with code -1. When external storage is mounted, the same case also copies the bundled
 * TencentUnipay.apk asset to external storage and starts a VIEW intent that installs it. The
 * sqAppVersion preference is written (as 2) only on a check with storage mounted, and once it
 * holds that value the check neither copies nor fails again.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.belvazo.msdk.api.SQResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YSDKPlatformUtilTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> failures = new ArrayList<>();
    private final SQResultListener listener = (code, msg) -> failures.add(code + " " + msg);
    /**
     * This is where the tests expect the copied asset: the root of external storage, under the
     * asset's own name.
     */
    private final File copied = new File(Environment.getExternalStorageDirectory(), "TencentUnipay.apk");

    /**
     * Registers a package under the plugin's name that carries only a versionCode, which is the
     * value the check is expected to compare.
     */
    private void installPlugin(int versionCode) {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.tencent.unipay";
        plugin.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(plugin);
    }

    /**
     * Idles the main looper after the call, so toasts and activities started by the check are
     * visible to the assertions.
     */
    private boolean check() {
        boolean result = YSDKPlatformUtil.checkPayPlugin(activity, listener);
        ShadowLooper.idleMainLooper();
        return result;
    }

    /**
     * Consumes the next started activity, so a later call sees only newer intents. It also
     * compares the copied file byte for byte with the asset.
     */
    private void assertInstallIntentForCopiedAsset() throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(copied), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        try (InputStream asset = activity.getAssets().open("TencentUnipay.apk")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copied.toPath()));
        }
    }

    @Test
    public void missingPluginIsCopiedOutAndInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertFalse(check());
        assertEquals("您没有安装腾讯支付插件，需要先安装", ShadowToast.getTextOfLatestToast());
        assertEquals("[-1 没有安装支付插件]", failures.toString());
        assertInstallIntentForCopiedAsset();
    }

    @Test
    public void missingPluginWithoutStorageOnlyWarns() {
        // Storage is not set to mounted here, so the check is expected to warn about storage and
        // skip both the copy and the install.
        assertFalse(check());
        assertEquals("没有发现存储设备,或已经连接USB存储模式", ShadowToast.getTextOfLatestToast());
        assertEquals("[-1 没有安装支付插件]", failures.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void olderInstalledPluginIsUpdatedOnceForNewAppVersion() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Version 1 counts as too old: the check fails once with the update message, installs from
        // the copy, and stores 2 in sqAppVersion.
        installPlugin(1);
        assertFalse(check());
        assertEquals(2, YSDKPlatformUtil.getCommonPrefsInt(activity, "sqAppVersion", 0));
        assertEquals("您安装的插件版本较低，需要更新", ShadowToast.getTextOfLatestToast());
        assertEquals("[-1 更新支付插件]", failures.toString());
        assertInstallIntentForCopiedAsset();

        // With the copy deleted and sqAppVersion already 2, a second check should pass without
        // copying again and without another failure, so failures stays at one.
        copied.delete();
        assertTrue(check());
        assertFalse(copied.exists());
        assertEquals(1, failures.size());
    }

    @Test
    public void currentInstalledPluginPasses() {
        // Version 3 passes even without storage, and sqAppVersion stays 0 because nothing is
        // written while storage is not mounted.
        installPlugin(3);
        assertTrue(check());
        assertEquals(0, YSDKPlatformUtil.getCommonPrefsInt(activity, "sqAppVersion", 0));
        // Once storage is mounted, the check still passes but now copies the asset and stores 2,
        // without starting an install.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(check());
        assertEquals(2, YSDKPlatformUtil.getCommonPrefsInt(activity, "sqAppVersion", 0));
        assertTrue(copied.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void md5IsLowerCaseHexOfUtf8Bytes() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", YSDKPlatformUtil.md5(""));
        assertEquals("26b59f528b4b08dd102bf93025145179", YSDKPlatformUtil.md5("支付"));
    }
}
