/*
 * Checks how AntiAddictManager.executeInstruction turns an anti-addiction instruction into a
 * dialog on the given activity. Each of the three no-play rule families with ret 0 is expected to
 * show a non-cancelable alert carrying the instruction's title and content and a single positive
 * button. A repeat call should show nothing until the static mAntiAddictExecuteState flag is
 * cleared, and any other family or a non-zero ret should show no dialog at all.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void resetState() {
        // The flag is static, so it carries over between tests; clearing it keeps one test's
        // dialog from blocking the next.
        AntiAddictManager.mAntiAddictExecuteState = false;
    }

    private static AntiAddictRet ret(int code, String ruleFamily) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ret = code;
        ret.ruleFamily = ruleFamily;
        ret.title = "健康提示 " + ruleFamily;
        ret.content = "今日游戏时间已用完";
        return ret;
    }

    @Test
    public void noPlayRulesShowOneForcedExitDialog() {
        for (String family : new String[]{"xg_work_noplay", "xg_holiday_noplay", "xg_alltime_noplaytime"}) {
            AntiAddictManager.mAntiAddictExecuteState = false;
            AntiAddictManager.executeInstruction(ret(0, family), activity);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("健康提示 " + family, shadowOf(dialog).getTitle().toString());
            assertEquals("今日游戏时间已用完", shadowOf(dialog).getMessage().toString());
            assertEquals("知道了", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertFalse(shadowOf(dialog).isCancelable());
        }
        // The flag is deliberately not reset here: the state left by the last loop pass should
        // suppress a fourth dialog, so the shown count stays at three.
        AntiAddictManager.executeInstruction(ret(0, "xg_work_noplay"), activity);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void otherRuleOrFailedRetShowsNoDialog() {
        AntiAddictManager.executeInstruction(ret(0, "xg_tips"), activity);
        AntiAddictManager.executeInstruction(ret(1, "xg_work_noplay"), activity);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
