// Stand-in for the Google Mobile Ads SDK's AdListener, which no registry serves: the two events
// that InterstitialAd reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
