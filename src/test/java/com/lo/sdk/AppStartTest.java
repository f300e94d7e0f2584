/*
 * Runs the app from LoFirstActivity under Robolectric and follows each activity it starts with
 * Launcher.follow. This covers the permission tips with agree, disagree, denials and the web pages
 * behind its links, then the splash and its timing, then the game. Other tests check how handlers
 * load and read their settings, the OnApplicationBack message after a return from home, and facts
 * the handlers answer from the manifest and the device.
 */
package com.lo.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lo.Android_PFUPermission.PermissionUtilsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {
    /**
     * These are the two permissions the tips screen asks for; tests grant some of them to check
     * that only the missing ones are requested.
     */
    private static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void handlersLoadInConfiguredOrderAndReadTheirOwnSettings() {
        List<String> names = new ArrayList<String>();
        for (LoSdkHandler handler : LoMainApplication.savedHandlersList) {
            names.add(handler.paramMark);
            assertSame(app(), handler.application);
        }
        // paramMark values come out in the configured order, and each handler holds the running
        // application.
        assertEquals(Arrays.asList("Android_PFUPermission", "Android_Mi", "Android_MiAd", "Android_PfuCross"), names);
        assertEquals("2", LoMainApplication.GetHandler("Android_MiAd").getParame("cacheVideoCount"));
        assertEquals("xiaomi", LoMainApplication.GetHandler("Android_PfuCross").getParame("channel"));
        // getParame reads only the handler's own settings: cacheVideoCount is 2 for Android_MiAd
        // but null for Android_PfuCross, and an unknown mark gives no handler.
        assertNull(LoMainApplication.GetHandler("Android_PfuCross").getParame("cacheVideoCount"));
        assertNull(LoMainApplication.GetHandler("Android_Nothing"));
        assertEquals("LoGame", DataHelper.getAppName());
        assertEquals("xiaomi", DataHelper.getChannelName());
        assertTrue(DataHelper.getIsDebug());
    }

    @Test
    public void agreeAsksForTheMissingPermissionsAndTheGrantLeadsToTheGame() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoFirstActivity first = Launcher.launch();
        PermissionUtilsActivity tips = Launcher.follow(first, PermissionUtilsActivity.class).get();
        Launcher.click(tips, "agreeBtn");
        // READ_PHONE_STATE was granted before launch, so agree asks only for storage, and the
        // splash waits for the answer.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(tips).getLastRequestedPermission().requestedPermissions);
        assertNull(Launcher.follow(first, LoSplashActivity.class));

        Launcher.grantRequested(tips);
        // After the grant, the tips and the first activity both finish and the splash starts.
        assertTrue(tips.isFinishing());
        assertTrue(first.isFinishing());
        assertNotNull(Launcher.follow(first, LoSplashActivity.class));
    }

    @Test
    public void disagreeGoesStraightOnWithoutAsking() {
        LoFirstActivity first = Launcher.launch();
        PermissionUtilsActivity tips = Launcher.follow(first, PermissionUtilsActivity.class).get();
        Launcher.click(tips, "disagreeBtn");
        // Disagree asks for nothing and leads on to the splash.
        assertNull(shadowOf(tips).getLastRequestedPermission());
        assertTrue(tips.isFinishing());
        assertNotNull(Launcher.follow(first, LoSplashActivity.class));
    }

    @Test
    public void grantedPermissionsShowNoTips() {
        shadowOf(app()).grantPermissions(ALL);
        LoFirstActivity first = Launcher.launch();
        // With both permissions granted, the first activity goes straight to the splash.
        assertNotNull(Launcher.follow(first, LoSplashActivity.class));
    }

    @Test
    public void refusedStorageAsksAgainAfterTheReasonOrSaysWhyAndLeadsOn() {
        LoFirstActivity first = Launcher.launch();
        PermissionUtilsActivity tips = Launcher.follow(first, PermissionUtilsActivity.class).get();
        Launcher.click(tips, "agreeBtn");
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(ALL[0], true);
        // The denial is fed straight to onRequestPermissionsResult with request code 100. With the
        // rationale flag set for storage, it shows a dialog and holds back the splash.
        tips.onRequestPermissionsResult(100, ALL, denied);
        Launcher.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Launcher.follow(first, LoSplashActivity.class));
        shadowOf(tips).clearNextStartedActivities();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        // The dialog's positive button asks again with the same code, 100.
        assertEquals(100, shadowOf(tips).getLastRequestedPermission().requestCode);

        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(ALL[0], false);
        // With the rationale flag cleared, the same denial shows a second dialog, whose positive
        // button leads on to the splash without asking again.
        tips.onRequestPermissionsResult(100, ALL, denied);
        Launcher.idle();
        android.app.AlertDialog why = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(why.isShowing());
        assertNull(Launcher.follow(first, LoSplashActivity.class));
        why.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        assertNotNull(Launcher.follow(first, LoSplashActivity.class));
    }

    @Test
    public void aLinkOpensTheWebPageAndBackWalksBackThenClosesIt() {
        PermissionUtilsActivity tips = Launcher.follow(Launcher.launch(), PermissionUtilsActivity.class).get();
        TextView content = tips.findViewById(tips.getResources().getIdentifier("contentTextView", "id", tips.getPackageName()));
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The content text holds two links, and the second opens the privacy policy in a WebView
        // added as the decor view's last child.
        links[1].onClick(content);
        Launcher.idle();
        ViewGroup decor = (ViewGroup) tips.getWindow().getDecorView();
        WebView page = (WebView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(PermissionUtilsActivity.privacyPolicyUrl, shadowOf(page).getLastLoadedUrl());

        // Entries are pushed to the shadow's history by hand; a link clicked inside the page loads
        // the user agreement in the same view.
        shadowOf(page).pushEntryToHistory(PermissionUtilsActivity.privacyPolicyUrl);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PermissionUtilsActivity.userAgreementUrl);
        assertEquals(PermissionUtilsActivity.userAgreementUrl, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(PermissionUtilsActivity.userAgreementUrl);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back with history goes back once and keeps the page; the next back removes the page but
        // leaves the activity open.
        assertTrue(tips.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertSame(decor, page.getParent());
        tips.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(page.getParent());
        assertFalse(tips.isFinishing());
    }

    @Test
    public void splashShowsItsImageThenTheGame() {
        shadowOf(app()).grantPermissions(ALL);
        LoFirstActivity first = Launcher.launch();
        ActivityController<LoSplashActivity> splash = Launcher.follow(first, LoSplashActivity.class);
        assertNotNull(((ImageView) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
        // The clock is advanced by hand: nothing starts 100 ms before SPLASH_TIME, and at
        // SPLASH_TIME the game starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoSplashActivity.SPLASH_TIME - 100));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(Launcher.follow(splash.get(), LoMainActivity.class));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void homeThenRestartSendsApplicationBackOnce() {
        ActivityController<LoMainActivity> game = Launcher.launchToGame();
        // A return without userLeaving sends nothing. Only the cycle after userLeaving, as on the
        // home key, sends OnApplicationBack, and the next plain cycle adds no second one.
        game.pause().stop().restart().start().resume();
        assertFalse(Launcher.unityMessages().contains("LoSdkListener.OnApplicationBack()"));
        game.userLeaving().pause().stop().restart().start().resume();
        game.pause().stop().restart().start().resume();
        assertEquals(Collections.singletonList("LoSdkListener.OnApplicationBack()"), Launcher.unityMessages());
    }

    @Test
    public void appFactsAnswerFromTheManifestAndTheDevice() {
        shadowOf(app()).grantPermissions(ALL);
        LoMainActivity game = Launcher.launchToGame().get();
        // Permissions are granted first, and the device id set on the TelephonyManager shadow is
        // what GetIMEI is expected to return.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        LoSdkHandler handler = LoMainApplication.GetHandler("Android_Mi");
        // Version, package and process name come from the test app's manifest, and the process
        // name equals the package.
        assertEquals("1.0.0", handler.getVersionName());
        assertEquals(1, handler.getVersionCode());
        assertEquals("com.lo.sdk", handler.getPackageName());
        assertEquals("com.lo.sdk", handler.getAppProcessName());
        assertEquals("860000000000001", LoMainApplication.GetIMEI());
        LoMainApplication.ShowMsg("hi", Toast.LENGTH_SHORT);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }
}
