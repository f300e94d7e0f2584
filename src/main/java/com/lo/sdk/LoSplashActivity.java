package com.lo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Shows the app's splash image (the drawable "lo_splash") for a moment, then the game.
 */
public class LoSplashActivity extends Activity {
    private static final String SPLASH_IMAGE = "lo_splash";
    public static final long SPLASH_TIME = 2000L;

    /**
     * Whether the app has a splash image. Without one LoFirstActivity goes straight to the game.
     */
    public static boolean getImageResouce() {
        return getSplashId() != 0;
    }

    private static int getSplashId() {
        Context context = LoMainApplication.instance;
        return context.getResources().getIdentifier(SPLASH_IMAGE, "drawable", context.getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoMainApplication.curActivity = this;
        super.onCreate(savedInstanceState);
        ImageView splashView = new ImageView(this);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashView.setImageResource(getSplashId());
        setContentView(splashView);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LoSplashActivity.this, LoMainActivity.class));
                finish();
            }
        }, SPLASH_TIME);
    }
}
