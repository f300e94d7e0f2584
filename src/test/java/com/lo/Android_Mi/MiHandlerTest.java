/*
 * Tests the handler registered as Android_Mi: each test launches the game, drives login, pay or
 * doExit against the account and pay result set on MiCommplatform, and compares the
 * gameObject.method(data) messages the game would receive, in the order they were sent.
 */
package com.lo.Android_Mi;

import com.lo.sdk.AppTestBase;
import com.lo.sdk.Launcher;
import com.lo.sdk.LoMainApplication;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class MiHandlerTest extends AppTestBase {
    private MainHandler mi;

    @Before
    public void startGame() {
        Launcher.launchToGame();
        mi = (MainHandler) LoMainApplication.GetHandler("Android_Mi");
    }

    @After
    public void signOut() {
        // The account lives in static state that outlives the test, and clearing it makes the next
        // test's first login find none.
        MiCommplatform.setAccount(null);
    }

    @Test
    public void loginSendsTheUidOrFailsWithoutAnAccount() {
        mi.login();
        Launcher.idle();
        MiCommplatform.setAccount("20230001");
        mi.login();
        Launcher.idle();
        // The login without an account fails, and after setAccount the success message carries the
        // uid.
        assertEquals(Arrays.asList("LoSdkListener.An_LoginFailed()", "LoSdkListener.An_LoginSuccess(20230001)"),
                Launcher.unityMessages());
    }

    @Test
    public void payIsRefusedUnlessPaidOrCancelledAndBeforeLoginSignsInFirst() {
        MiCommplatform.setAccount("20230001");
        mi.pay(600, "gold_60", "order_1", "item_1");
        Launcher.idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        MiCommplatform.setNextPayResult(MiCommplatform.CODE_SUCCESS);
        mi.pay(600, "gold_60", "order_2", "item_1");
        Launcher.idle();
        MiCommplatform.setNextPayResult(MiCommplatform.CODE_PAY_CANCELED);
        mi.pay(600, "gold_60", "order_3", "item_1");
        Launcher.idle();
        // The first pay comes before any login, so it signs in, then fails because no pay result
        // is set. The next two pays follow CODE_SUCCESS and CODE_PAY_CANCELED. Each message names
        // the product gold_60, not the order or the amount, and the sign-in is sent once.
        assertEquals(Arrays.asList("LoSdkListener.An_LoginSuccess(20230001)", "LoSdkListener.An_PayFailed(gold_60)",
                "LoSdkListener.An_PaySuccess(gold_60)", "LoSdkListener.An_PayCanceled(gold_60)"), Launcher.unityMessages());
    }

    @Test
    public void doExitSendsExitGame() {
        mi.doExit();
        Launcher.idle();
        assertEquals(Collections.singletonList("LoSdkListener.An_ExitGame()"), Launcher.unityMessages());
    }
}
