package com.lo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * The game's screen. Every handler gets onCreate_activity here, and the lifecycle is forwarded to
 * the application, which passes it on to all handlers.
 */
public class LoMainActivity extends Activity {
    public static LoMainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoMainApplication.curActivity = this;
        instance = this;
        super.onCreate(savedInstanceState);
        LoMainApplication.instance.onCreate_activity(this);
    }

    /**
     * Needs READ_PHONE_STATE; without it, or where the system refuses it, this returns "".
     */
    public String GetIMEI() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (Exception ex) {
            LoMainApplication.DebugLogError("get imei failed: " + ex);
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoMainApplication.instance.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoMainApplication.instance.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LoMainApplication.instance.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoMainApplication.instance.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LoMainApplication.instance.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoMainApplication.instance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The game decides what Back does (doExit, for one), so the activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        LoMainApplication.instance.onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LoMainApplication.instance.onAttachedToWindow();
    }

    /**
     * The user leaves with Home: the next onRestart sends OnApplicationBack.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LoMainApplication.mIsClickHome = true;
    }
}
