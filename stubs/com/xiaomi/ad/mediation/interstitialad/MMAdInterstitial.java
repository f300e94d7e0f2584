// Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here).
// A load answers one insert ad, or the load error for an empty ad unit id.
package com.xiaomi.ad.mediation.interstitialad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAds;

import java.util.Collections;
import java.util.List;

public class MMAdInterstitial {
    private final String adUnitId;
    private MMInterstitialAd lastAd;

    public MMAdInterstitial(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final InsertAdListener listener) {
        StubAds.post(new Runnable() {
            @Override
            public void run() {
                MMAdError error = StubAds.checkUnit(adUnitId);
                if (error != null) {
                    listener.onInsertAdLoadError(error);
                } else {
                    lastAd = new MMInterstitialAd(config.getActivity());
                    listener.onInsertAdLoaded(Collections.singletonList(lastAd));
                }
            }
        });
    }

    public void onDestroy() {
        if (lastAd != null) {
            lastAd.dismiss();
        }
    }

    public interface InsertAdListener {
        void onInsertAdLoaded(List<MMInterstitialAd> ads);

        void onInsertAdLoadError(MMAdError error);
    }
}
