// Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here).
// show shows the placeholder in a dialog over the config's activity and reports shown; closing the
// dialog reports dismissed.
package com.xiaomi.ad.mediation.interstitialad;

import android.app.Activity;
import android.app.Dialog;

import com.xiaomi.ad.mediation.StubAds;

public class MMInterstitialAd {
    private final Activity activity;
    private Dialog dialog;

    MMInterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void show(final AdInsertActionListener listener) {
        dialog = StubAds.showDialog(activity, new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        });
        StubAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
    }

    void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface AdInsertActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String info);
    }
}
