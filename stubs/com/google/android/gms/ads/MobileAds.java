// Plain stand-in for AdMob's MobileAds (the ad service is not rebuilt, and its SDK is not served):
// ads always load unless a test's own call makes the loads fail.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    static boolean loadsFail;

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /** For tests only: makes every later load report "no fill", to reach the fallbacks. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public static boolean loadsFail() {
        return loadsFail;
    }
}
