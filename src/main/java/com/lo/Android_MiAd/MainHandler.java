/*
 * Drives several ad formats of the MiMoNewSdk mediation SDK for the Unity side. The application
 * hook initializes the SDK, and the activity hook prepares a banner loader, a full-screen
 * interstitial loader, a reward-video pool and a plain interstitial loader. Banners and both
 * interstitial kinds are shown as soon as a load succeeds. Reward videos are preloaded by MiAd
 * objects, which add themselves to videoList once loaded. playVideo then takes one from the list
 * and starts a replacement load, so the pool stays up to cacheVideoCount. Results reach Unity
 * through UnitySendMessage.
 */
package com.lo.Android_MiAd;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lo.sdk.LoMainApplication;
import com.lo.sdk.LoSdkHandler;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.interstitialad.MMAdInterstitial;
import com.xiaomi.ad.mediation.interstitialad.MMInterstitialAd;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.List;
import java.util.Vector;

public class MainHandler extends LoSdkHandler {

    /**
     * Set true when a banner load is requested and false on hide. Because it is static, every
     * instance shares it.
     */
    static boolean isShowBanner;
    /**
     * This is the upper bound on videoList's size that loadNewVideo checks. It is parsed from the
     * "cacheVideoCount" parameter.
     */
    int cacheVideoCount;

    private static MMAdRewardVideo mAdRewardVideo;
    private static MMRewardVideoAd mVideoAd;

    /**
     * mAdBanner is the loader. mBannerAd is the banner currently shown; it is destroyed before a
     * newly loaded one replaces it, and again on hide and onDestroy.
     */
    private MMAdBanner mAdBanner;
    private MMBannerAd mBannerAd;
    private FrameLayout mExpressContainer;

    private MMAdFullScreenInterstitial mFullScreenInterstitialAd;
    /**
     * Holds the last loaded full-screen interstitial so that onDestroy can release it.
     */
    private MMFullScreenInterstitialAd mInterstitialVideoAd;

    private MMAdInterstitial mInterstitialAd;

    static LoMainApplication.INextActivity gotoMain;


