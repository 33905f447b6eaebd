/*
 * Copies the resource settings into static fields that outlive this activity, then starts
 * MusicActivity and finishes so back never returns here; the fields hold their values only once
 * this has run.
 */
package com.torvevia.master.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvevia.master.R;

/**
 * The launcher. Fills the settings that the fragments read from res/values/settings.xml, then
 * opens MusicActivity.
 */
public class SplashActivity extends Activity
{
    public static boolean offlineMode;
    // Taps on tracks since the last interstitial, shared by the three lists.
    public static int adCount;
    /**
     * Number of track taps after which an interstitial is shown; 3 in the shipped settings.
     */
    public static int adShow;
    public static String ads_music;
    public static String id_inter_music;
    public static String sc1, sc2, sc3, sc4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        offlineMode = getResources().getBoolean(R.bool.offline_mode);
        adShow = getResources().getInteger(R.integer.ad_show);
        ads_music = getString(R.string.ads_music);
        id_inter_music = getString(R.string.id_inter_music);
        sc1 = getString(R.string.sc1);
        sc2 = getString(R.string.sc2);
        sc3 = getString(R.string.sc3);
        sc4 = getString(R.string.sc4);

        startActivity(new Intent(this, MusicActivity.class));
        finish();
    }
}
