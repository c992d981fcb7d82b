// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: it shows no ads.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