    /**
     * Holds MiAd objects whose reward video has finished loading and is ready to play. It is
     * filled by AddVideo from MiAd's load callback and drained by playVideo. It stays null until
     * InitVideoAd runs, which is why loadNewVideo and playVideo check for null.
     */
    public Vector<MiAd> videoList;
    @Override
    public void onCreate_application() {

        // The SDK gets the "id" parameter as app id and getAppName() as the token.
        String appId = getParame("id");
        String appToken = getAppName();

        // The init listener only logs success or failure, and nothing here waits for it before the
        // activity hook creates loaders.
        MiMoNewSdk.init(application, appId, appToken,
                new MIMOAdSdkConfig.Builder()
                        .setDebug(isDebug)
                        .setStaging(false)//沙盒
                        .build(),
                new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        DebugLog("mediation config init success");
                    }
                    @Override
                    public void onFailed(int code) {
                        DebugLog("mediation config init failed");
                    }

        });
    }

    @Override
    public void onCreate_activity() {
        // InitVideoAd only reads the pool size and creates the list; no video is loaded until
        // loadNewVideo is called. If "cacheVideoCount" is not an integer, parseInt throws there,
        // and InitInsertAd is never reached.
        InitBanner();
        InitInsertVideo();
        InitVideoAd();
        InitInsertAd();
    }

    void InitBanner() {
        // The container is created once and added to the activity's content. Later calls only
        // recreate the banner loader.
        if (mExpressContainer == null) {
            mExpressContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.addContentView(mExpressContainer, params);
            params.gravity = Gravity.BOTTOM|Gravity.CENTER;
        }

        mAdBanner = new MMAdBanner(application, getParame("banner"));
        mAdBanner.onCreate();
    }


    public void loadBannerAd() {
        DebugLog("ShowBanner");
        // Clearing the container before loading means an old banner view never stays next to the
        // new one.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                isShowBanner = true;
                mExpressContainer.removeAllViews();
                mExpressContainer.setVisibility(View.VISIBLE);

                MMAdConfig adConfig = new MMAdConfig();
                adConfig.supportDeeplink = true;
                adConfig.imageWidth = 640;
                adConfig.imageHeight = 320;
                adConfig.viewWidth = 600;
                adConfig.viewHeight = 90;
                adConfig.setBannerContainer(mExpressContainer);
                adConfig.setBannerActivity(activity);

                mAdBanner.load(adConfig, new MMAdBanner.BannerAdListener() {
                    @Override
                    public void onBannerAdLoaded(List<MMBannerAd> ads) {
                        // A null or empty result is silently ignored. Otherwise only the first ad
                        // is kept, and the previous banner is destroyed before it is overwritten.
                        if (ads != null && ads.size() > 0) {
                            if (mBannerAd != null)
                                mBannerAd.destroy();
                            mBannerAd = ads.get(0);
                            showBannerAd();
                            DebugLog("bannerloaded, begin show banner");
                        }
                    }

                    @Override
                    public void onBannerAdLoadError(MMAdError error) {
                        // Load errors are only logged; Unity is not told.
                        DebugLogError("banner加载失败：" + error.errorMessage);
                    }

                });
            }
        });
    }

    private void showBannerAd() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // mBannerAd is read when the runnable executes, so whichever banner is current at
                // that moment is shown. Of the callbacks, only dismissal reaches Unity, as
                // "An_BannerDismissed".
                mBannerAd.show(new MMBannerAd.AdBannerActionListener() {
                    @Override
                    public void onAdShow() {
                        DebugLog("On Banner Show");
                    }

                    @Override
                    public void onAdDismissed() {
                        DebugLogError("banner dismissed");
                        UnitySendMessage("An_BannerDismissed", "");
                    }

                    @Override
                    public void onAdRenderFail(int code, String e) {
                        DebugLogError("banner render fail: " + e);
                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
            }
        });
    }

    /**
     * The loader is kept, so loadBannerAd can be called again after hiding.
     */
    public void hideBannerAd() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                isShowBanner = false;
                DebugLog("HideBanner");
                mExpressContainer.setVisibility(View.INVISIBLE);
                mExpressContainer.removeAllViews();

                if (mBannerAd != null)
                    mBannerAd.destroy();

            }
        });
    }

    // 初始化插屏视频
    void InitInsertVideo()
    {
        // Unlike the banner loader, this one is created with the activity rather than the
        // application.
        mFullScreenInterstitialAd = new MMAdFullScreenInterstitial(activity, getParame("insertVideo"));
        mFullScreenInterstitialAd.onCreate();
    }

    public void showInsertVideo() {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                // Each call loads a fresh ad and shows it from the load callback. None of the
                // callbacks send anything to Unity. Exceptions thrown while starting the load are
                // swallowed without a log.
                try {
                    DebugLog("show insert video");
                    MMAdConfig adConfig = new MMAdConfig();
                    adConfig.supportDeeplink = true;
                    adConfig.imageHeight = 1920;
                    adConfig.imageWidth = 1080;
                    adConfig.setInsertActivity(activity);

                    mFullScreenInterstitialAd.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
                        @Override
                        public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                            // A null ad is logged and skipped, so nothing is shown.
                            if (mmFullScreenInterstitialAd == null) {
                                DebugLog("mmFullScreenInterstitialAd == null");
                                return;
                            }

                            mInterstitialVideoAd = mmFullScreenInterstitialAd;
                            // The interaction listener only logs, and it is attached before showAd
                            // so it is in place for the show callbacks.
                            mInterstitialVideoAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
                                @Override
                                public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                                    DebugLog("insert video===onAdShown");
                                }

                                @Override
                                public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                                    DebugLog("insert video===onAdClicked");
                                }

                                @Override
                                public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                                    DebugLog("insert video===onAdVideoComplete");
                                }

                                @Override
                                public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                                    DebugLog("insert video===onAdClosed");
                                }

                                @Override
                                public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                                    DebugLog("ShowChaPing_Mi===onAdVideoSkipped");
                                }

                                @Override
                                public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int i, String s) {
                                    DebugLogError("insert video render fail");
                                }
                            });

                            mInterstitialVideoAd.showAd(activity);
                        }

                        @Override
                        public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                            DebugLogError("show insertVideo error: " + mmAdError);
                        }
                    });
                } catch (Exception ex) {

                }
            }
        });
    }

    void InitInsertAd() {
        mInterstitialAd = new MMAdInterstitial(activity, getParame("insert"));
        mInterstitialAd.onCreate();
    }

    /**
     * Runs on the caller's thread, unlike the other loads. Only showing the ad is posted to the UI
     * thread, inside showInsertAd.
     */
    public void requestInsertAd() {


        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;

        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;

        adConfig.viewWidth = 450;
        adConfig.viewHeight = 300;

        adConfig.setInsertActivity(activity);
        mInterstitialAd.load(adConfig, mInsertAdListener);
    }

    /**
     * This single listener is shared by every requestInsertAd call. Only the first ad of a
     * non-empty list is shown.
     */
    private MMAdInterstitial.InsertAdListener mInsertAdListener = new MMAdInterstitial.InsertAdListener() {
        @Override
        public void onInsertAdLoaded(List<MMInterstitialAd> ads) {
            if (ads != null && ads.size() > 0) {
                showInsertAd(ads.get(0));
            } else {
                DebugLogError("insert no ad");
            }
        }

        @Override
        public void onInsertAdLoadError(MMAdError mmAdError) {
            DebugLogError("insert load error: " + mmAdError.errorMessage);
        }

    };

    private void showInsertAd(MMInterstitialAd ad) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Every action callback is empty except render failure, which is logged.
                ad.show(new MMInterstitialAd.AdInsertActionListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onAdRenderFail(int code, String info) {
                        DebugLogError("insert render fail: " + info);

                    }
                });
            }
        });
    }

    //视频广告加载
    void InitVideoAd() {
        // parseInt throws NumberFormatException when the parameter is missing or not a number,
        // leaving videoList null.
        cacheVideoCount = Integer.parseInt(getParame("cacheVideoCount"));
        videoList = new Vector<>();
    }

    public void loadNewVideo() {
        if(videoList == null)
            return;

        // The size counts only ads whose load has finished, because MiAd adds itself only from its
        // load callback. With cacheVideoCount 3 and two ads ready, one more load starts; with
        // three ready, the call returns.
        if(videoList.size() >= cacheVideoCount)
            return;
        // Each call starts at most one load.
        MiAd miAd = new MiAd(this);
        miAd.loadVideoAd();
    }

    public void playVideo() {
        if(videoList == null) {
            return;
        }
        // The first (oldest) element is played, removed from the pool, and replaced by a new load.
        // An empty pool sends VIDEO_STATE_CODE_FREQUENCY under UNITYMSG_ADSCALLBACK instead.
        if(videoList.elements().hasMoreElements()) {
            MiAd miAd = videoList.elements().nextElement();
            miAd.playVideoAd();
            videoList.remove(miAd);
            loadNewVideo();
        } else {
            DebugLogError("本地没有广告0");
            UnitySendMessage(UNITYMSG_ADSCALLBACK, VIDEO_STATE_CODE_FREQUENCY);
        }
    }

    public void AddVideo(MiAd ad) {
        // Called from MiAd's load callback. Vector's methods are synchronized.
        videoList.add(ad);
    }

    public void mRunOnUIThread(final Runnable runnable){
        // This public pass-through lets MiAd post work through runOnUIThread.
        runOnUIThread(runnable);
    }

    @Override
    public void onDestroy()
    {
        // The base handler's teardown runs first. Then each ad object that was created is
        // released, with a null check for each one.
        super.onDestroy();
        if(mBannerAd != null){
            mBannerAd.destroy();
        }

        if(mInterstitialVideoAd != null){
            mInterstitialVideoAd.onDestroy();
        }

        if(mInterstitialAd != null){
            mInterstitialAd.onDestroy();
        }
    }

}
