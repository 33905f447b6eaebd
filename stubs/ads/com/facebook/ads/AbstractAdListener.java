// Stand-in for the Facebook Audience Network ad listener, an ad service not rebuilt here (see
// README): the two events that the fragments listen to.
package com.facebook.ads;

public abstract class AbstractAdListener {
    public void onAdLoaded(Ad ad) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }
}
