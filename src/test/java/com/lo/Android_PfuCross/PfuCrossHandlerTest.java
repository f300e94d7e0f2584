/*
 * Tests the handler registered as Android_PfuCross against a local CrossPromotionServer that
 * records reports and whose address the expected icon, shop and apk URLs use. A test marks chosen
 * demo packages installed, launches the game and waits until PfuGameSdk.curGameInfo names the game
 * picked. It then shows the icon at a position and clicks it or lets it change. Checked are the
 * icon's place and image, the shop page opened in a browser, the apk download through
 * DownloadManager and the install that follows, and the report query strings the server holds.
 */
package com.lo.Android_PfuCross;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanrodex.libpfugamesdk.PfuGameSdk;
import com.lanrodex.libpfugamesdk.PfuInstallApk;
import com.lo.sdk.AppTestBase;
import com.lo.sdk.Launcher;
import com.lo.sdk.LoMainActivity;
import com.lo.sdk.LoMainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Timer;

import pfucross.CrossPromotionServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PfuCrossHandlerTest extends AppTestBase {
    /**
     * The tests show the SDK offering TETRIS first and RACING next.
     */
    private static final String TETRIS = "com.lo.demo.tetris";
    private static final String RACING = "com.lo.demo.racing";
    private static final String PUZZLE = "com.lo.demo.puzzle";
    private CrossPromotionServer server;
    private ActivityController<LoMainActivity> game;
    private MainHandler cross;

    @Before
    public void startServer() throws Exception {
        server = new CrossPromotionServer(CrossPromotionServer.PORT).start();
        // curGameInfo is static, so Robolectric keeps it from the previous test; clearing it makes
        // the wait in startGame wait for this test's pick instead of passing at once.
        PfuGameSdk.curGameInfo = null;
    }

    /**
     * The icon's timer outlives the test: stopped, it can't change the next test's game.
     */
    @After
    public void stopServerAndTimer() throws Exception {
        server.stop();
        // timer is private, so it is read by reflection from PfuGameSdk.Instance.
        Field timer = PfuGameSdk.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(PfuGameSdk.Instance)).cancel();
    }

    /**
     * Packages are installed before the launch because the pick made at start is expected to skip
     * them; the assertion fails if waitFor returns false.
     */
    private void startGame(String... installed) throws Exception {
        for (String packageName : installed) {
            install(packageName);
        }
        game = Launcher.launchToGame();
        cross = (MainHandler) LoMainApplication.GetHandler("Android_PfuCross");
        assertTrue(Launcher.waitFor(() -> PfuGameSdk.curGameInfo != null));
    }

    private static void install(String packageName) {
        // Only a package name is registered, which the tests show is enough for the SDK to skip
        // that game.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private View showIcon(int x, int y) {
        cross.showGame(x, y);
        Launcher.idle();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // showGame is expected to add the icon as the last child of the content view.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private View imageView(View icon) {
        // The image view is looked up by its resource name, my_image_view, at run time.
        return icon.findViewById(game.get().getResources().getIdentifier("my_image_view", "id", game.get().getPackageName()));
    }

    private void click(View icon) {
        imageView(icon).performClick();
    }

    @Test
    public void showGamePlacesTheFirstGameNotInstalledAndHideGameRemovesIt() throws Exception {
        startGame();
        View icon = showIcon(30, 200);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) icon.getLayoutParams();
        // The first game not installed, TETRIS, shows with its red icon at the margins passed to
        // showGame; the image arrives later, hence the wait.
        assertEquals(30, place.leftMargin);
        assertEquals(200, place.topMargin);
        assertEquals(TETRIS, PfuGameSdk.curGameInfo.jumppkname);
        assertEquals("http://127.0.0.1:18080/icon/icon_red.png", PfuGameSdk.curGameInfo.iconurl);
        SimpleDraweeView image = (SimpleDraweeView) imageView(icon);
        assertTrue(Launcher.waitFor(() -> image.getHierarchy().hasImage()));
        cross.hideGame();
        Launcher.idle();
        assertNull(icon.getParent());
    }

    @Test
    public void installedGamesAreSkippedAndOnceAllAreInstalledTheIconHides() throws Exception {
        startGame(TETRIS);
        View icon = showIcon(0, 0);
        assertEquals(RACING, PfuGameSdk.curGameInfo.jumppkname);
        install(RACING);
        install(PUZZLE);
        // Pausing and resuming is expected to recheck the installs. With all three demo games
        // installed, the SDK clears curGameInfo and removes the icon.
        game.pause().resume();
        assertNull(PfuGameSdk.curGameInfo);
        assertNull(icon.getParent());
    }

    @Test
    public void theIconChangesToTheNextGameEvery15Seconds() throws Exception {
        startGame();
        View icon = showIcon(0, 0);
        // The change runs on PfuGameSdk's java.util.Timer in real time, not on the Robolectric
        // clock, so the test sleeps. At 14 s TETRIS still shows, then RACING follows within the
        // wait while the icon stays attached.
        Thread.sleep(14000);
        Launcher.idle();
        assertEquals(TETRIS, PfuGameSdk.curGameInfo.jumppkname);
        assertTrue(Launcher.waitFor(() -> PfuGameSdk.curGameInfo.jumppkname.equals(RACING)));
        assertNotNull(icon.getParent());
    }

    @Test
    public void aClickOnAGameWithAShopPageReportsAndOpensItInTheBrowserThereIs() throws Exception {
        startGame(TETRIS);
        // With checkActivities on, starting an activity that nothing resolves throws, so a browser
        // activity with a VIEW filter for http is registered first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install("com.lo.demo.browser");
        ComponentName browser = new ComponentName("com.lo.demo.browser", "com.lo.demo.browser.Browser");
        shadowOf(game.get().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(game.get().getPackageManager()).addIntentFilterForActivity(browser, web);
        // TETRIS is installed, so the icon shows RACING, whose shop page opens on the click. The
        // report is sent with type 1, this app's package as pkg and the configured channel.
        click(showIcon(0, 0));
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://127.0.0.1:18080/shop/" + RACING, shop.getDataString());
        assertTrue(Launcher.waitFor(() -> server.reports.contains("pkg=com.lo.sdk&jump=" + RACING + "&channel=xiaomi&type=1")));
    }

    /**
     * Clicks the icon of the first game, an apk, and ends its download with the status given, after
     * the icon has moved on to the next game.
     */
    private ShadowDownloadManager downloadEndingWith(int status) throws Exception {
        click(showIcon(0, 0));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) game.get().getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request must be enqueued before the file and status are set.
        assertTrue(Launcher.waitFor(() -> downloads.getRequestCount() == 1));
        File apk = new File(PfuInstallApk.downloadApkPath);
        apk.getParentFile().mkdirs();
        // A one-byte file is written where PfuInstallApk.downloadApkPath points, for the install
        // step to find.
        Files.write(apk.toPath(), new byte[]{1});
        shadowOf(downloads.getRequest(0)).setStatus(status);
        PfuGameSdk.Instance.ChangeGame();
        game.get().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Launcher.idle();
        return downloads;
    }

    @Test
    public void aClickOnAnApkGameDownloadsItAndTheFinishedDownloadInstallsAfterTheSetting() throws Exception {
        startGame();
        ShadowDownloadManager downloads = downloadEndingWith(DownloadManager.STATUS_SUCCESSFUL);
        // The click on TETRIS enqueued its apk URL and reported type 1.
        assertEquals("http://127.0.0.1:18080/apk/" + TETRIS + ".apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertTrue(server.reports.contains("pkg=com.lo.sdk&jump=" + TETRIS + "&channel=xiaomi&type=1"));
        Activity activity = game.get();
        Intent setting = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.getAction());
        // Without the install permission, the app first opens the unknown-sources setting for a
        // result, and the same Intent object appears among the application's started activities.
        assertSame(setting, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed, the RESULT_OK reply starts the installer on the downloaded
        // file, counts installGame in the SDK's shared data and reports type 2 for TETRIS, though
        // the icon has moved on.
        shadowOf(activity).receiveResult(setting, Activity.RESULT_OK, null);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getDataString().endsWith(new File(PfuInstallApk.downloadApkPath).getName()));
        assertEquals(1, PfuGameSdk.Instance.getSharedData().getInt("installGame", 0));
        assertTrue(Launcher.waitFor(() -> server.reports.contains("pkg=com.lo.sdk&jump=" + TETRIS + "&channel=xiaomi&type=2")));
    }

    @Test
    public void aFailedDownloadInstallsNothing() throws Exception {
        startGame();
        downloadEndingWith(DownloadManager.STATUS_FAILED);
        // A failed download starts neither the setting nor the installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aClickOnAnApkAlreadyDownloadedInstallsItAtOnce() throws Exception {
        startGame();
        // The file name joins this app's package and the target's with an underscore. With the
        // file present and installs allowed, the click starts the installer and enqueues no
        // download.
        File apk = new File(PfuInstallApk.getDownloadPath("com.lo.sdk_" + TETRIS + ".apk"));
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1});
        shadowOf(game.get().getPackageManager()).setCanRequestPackageInstalls(true);
        click(showIcon(0, 0));
        assertTrue(Launcher.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(0, shadowOf((DownloadManager) game.get().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
