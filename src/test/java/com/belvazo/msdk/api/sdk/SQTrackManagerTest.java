/*
 * Checks that SQTrackManager.trackAction forwards to the MRequestManager only when the manifest
 * meta-data YSDK_TRACK is true and a manager was given. The test manifest is expected to switch
 * tracking on. The second test edits the installed package's meta-data in place to try each of the
 * other cases.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.belvazo.msdk.api.MRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQTrackManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Records each forwarded call as one string, so a whole run can be compared with a single
     * list.
     */
    private final MRequestManager manager = (action, isSuccess, isyuanbao) ->
            calls.add(action + " " + isSuccess + " " + isyuanbao);

    @Test
    public void trackActionReachesManagerWhenManifestSwitchIsOn() {
        new SQTrackManager(app, manager).trackAction("pay", true, false);
        assertEquals(Collections.singletonList("pay true false"), calls);
    }

    @Test
    public void switchOffOrMissingOrNoManagerDropsAction() {
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putBoolean("YSDK_TRACK", false);
        new SQTrackManager(app, manager).trackAction("login", true, true);
        metaData.remove("YSDK_TRACK");
        new SQTrackManager(app, manager).trackAction("login", true, true);
        metaData.putBoolean("YSDK_TRACK", true);
        new SQTrackManager(app, null).trackAction("login", true, true);
        // One empty list covers all three calls: switch false, key missing, and a null manager.
        assertTrue(calls.isEmpty());
    }
}
