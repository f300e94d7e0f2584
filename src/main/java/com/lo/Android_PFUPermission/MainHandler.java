package com.lo.Android_PFUPermission;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lo.sdk.LoMainApplication;
import com.lo.sdk.LoSdkHandler;

/**
 * Claims the start while permissions are missing and shows the privacy tips in
 * PermissionUtilsActivity, which goes on through gotoNext.
 */
public class MainHandler extends LoSdkHandler {
    public static LoMainApplication.INextActivity gotoNext;

    @Override
    public void onCreate_activity() {
    }

    @Override
    public void onCreate_application() {
    }

    @Override
    public boolean onCreate_firstActivity(Activity curActivity, FrameLayout splashContainer, Button btnclose, LoMainApplication.INextActivity nextActivity) {
        if (!PermissionUtilsActivity.needShow(curActivity)) {
            return false;
        }
        gotoNext = nextActivity;
        curActivity.startActivity(new Intent(curActivity, PermissionUtilsActivity.class));
        return true;
    }
}
