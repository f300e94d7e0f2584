// Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here).
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
