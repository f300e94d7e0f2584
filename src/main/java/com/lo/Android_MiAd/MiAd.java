/*
 * Wraps one reward video for MainHandler's pool. loadVideoAd builds its own loader on the UI
 * thread, and once the ad loads it stores the ad and adds this instance to MainHandler's videoList
 * through AddVideo. playVideoAd later shows the stored ad and maps its playback callbacks to
 * UNITYMSG_ADSCALLBACK messages carrying a VIDEO_STATE_CODE value. MainHandler removes an instance
 * from the list when it plays it, so each listed instance is played once.
 */
package com.lo.Android_MiAd;

import com.lo.sdk.LoSdkHandler;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class MiAd {

    private MMAdRewardVideo mAdRewardVideo;
    /**
     * This stays null until the load callback sets it. playVideoAd relies on it being set.
     */
    private MMRewardVideoAd mVideoAd;

    private MainHandler mainHandler;

    public MiAd(MainHandler mhandler) {
        mainHandler = mhandler;
    }
    /**
     * Each call creates a new loader from the "videoAd" parameter. A load error and an exception
     * thrown while starting the load both send VIDEO_STATE_CODE_NETERROR. The instance is then
     * never added, so the pool stays short until loadNewVideo runs again.
     */
    public void loadVideoAd() {
        mainHandler.mRunOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainHandler.DebugLog("show video ad");
                    MMAdConfig adConfig = new MMAdConfig();
                    adConfig.supportDeeplink = true;
                    adConfig.imageHeight = 1920;
                    adConfig.imageWidth = 1080;
                    //用于声明您的激励视频广告所在的Activity
                    adConfig.setRewardVideoActivity(mainHandler.activity);

                    mAdRewardVideo = new MMAdRewardVideo(mainHandler.activity, mainHandler.getParame("videoAd"));
                    mAdRewardVideo.onCreate();

                    mAdRewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
                        @Override
                        public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                            mainHandler.DebugLog("video ad===onRewardVideoAdLoaded");
                            // The ad is stored before the instance is added, so any MiAd that
                            // playVideo takes from the list already has mVideoAd set.
                            mVideoAd = mmRewardVideoAd;
                            mainHandler.AddVideo(MiAd.this);
                        }

                        @Override
                        public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                            mainHandler.DebugLogError("video ad error: " + mmAdError);
                            mainHandler.UnitySendMessage(LoSdkHandler.UNITYMSG_ADSCALLBACK, LoSdkHandler.VIDEO_STATE_CODE_NETERROR);
                        }
                    });
                } catch (Exception ex) {
                    mainHandler.DebugLogError("video ad error: " + ex);
                    mainHandler.UnitySendMessage(LoSdkHandler.UNITYMSG_ADSCALLBACK, LoSdkHandler.VIDEO_STATE_CODE_NETERROR);
                }
            }
        });
    }

    public void playVideoAd() {
        mainHandler.mRunOnUIThread(new Runnable() {
            @Override
            public void run() {
                    // Of the playback callbacks, shown sends VIDEO_STATE_CODE_PLAY, error sends
                    // NETERROR, completion sends SUCCESS and skip sends CLOSE. Close and reward
                    // send nothing.
                    mVideoAd.showAd(mainHandler.activity);
                    mVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {

                        @Override
                        public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                            mainHandler.DebugLog("video ad===onAdShown");
                            mainHandler.UnitySendMessage(LoSdkHandler.UNITYMSG_ADSCALLBACK, LoSdkHandler.VIDEO_STATE_CODE_PLAY);
                        }

                        @Override
                        public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                            mainHandler.DebugLog("video ad===onAdClicked");
                        }

                        @Override
                        public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                            mainHandler.DebugLog("video ad error: " + mmAdError);
                            mainHandler.UnitySendMessage(LoSdkHandler.UNITYMSG_ADSCALLBACK, LoSdkHandler.VIDEO_STATE_CODE_NETERROR);
                        }

                        @Override
                        public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                            mainHandler.UnitySendMessage(LoSdkHandler.UNITYMSG_ADSCALLBACK, LoSdkHandler.VIDEO_STATE_CODE_SUCCESS);
                        }

                        @Override
                        public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {

                        }

                        @Override
                        public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {

                        }

                        @Override
                        public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                            mainHandler.UnitySendMessage(LoSdkHandler.UNITYMSG_ADSCALLBACK, LoSdkHandler.VIDEO_STATE_CODE_CLOSE);
                        }
                    });

            }
        });
    }
}
