/*
 * Base class for one SDK integration. LoMainApplication creates each subclass by reflection, fills
 * in the public fields and forwards lifecycle events to it. Every lifecycle method here does
 * nothing unless overridden. The helpers delegate to DataHelper or LoMainApplication statics, so
 * subclasses can read their parameters, log, message Unity and run code on the UI thread.
 */
package com.lo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;

public abstract class LoSdkHandler {
    public final static String UNITYMSG_LOGINSUCCESS = "An_LoginSuccess";
    public final static String UNITYMSG_LOGINFAILED = "An_LoginFailed";
    public final static String UNITYMSG_EXITGAME = "An_ExitGame";
    public final static String UNITYMSG_PAYSUCCESS = "An_PaySuccess";
    public final static String UNITYMSG_PAYFAILED = "An_PayFailed";
    public final static String UNITYMSG_PAYCANCEL = "An_PayCanceled";
    public final static String UNITYMSG_CANPAY = "An_GetCanPay";
    public final static String UNITYMSG_AGE = "An_GetPlayerAge";
    public final static String UNITYMSG_PAYADDITIONAL = "An_PayAdditinal";
    public final static String UNITYMSG_ADSCALLBACK = "An_AdsCallBack";
    public final static String UNITYMSG_LIUHAI = "An_GetIsLiuhai";
    public final static String VIDEO_STATE_CODE_SUCCESS = "1";//视频播放完成调用callback并返回成功
    public final static String VIDEO_STATE_CODE_NETERROR = "2";//视频播放失败调用callback并返回失败
    public final static String VIDEO_STATE_CODE_FREQUENCY = "3";//视频播放失败调用callback并返回失败
    public final static String VIDEO_STATE_CODE_CLOSE = "4";//视频播放失败调用callback并返回失败

    public final static String VIDEO_STATE_CODE_PLAY = "5";//视频播放

    public final static String VIDEO_STATE_CODE_READY = "6";//视频播放
    public final static String UNITYMSG_DoGetVerifiedInfo="An_DoGetVerifiedInfo";//获取实人认证结果

    /**
     * Set to the handler's configured name when it is created; with the empty default,
     * getParame("x") would read the key "_x".
     */
    public String paramMark = "";
    public boolean isDebug;
    /**
     * activity stays null until LoMainApplication.onCreate_activity runs.
     */
    public Activity activity;
    public Application application;

    public abstract void onCreate_activity();

    public abstract void onCreate_application();

    protected String getAppName() {
        return DataHelper.getAppName();
    }

    public String getAppProcessName() {
        return LoMainApplication.getAppProcessName();
    }

    public int getVersionCode() {
        return LoMainApplication.getVersionCode();
    }

    public String getVersionName() {
        return LoMainApplication.getVersionName();
    }

    public String getPackageName() {
        return LoMainApplication.getSelfPackageName();
    }

    public String getBuildModel() {
        return LoMainApplication.GetBuildModel();
    }

    /**
     * Joins paramMark, an underscore and the key; final, so subclasses cannot change how
     * parameters are looked up.
     */
    public final String getParame(String key) {
        return DataHelper.GetParam(paramMark + "_" + key);
    }

    public static final int DebugLog(String data) {
        return DataHelper.DebugLog(data);
    }

    public static final int DebugLogWarnning(String data) {
        return DataHelper.DebugLogWarnning(data);
    }

    public static final int DebugLogError(String data) {
        return DataHelper.DebugLogError(data);
    }

    /**
     * Return true only when this handler takes over the first activity, for example to show a
     * splash in splashContainer. It then owns calling nextActivity.Next(), and handlers after it
     * in the list are not asked.
     */
    public boolean onCreate_firstActivity(Activity curActivity, FrameLayout splashContainer, Button btnclose, LoMainApplication.INextActivity nextActivity) {
        return false;
    }

    public static void UnitySendMessage(String method, String data) {
        DataHelper.UnitySendMessage(method, data);
    }

    public final void gotoMainActivity(){
        DataHelper.gotoMainActivity();
    }

    public void finish() {
        DataHelper.finish();
    }

    /**
     * 在ui线程运行代码
     */
    protected void runOnUIThread(Runnable runnable) {
        // Needs LoMainApplication.curActivity to be set, and lets work started on any thread run
        // on the main thread.
        LoMainApplication.curActivity.runOnUiThread(runnable);
    }

    /**
     * LoMainApplication forwards neither onStart nor onStop, so overriding these alone has no
     * effect through it.
     */
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent paramIntent) {
    }

    public void onBackPressed() {
    }

    public void ShowToast(String msg, int time) {
        LoMainApplication.instance.ShowToast(msg, time);
    }

    /**
     * Forwarded from the application's attachBaseContext before its onCreate assigns application,
     * so that field is still null here.
     */
    public void attachBaseContext(Context paramContext) {
    }

    public void onAttachedToWindow() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    /**
     * Receives every activity result LoMainApplication forwards, whatever its request code, so
     * subclasses must filter by requst themselves.
     */
    public void onActivityResult(int requst, int result, Intent intent) {

    }
}
