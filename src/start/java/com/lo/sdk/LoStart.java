/*
 * Runs the app's whole start as one Robolectric test and prints each step with a "[start]" prefix.
 * It starts a local CrossPromotionServer, launches LoFirstActivity, agrees to the tips, grants the
 * permissions, lets the splash time pass and reaches LoMainActivity. It then calls the Mi, Mi ad
 * and cross-promotion handlers as the game would, and reads views, dialogs, toasts, downloads and
 * started intents through Robolectric's shadows. It prints what it sees rather than asserting it.
 * hear prints the engine messages logged since its last call.
 */
package com.lo.sdk;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanrodex.libpfugamesdk.PfuGameSdk;
import com.lanrodex.libpfugamesdk.PfuInstallApk;
import com.lo.Android_PFUPermission.PermissionUtilsActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import pfucross.CrossPromotionServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README): from the launcher through the tips and the splash to
 * the game's screen, then the game's calls, printing what happens and what the game hears back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoStart {
    /**
     * Counts the engine messages already printed; hear moves it forward so each message prints
     * once.
     */
    private int heard = 0;

    @Test
    public void start() throws Exception {
        CrossPromotionServer server = new CrossPromotionServer(CrossPromotionServer.PORT).start();
        // The server is stopped in finally, so a step that throws does not leave its port in use.
        try {
            run(server);
        } finally {
            server.stop();
        }
    }

    private void run(CrossPromotionServer server) throws Exception {
        say("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        for (LoSdkHandler handler : LoMainApplication.savedHandlersList) {
            say("  handler " + handler.paramMark + ": " + handler.getClass().getName());
        }
        LoFirstActivity first = Launcher.launch();
        say("launcher started " + first.getClass().getSimpleName());
        // This run expects the tips to be the next activity started. Otherwise follow gives null
        // and the run stops here with an exception.
        PermissionUtilsActivity tips = Launcher.follow(first, PermissionUtilsActivity.class).get();
        say("tips shown: " + ((TextView) tips.findViewById(
                tips.getResources().getIdentifier("contentTextView", "id", tips.getPackageName()))).getText().toString().replace("\n", " "));
        Launcher.click(tips, "agreeBtn");
        // The requested permissions are read before grantRequested answers them.
        say("agreed; the app asks for " + String.join(", ", shadowOf(tips).getLastRequestedPermission().requestedPermissions));
        Launcher.grantRequested(tips);
        say("granted; tips finished: " + tips.isFinishing());
        LoSplashActivity splash = Launcher.follow(first, LoSplashActivity.class).get();
        say("splash shown: " + splash.getClass().getSimpleName());
        // Moving the main looper forward by SPLASH_TIME runs the splash's delayed post, which
        // starts LoMainActivity and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoSplashActivity.SPLASH_TIME));
        LoMainActivity main = Launcher.follow(splash, LoMainActivity.class).get();
        say("game's screen: " + main.getClass().getSimpleName() + " (splash finished: " + splash.isFinishing() + ")");
        hear();

        say("app facts: version " + LoMainApplication.getVersionName() + " (" + LoMainApplication.getVersionCode()
                + "), package " + LoMainApplication.getSelfPackageName() + ", process " + LoMainApplication.getAppProcessName()
                + ", model " + LoMainApplication.GetBuildModel() + ", IMEI '" + LoMainApplication.GetIMEI() + "'");
        LoMainApplication.ShowMsg("hello from the game", Toast.LENGTH_SHORT);
        say("toast: " + ShadowToast.getTextOfLatestToast());

        // The cast expects the handler registered as Android_Mi to be this class; any other type
        // throws ClassCastException.
        com.lo.Android_Mi.MainHandler mi = (com.lo.Android_Mi.MainHandler) LoMainApplication.GetHandler("Android_Mi");
        MiCommplatform.setAccount("20230001");
        say("game: login");
        mi.login();
        hear();
        say("game: pay(600, \"gold_60\", ...)");
        mi.pay(600, "gold_60", "order_1", "item_1");
        hear();
        say("toast: " + ShadowToast.getTextOfLatestToast());
        say("game: doExit");
        mi.doExit();
        hear();

        ViewGroup content = main.findViewById(android.R.id.content);
        com.lo.Android_MiAd.MainHandler ad = (com.lo.Android_MiAd.MainHandler) LoMainApplication.GetHandler("Android_MiAd");
        say("game: loadBannerAd");
        ad.loadBannerAd();
        // idle runs whatever the ad call posted to the main thread before the container is read.
        Launcher.idle();
        say("  banner container: " + banner(content));
        say("game: hideBannerAd");
        ad.hideBannerAd();
        Launcher.idle();
        say("  banner container: " + banner(content));
        say("game: showInsertVideo");
        ad.showInsertVideo();
        Launcher.idle();
        say("  dialog shown: " + ShadowDialog.getLatestDialog().isShowing());
        // Each dialog is dismissed before the next ad call, so it is not left showing.
        ShadowDialog.getLatestDialog().dismiss();
        say("game: requestInsertAd");
        ad.requestInsertAd();
        Launcher.idle();
        say("  dialog shown: " + ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        say("game: loadNewVideo, loadNewVideo");
        ad.loadNewVideo();
        ad.loadNewVideo();
        Launcher.idle();
        // Two loads come before one play; the list's size shows how many videos were kept.
        say("  cached videos: " + ad.videoList.size());
        say("game: playVideo");
        ad.playVideo();
        hear();

        com.lo.Android_PfuCross.MainHandler cross = (com.lo.Android_PfuCross.MainHandler) LoMainApplication.GetHandler("Android_PfuCross");
        // The game info comes from the local server on a worker thread, so the main looper runs
        // until curGameInfo is set, for up to ten seconds.
        Launcher.waitFor(() -> PfuGameSdk.curGameInfo != null);
        say("game: showGame(40, 300)");
        cross.showGame(40, 300);
        Launcher.idle();
        // The icon is taken to be the last child added to the content view.
        View icon = content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) icon.getLayoutParams();
        say("  icon of " + PfuGameSdk.curGameInfo.jumppkname + " at (" + place.leftMargin + ", " + place.topMargin
                + "), from " + PfuGameSdk.curGameInfo.iconurl);
        SimpleDraweeView image = icon.findViewById(main.getResources().getIdentifier("my_image_view", "id", main.getPackageName()));
        // The image loads from the served icon URL off the main thread, so the check waits up to
        // ten seconds and prints whether it arrived.
        say("  icon image shown: " + Launcher.waitFor(() -> image.getHierarchy().hasImage()));
        say("the player clicks the icon");
        image.performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // The click leads to both a download request and a report to the server, so the wait
        // covers both.
        Launcher.waitFor(() -> downloads.getRequestCount() > 0 && server.reports.size() > 0);
        say("  the server got the report " + server.reports.get(0));
        say("  download enqueued: " + shadowOf(downloads.getRequest(0)).getUri());
        say("the download completes");
        // The shadowed download manager writes no file, so the test writes a small one at
        // downloadApkPath and marks the request successful itself.
        new File(PfuInstallApk.downloadApkPath).getParentFile().mkdirs();
        Files.write(new File(PfuInstallApk.downloadApkPath).toPath(), "apk".getBytes());
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Launcher.idle();
        // The app reacted to the finished download by starting an activity for a result. That
        // intent is printed and answered below.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        say("  the app asks for " + asked.getAction() + " " + asked.getData());
        say("the player allows unknown sources");
        // Install permission is turned on before RESULT_OK is delivered, so the result handling
        // already sees it allowed.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        // The installer's intent is read from the application shadow, which records the activities
        // started.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        say("  installer started: " + install.getAction() + " " + install.getData() + " (" + install.getType() + ")");
        say("game: hideGame");
        cross.hideGame();
        Launcher.idle();
        // A view with no parent has been removed from the screen.
        say("  icon on screen: " + (icon.getParent() != null));
    }

    /**
     * Treats the first child of the content view as the banner container and reports its
     * visibility and how many views it holds.
     */
    private static String banner(ViewGroup content) {
        ViewGroup container = (ViewGroup) content.getChildAt(0);
        return (container.getVisibility() == View.VISIBLE ? "visible" : "hidden") + ", " + container.getChildCount() + " ad view(s)";
    }

    private void hear() {
        Launcher.idle();
        List<String> messages = Launcher.unityMessages();
        // Messages from index heard onward are the new ones, and the loop leaves heard at the
        // log's size.
        for (; heard < messages.size(); heard++) {
            say("  the game hears " + messages.get(heard));
        }
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
