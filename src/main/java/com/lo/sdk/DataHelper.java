package com.lo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Reads the app's config, assets/lo_config.properties (one key=value a line), and carries what the
 * application, the activities and the handlers share: logs, messages to the game and moving on to
 * LoMainActivity.
 */
public class DataHelper {
    public static final String TAG = "LoSdk";
    private static final String CONFIG_FILE = "lo_config.properties";
    private static Properties params = new Properties();

    public static void CreateParams(Context context) {
        params = new Properties();
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8")) {
            params.load(reader);
        } catch (Exception ex) {
            DebugLogError("read config failed: " + ex);
        }
    }

    /**
     * The handler names in configured order, from "handlers" (comma separated).
     */
    public static ArrayList<String> GetAllHandlers() {
        ArrayList<String> handlers = new ArrayList<String>();
        for (String name : params.getProperty("handlers", "").split(",")) {
            if (!name.trim().isEmpty()) {
                handlers.add(name.trim());
            }
        }
        return handlers;
    }

    /**
     * The configured value, or null when the key is absent.
     */
    public static String GetParam(String key) {
        return params.getProperty(key);
    }

    public static String getAppName() {
        return GetParam("appName");
    }

    public static String getChannelName() {
        return GetParam("channel");
    }

    public static boolean getIsDebug() {
        return Boolean.parseBoolean(GetParam("debug"));
    }

    public static int DebugLog(String logString) {
        return Log.d(TAG, logString);
    }

    public static int DebugLogWarnning(String logString) {
        return Log.w(TAG, logString);
    }

    public static int DebugLogError(String logString) {
        return Log.e(TAG, logString);
    }

    /**
     * Hands the message to the engine's object named by "gameObject".
     */
    public static void UnitySendMessage(String method, String data) {
        DebugLog("UnitySendMessage " + method + ": " + data);
        UnityPlayer.UnitySendMessage(GetParam("gameObject"), method, data);
    }

    public static void gotoMainActivity() {
        Activity activity = LoMainApplication.curActivity;
        activity.startActivity(new Intent(activity, LoMainActivity.class));
    }

    public static void finish() {
        LoMainApplication.curActivity.finish();
    }
}
