// Stand-in for the Google Mobile Ads listener, an ad service not rebuilt here (see README): the
// two events that the fragments listen to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
