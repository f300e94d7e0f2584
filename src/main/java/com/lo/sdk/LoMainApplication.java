/*
 * Holds the set of SDK handlers and fans application and activity events out to them. The handlers
 * are named by DataHelper's configuration and created once by reflection. They are kept both in a
 * name-keyed map for lookups and broadcasts and in a list whose order decides which handler gets
 * the first-activity splash. Static fields expose the application and the current activity, so
 * handlers and static helpers can reach toasts, package info and the UI thread.
 */
package com.lo.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class LoMainApplication extends Application {
    /**
     * Both collections hold the same handlers; the HashMap iterates in no fixed order, so
     * broadcasts reach handlers unordered, while the Vector keeps configuration order.
     */
    static HashMap<String, LoSdkHandler> savedHandlers;
    static boolean isInitHandler = false;
    static Vector<LoSdkHandler> savedHandlersList;
    /**
     * Set by LoFirstActivity.onCreate; toasts and LoSdkHandler.runOnUIThread both need it to be
     * non-null.
     */
    public static Activity curActivity;

    public static LoMainApplication instance = null;
    public static boolean mIsClickHome = false;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        initHandler();
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).application = this;
            savedHandlers.get(key).onCreate_application();
        }
    }

    private void initHandler() {
        // The static flag limits creation to once per process. attachBaseContext, which Android
        // calls before onCreate, normally does the work, and the later call from onCreate returns
        // at once.
        if (!isInitHandler) {
            isInitHandler = true;
            DataHelper.CreateParams(LoMainApplication.this);
            savedHandlers = new HashMap<String, LoSdkHandler>();
            savedHandlersList = new Vector<LoSdkHandler>();
            ArrayList<String> handlers = DataHelper.GetAllHandlers();
            for (int i = 0; i < handlers.size(); i++) {
                LoSdkHandler curHandler = null;
                try {
                    // A configured name such as "Android_PfuCross" loads
                    // com.lo.Android_PfuCross.MainHandler. A missing class, or one that is not a
                    // LoSdkHandler, is logged and skipped, though the plain "add handler" line is
                    // still logged.
                    curHandler = (LoSdkHandler) Class.forName("com.lo." + handlers.get(i) + ".MainHandler").newInstance();
                } catch (Exception ex) {
                    DebugLog("add handler failed:" + handlers.get(i) + " message: " + ex.getMessage() + " error:" + ex.toString());
                }
                DebugLog("add handler: " + handlers.get(i));
                if (curHandler != null) {
                    // The name becomes the handler's paramMark, which prefixes every parameter key
                    // that handler reads.
                    curHandler.paramMark = handlers.get(i);
                    curHandler.isDebug = DataHelper.getIsDebug();
                    // A duplicate name replaces the earlier handler in the map, but both instances
                    // stay in the list.
                    savedHandlers.put(handlers.get(i), curHandler);
                    savedHandlersList.add(curHandler);
                    DebugLog("add handler: " + handlers.get(i) + " success.");
                }
            }
        }
    }

    public static void DebugLog(String logString) {
        DataHelper.DebugLog(logString);
    }

    public static void DebugLogWarnning(String logString) {
        DataHelper.DebugLogWarnning(logString);
    }

    public static void DebugLogError(String logString) {
        DataHelper.DebugLogError(logString);
    }

    protected String getParam(String key) {
        // Uses paramMark(), which is "Android_Default" unless a subclass overrides it, so
        // getParam("x") reads "Android_Default_x".
        return DataHelper.GetParam(paramMark() + "_" + key);
    }

    protected String getAppName() {
        return DataHelper.getAppName();
    }

    protected String getChannelName() {
        return DataHelper.getChannelName();
    }

    public static void UnitySendMessage(String method, String data) {
        DataHelper.UnitySendMessage(method, data);
    }

    //-------------以下是公有方法--------------------
    public static LoSdkHandler GetHandler(String name) {
        // An unknown name returns null without logging; the log line below is reached only if the
        // lookup throws, as when the map was never created.
        try {
            return savedHandlers.get(name);
        } catch (Exception ex) {

        }
        DebugLog("faile to get handler:" + name);
        return null;
    }

    /**
     * Each handler gets the activity before its onCreate_activity call, so handlers can use their
     * activity field from that call onward.
     */
    public final void onCreate_activity(Activity curActivity) {
        for (String key : savedHandlers.keySet()) {
            LoSdkHandler curHandler = savedHandlers.get(key);
            curHandler.activity = curActivity;
            curHandler.onCreate_activity();
        }
    }

    /**
     * Asks handlers in configuration order and stops at the first that accepts, so later handlers
     * are never asked; false means none will show a splash.
     */
    public final boolean onCreate_firstActivity(Activity curActivity, FrameLayout splashContainer, Button btnclose, INextActivity nextActivity) {
        LoSdkHandler curHandler = null;
        for (int i = 0; i < savedHandlersList.size(); i++) {
            curHandler = savedHandlersList.get(i);
            if (curHandler.onCreate_firstActivity(curActivity, splashContainer, btnclose, nextActivity)) {
                DebugLog("firstActivity start handler:" + curHandler.toString());
                return true;
            }
        }
        return false;
    }

    public void onDestroy() {
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).onDestroy();
        }
    }

    public void onPause() {
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).onPause();
        }

    }

    public void onNewIntent(Intent intent) {
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).onNewIntent(intent);
        }
    }

    public void onResume() {
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).onResume();
        }
    }

    public void onRestart() {
        // A pending home-press flag is cleared and reported to Unity as OnApplicationBack before
        // the handlers get onRestart.
        if (LoMainApplication.mIsClickHome) {
            LoMainApplication.mIsClickHome = false;
            LoMainApplication.UnitySendMessage("OnApplicationBack", "");
        }
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).onRestart();
        }
    }

    public void onActivityResult(int requst, int result, Intent intent) {
        for (String key : savedHandlers.keySet())
            savedHandlers.get(key).onActivityResult(requst, result, intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).onTrimMemory(level);
        }
    }

    @Override
    protected void attachBaseContext(Context paramContext) {
        super.attachBaseContext(paramContext);
        initHandler();
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).attachBaseContext(paramContext);
        }
    }

    public void onAttachedToWindow() {
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).onAttachedToWindow();
        }
    }

    public void onBackPressed() {
        for (String key : savedHandlers.keySet()) {
            savedHandlers.get(key).onBackPressed();
        }
    }

    public void ShowToast(String msg, int time) {
        // The time value goes straight to Toast.makeText, so it is expected to be
        // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(curActivity, msg, time).show();
    }

    public static void ShowMsg(String msg, int time) {
        instance.ShowToast(msg, time);
    }

    public static String GetIMEI() {
        // Delegates to the main activity's static instance, so it works only once that activity
        // exists.
        return LoMainActivity.instance.GetIMEI();
    }

    //------------静态方法---------------------------
    public static String GetBuildModel() {
        return Build.MODEL;
    }

    public static String getAppProcessName() {
        // Finds this process's name by matching its pid among the running processes, and returns
        // an empty string if none matches.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) instance.getSystemService(Application.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "";
    }

    /**
     * On failure, this getter and getSelfPackageName return null, and getVersionCode returns 0.
     */
    public static synchronized String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getVersionCode() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getSelfPackageName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ----------------------下面的是子类可以重写的方法，不要让用户在层次多于一级的类中重写-------------
    protected String paramMark() {
        return "Android_Default";
    }

    /**
     * Called by a handler to move on from the first activity once its splash is done.
     */
    public interface INextActivity {
        void Next();
    }
}
