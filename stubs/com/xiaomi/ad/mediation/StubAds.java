// Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here).
// What its pieces share: answers posted on the main thread, and a plain placeholder for an ad.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class StubAds {
    public static final int ERROR_NO_UNIT = -100;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * An ad unit id that the app's config leaves empty or absent loads nothing.
     */
    public static MMAdError checkUnit(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new MMAdError(ERROR_NO_UNIT, "no ad unit id");
        }
        return null;
    }

    public static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        return view;
    }

    /**
     * Shows the placeholder as a dialog over the activity; onClosed runs when it is dismissed.
     */
    public static Dialog showDialog(Activity activity, final Runnable onClosed) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(placeholder(activity));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onClosed.run();
            }
        });
        dialog.show();
        return dialog;
    }
}
