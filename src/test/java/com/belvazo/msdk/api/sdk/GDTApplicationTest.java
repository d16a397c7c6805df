/*
 * Checks that the application created from the manifest passes its base context to IdsHelper and
 * initialises GDTAction with the manifest ids. It then checks that a second onCreate skips GDT
 * initialisation when the current process is not the app's main process.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GDTApplicationTest {

    @Test
    public void startInMainProcessInitialisesGdtWithManifestIdsAndHandsContextToOaid() {
        GDTApplication app = (GDTApplication) RuntimeEnvironment.getApplication();
        assertEquals("attachBaseContext com.belvazo.msdk.ysdk", ShadowLog.getLogsForTag("IdsHelper").get(0).msg);
        assertEquals("init com.belvazo.msdk.ysdk userActionSetId=1110000001 appSecretKey=gdt-app-secret-key",
                ShadowLog.getLogsForTag("GDTAction").get(0).msg);

        // Only a process named after the package plus ":push" is reported under this pid, so the
        // app should see itself running outside its main process.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":push", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(other));
        // Clearing drops the start-up lines, so the empty check below sees only what the second
        // onCreate logged.
        ShadowLog.clear();
        app.onCreate();
        assertTrue(ShadowLog.getLogsForTag("GDTAction").isEmpty());
    }
}
