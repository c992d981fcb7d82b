// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: it shows no ads.
package com.google.android.gms.ads;

/** Each event does nothing unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
