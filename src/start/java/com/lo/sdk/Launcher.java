package com.lo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lo.Android_PFUPermission.PermissionUtilsActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part under Robolectric: the launcher's start, the permission dialog's answer,
 * the activities that the app starts, and the time that passes.
 */
public class Launcher {
    /**
     * Starts LoFirstActivity as the launcher does.
     */
    public static LoFirstActivity launch() {
        // On a device the public folders lie in the external storage; Robolectric keeps them apart.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoFirstActivity.class);
        return Robolectric.buildActivity(LoFirstActivity.class, intent).setup().get();
    }

    /**
     * Creates the activity that the app started next, when it is of that class; else null.
     */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next;
        while ((next = shadowOf(from).peekNextStartedActivity()) != null && next.getComponent() == null) {
            shadowOf(from).getNextStartedActivity(); // a screen of the system's, the permission dialog
        }
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            return null;
        }
        return Robolectric.buildActivity(expected, shadowOf(from).getNextStartedActivity()).setup();
    }

    /**
     * Clicks a view of the tips by its id name.
     */
    public static void click(Activity activity, String idName) {
        View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        view.performClick();
        idle();
    }

    /**
     * Answers the tips' permission request as the system would when the user grants it all.
     */
    public static void grantRequested(PermissionUtilsActivity tips) {
        String[] asked = shadowOf(tips).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        tips.onRequestPermissionsResult(shadowOf(tips).getLastRequestedPermission().requestCode, asked, results);
        idle();
    }

    /**
     * From the launcher to the game's screen: agrees to the tips and grants what they ask.
     */
    public static ActivityController<LoMainActivity> launchToGame() {
        LoFirstActivity first = launch();
        ActivityController<PermissionUtilsActivity> tips = follow(first, PermissionUtilsActivity.class);
        if (tips != null) {
            click(tips.get(), "agreeBtn");
            grantRequested(tips.get());
        }
        ActivityController<LoSplashActivity> splash = follow(first, LoSplashActivity.class);
        if (splash != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoSplashActivity.SPLASH_TIME));
        }
        ActivityController<LoMainActivity> game = follow(splash != null ? splash.get() : first, LoMainActivity.class);
        // What the app started on its way is handled: what it starts next is the game's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds, for at most ten seconds; answers whether it did.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * What the game has received through UnitySendMessage, as "Object.Method(data)".
     */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
