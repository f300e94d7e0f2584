/*
 * Launch activity that lets the registered handlers show a splash in its container. Afterwards it
 * moves on to the splash image activity or the main activity and finishes itself.
 */
package com.lo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

/*
 * 入口 Activity 求开屏用的 Button 和 FrameLayout，若是正常则向下处理
 * 最终跳转到 LoMainActivity
 * */
public class LoFirstActivity extends Activity {
    private FrameLayout mSplashContainer;
    public static LoFirstActivity instance;

    protected void onCreate(Bundle savedInstanceState) {
        LoMainApplication.curActivity = this;
        super.onCreate(savedInstanceState);
        // When the app already has a task and this copy was started from the launcher, it closes
        // at once instead of running the startup flow a second time.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.first_activity);
        instance = this;

        mSplashContainer = getWindow().getDecorView().findViewById(R.id.splash_container);
        Button btnCloseView = getWindow().getDecorView().findViewById(R.id.btn_close);
        btnCloseView.setActivated(false);

        // Only the first handler returning true takes over, and it must call Next when its splash
        // ends; false from every handler means no splash, so the flow continues immediately.
        boolean initFirstActivity = LoMainApplication.instance.onCreate_firstActivity(this, mSplashContainer, btnCloseView, new LoMainApplication.INextActivity() {
            @Override
            public void Next() {
                goToMainActivity();
            }
        });

        if (!initFirstActivity) {
            goToMainActivity();
        }
    }

    public void goToMainActivity() {
        if (LoSplashActivity.getImageResouce()) {
            startActivity(new Intent(this, LoSplashActivity.class));
        } else {
            startActivity(new Intent(this, LoMainActivity.class));
        }
        this.finish();
    }
}
