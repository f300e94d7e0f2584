/*
 * Tests the handler registered as Android_MiAd with its banner, insert and reward video ads. Each
 * test launches the game, calls the handler and runs Launcher.idle. It then checks the views and
 * dialogs shown, the cached videoList and the messages sent to the game.
 */
package com.lo.Android_MiAd;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lo.sdk.AppTestBase;
import com.lo.sdk.Launcher;
import com.lo.sdk.LoMainActivity;
import com.lo.sdk.LoMainApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

public class MiAdHandlerTest extends AppTestBase {
    private ActivityController<LoMainActivity> game;
    private MainHandler ads;

    @Before
    public void startGame() {
        game = Launcher.launchToGame();
        ads = (MainHandler) LoMainApplication.GetHandler("Android_MiAd");
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() {
        ads.loadBannerAd();
        Launcher.idle();
        // The banner container is expected as the first child of the activity's content view,
        // pinned bottom center.
        FrameLayout container = (FrameLayout) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        // Hiding leaves the container attached, but invisible and empty.
        ads.hideBannerAd();
        Launcher.idle();
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void insertVideoAndInsertAdShow() {
        ads.showInsertVideo();
        Launcher.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ads.requestInsertAd();
        Launcher.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Both ads show as dialogs, and the first was dismissed before the second request, so two
        // dialogs were shown in all.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rewardVideosAreCachedUpToTheCountAndTheOldestPlaysFirst() {
        ads.playVideo();
        for (int i = 0; i < 3; i++) {
            ads.loadNewVideo();
            Launcher.idle();
        }
        // Three loads leave two videos, because the cache stops at the cacheVideoCount of 2 in the
        // app's config.
        assertEquals(2, ads.videoList.size());
        MiAd oldest = ads.videoList.get(0);
        MiAd second = ads.videoList.get(1);
        ads.playVideo();
        Launcher.idle();
        // The play before any load sends 3, the play from a full cache sends 5 then 1, and the
        // loads send nothing.
        assertEquals(Arrays.asList("LoSdkListener.An_AdsCallBack(3)", "LoSdkListener.An_AdsCallBack(5)",
                "LoSdkListener.An_AdsCallBack(1)"), Launcher.unityMessages());
        // The played oldest video leaves the list, the second moves to the front, and the list is
        // back at two.
        assertFalse(ads.videoList.contains(oldest));
        assertSame(second, ads.videoList.get(0));
        assertEquals(2, ads.videoList.size());
    }

    @Test
    public void aVideoThatFailsToLoadSendsTwo() {
        // With paramMark set to another mark the load fails: it sends 2 and caches nothing.
        ads.paramMark = "Android_NoAds";
        ads.loadNewVideo();
        Launcher.idle();
        assertEquals(Collections.singletonList("LoSdkListener.An_AdsCallBack(2)"), Launcher.unityMessages());
        assertTrue(ads.videoList.isEmpty());
    }

    @Test
    public void destroyWithOnlyTheInsertAdLoadedDoesNotCrash() {
        // There is no assertion: the test passes unless tearing down the game throws when no
        // banner or video was requested.
        game.pause().stop().destroy();
    }
}
