// Stand-in for the Facebook Audience Network interstitial, an ad service not rebuilt here (see
// README). No ad network is reachable: a load succeeds at once, and show() shows nothing and
// reports the ad dismissed right after. Both events are posted to the main thread and go to the
// listener set by the time they run.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    final Handler handler = new Handler(Looper.getMainLooper());
    AbstractAdListener listener;
    boolean loaded;

    /**
     * Context and placement id are ignored here; the library uses the id to pick which ad to load.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }
}
