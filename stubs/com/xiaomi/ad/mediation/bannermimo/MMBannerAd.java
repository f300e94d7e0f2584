// Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here).
// show puts one placeholder view into the config's banner container; destroy takes it out.
package com.xiaomi.ad.mediation.bannermimo;

import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.StubAds;

public class MMBannerAd {
    private final MMAdConfig config;
    private View bannerView;

    MMBannerAd(MMAdConfig config) {
        this.config = config;
    }

    public void show(final AdBannerActionListener listener) {
        ViewGroup container = config.getBannerContainer();
        bannerView = StubAds.placeholder(container.getContext());
        container.addView(bannerView, new ViewGroup.LayoutParams(config.viewWidth, config.viewHeight));
        StubAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
    }

    public void destroy() {
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdDismissed();

        void onAdRenderFail(int code, String message);

        void onAdClicked();
    }
}
