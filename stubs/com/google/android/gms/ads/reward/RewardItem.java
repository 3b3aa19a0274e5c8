// Plain stand-in for AdMob's RewardItem (the ad service is not rebuilt).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
