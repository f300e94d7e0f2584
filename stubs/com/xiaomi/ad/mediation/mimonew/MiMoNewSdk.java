// Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here).
// init answers on the main thread: failed for an empty app id, else success.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.StubAds;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static void init(Context context, final String appId, String appToken, MIMOAdSdkConfig config,
                            final IMediationConfigInitListener listener) {
        StubAds.post(new Runnable() {
            @Override
            public void run() {
                if (StubAds.checkUnit(appId) != null) {
                    listener.onFailed(StubAds.ERROR_NO_UNIT);
                } else {
                    listener.onSuccess();
                }
            }
        });
    }
}
