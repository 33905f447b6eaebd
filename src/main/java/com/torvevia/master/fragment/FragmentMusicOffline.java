/*
 * Builds a list of bundled songs from three parallel string-array resources and plays a tapped
 * song from the app's assets through the static player views and MediaPlayer held by
 * MusicActivity. A tap first updates the shared player UI and loads the song's lyric text from an
 * asset file, then prepares the mp3. When SplashActivity.offlineMode is false, taps are counted in
 * SplashActivity.adCount. Once the count reaches adShow, a Facebook or AdMob interstitial (chosen
 * by ads_music) is shown if loaded, and preparation waits until it is dismissed. loadOfflineInter
 * creates and loads a fresh interstitial at start and again after each shown or missing ad.
 */
package com.torvevia.master.fragment;

import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torvevia.master.R;
import com.torvevia.master.RecyclerTouchListener;
import com.torvevia.master.activity.MusicActivity;
import com.torvevia.master.activity.SplashActivity;
import com.torvevia.master.adapter.TrackAdapterOffline;
import com.torvevia.master.item.TrackOffline;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

@SuppressWarnings("deprecation")
public class FragmentMusicOffline extends Fragment 
{
	RecyclerView recView;

	InterstitialAd interstitialAd;
	com.facebook.ads.InterstitialAd interstitialFb;

    List<Object> listOffline;
    TrackAdapterOffline mAdapter;

    /**
     * Parallel arrays: index i of songlist, songsrc and songlyric describes the same song.
     */
    String[] songlist;
    String[] songsrc;
    String[] songlyric;
    String songtitle;
    String songlyrics;
	String songurl;
	String artist;

	/**
	 * Reused as a scratch variable while filling the list; the click handler uses its own local
	 * instead.
	 */
	TrackOffline track;
		
	@Override
	public void onCreate(Bundle saveInstanceState) 
	{		
		super.onCreate(saveInstanceState);
	}
	
	@Override
	public View onCreateView
	(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		View rootView = inflater.inflate(R.layout.item_fragment, container, false);

		recView = rootView.findViewById(R.id.recViewMusic);

        songlist = getResources().getStringArray(R.array.songlist);
        songsrc = getResources().getStringArray(R.array.songsrc);
        songlyric = getResources().getStringArray(R.array.songlyric);
		artist = getResources().getString(R.string.artist);
		listOffline = new ArrayList<>();
		mAdapter = new TrackAdapterOffline(getActivity(), listOffline);

        // The loop is bounded by songlist, so songsrc and songlyric must each have at least as
        // many entries or an ArrayIndexOutOfBoundsException is thrown. For example, three titles
        // give three TrackOffline rows in the same order.
        for(int i = 0; i < songlist.length; i++)
        {
            songtitle = songlist[i];
        	songurl = songsrc[i];
        	songlyrics = songlyric[i];

            track = new TrackOffline(songtitle, songurl, songlyrics);
			listOffline.add(track);
        }

		// Ads are requested only when online. In offline mode both interstitial fields stay null,
		// and the offline branch of the click handler never reads them.
		if(!SplashActivity.offlineMode) loadOfflineInter();

			// Only the loadOfflineInter call depends on the condition above; this RecyclerView
			// setup always runs.
			LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
	        recView.setLayoutManager(linearLayout);
	        recView.setItemAnimator(new DefaultItemAnimator());
	        recView.setHasFixedSize(true);
	        recView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recView, new RecyclerTouchListener.ClickListener() {
	            @Override
	            public void onClick(View view, final int position) 
	            {
	                // Declared final so the ad listeners created below can capture it and prepare
	                // this same track after an ad closes.
	                final TrackOffline track = (TrackOffline) listOffline.get(position);

					// Progress indicators are shown and the equaliser views stopped or hidden
					// before loading begins; these are static views owned by MusicActivity.
					MusicActivity.playerProgress.setVisibility(View.VISIBLE);
					MusicActivity.miniplayer_progress.setVisibility(View.VISIBLE);
					MusicActivity.eq_player.stopBars();
					MusicActivity.mini_eq.setVisibility(View.INVISIBLE);
					MusicActivity.miniplayerState.setVisibility(View.INVISIBLE);
					MusicActivity.trackTitle.setText(track.getTrackTitle());
					MusicActivity.trackArtist.setText(artist);
					MusicActivity.titlePlayer.setText(track.getTrackTitle());
					Glide.with(getActivity()).load(R.drawable.icon512).into(MusicActivity.trackImg);
					Glide.with(getActivity()).load(R.drawable.icon512).into(MusicActivity.imgPlayer);
					Picasso.with(getActivity()).load(R.drawable.bg_player).transform(new BlurTransformation(getContext(), 10)).into(MusicActivity.blurImgPlayer);
					MusicActivity.share.setBackgroundResource(R.drawable.lyrics);
					// Marks the player's current category as "offline" in MusicActivity's shared
					// state.
					MusicActivity.cat = "offline";
					MusicActivity.lyricArea.scrollTo(0, 0);
					MusicActivity.user.setText(artist);
					MusicActivity.miniplayer.setVisibility(View.VISIBLE);

					// The lyric file named by the track is read in one pass into a buffer sized by
					// available() and decoded with the platform default charset.
					try {
                        InputStream is = getActivity().getAssets().open(track.getTrackLyricUrl());
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        String txt = new String(buffer);
                        MusicActivity.textLyric.setText(txt);
                    } catch (IOException e1) {return;}

                    // Offline mode prepares the song at once and never touches the ad counter.
                    if(SplashActivity.offlineMode) {
                        try {
                            // reset returns the player to its idle state, which setDataSource
                            // requires; otherwise switching from a playing track would throw
                            // IllegalStateException.
                            MusicActivity.mediaPlayer.reset();
                            // The asset path is "mp3/" plus the songsrc entry, so an entry of
                            // song1.mp3 opens mp3/song1.mp3.
                            AssetFileDescriptor afd = getContext().getAssets().openFd("mp3/" + track.getTrackUrl());
                            MusicActivity.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            // The descriptor can be closed once setDataSource returns, because
                            // MediaPlayer has already taken what it needs from it.
                            afd.close();
                            // prepare runs synchronously on this thread and does not start
                            // playback itself.
                            MusicActivity.mediaPlayer.prepare();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // Counts taps between ads. With adShow equal to 3, the first two taps go
                        // straight to the else branch at the end, and the third tries to show an
                        // interstitial.
                        SplashActivity.adCount++;
                        if (SplashActivity.adCount >= SplashActivity.adShow)
                        {
                            // The value "fb" selects the Facebook interstitial; any other value
                            // uses AdMob.
                            if(SplashActivity.ads_music.equals("fb")) {
                                if(interstitialFb.isAdLoaded()){
                                    interstitialFb.show();
                                    // This listener replaces the one set in loadOfflineInter. The
                                    // song is prepared only after dismissal, then the counter
                                    // resets and a new ad is requested.
                                    interstitialFb.setAdListener(new AbstractAdListener() {
                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {
                                            super.onInterstitialDismissed(ad);
                                            try {
                                                MusicActivity.mediaPlayer.reset();
                                                AssetFileDescriptor afd = getContext().getAssets().openFd("mp3/" + track.getTrackUrl());
                                                MusicActivity.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                                afd.close();
                                                MusicActivity.mediaPlayer.prepare();
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                            SplashActivity.adCount = 0;
                                            loadOfflineInter();
                                        }
                                    });
                                } else {
                                    loadOfflineInter();
                                    try {
                                        MusicActivity.mediaPlayer.reset();
                                        AssetFileDescriptor afd = getContext().getAssets().openFd("mp3/" + track.getTrackUrl());
                                        MusicActivity.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                        afd.close();
                                        MusicActivity.mediaPlayer.prepare();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } else {
                                if(interstitialAd.isLoaded()){
                                    interstitialAd.show();
                                    // Mirrors the Facebook path: preparation waits for the ad to
                                    // close, then the counter resets and another ad is loaded.
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            try {
                                                MusicActivity.mediaPlayer.reset();
                                                AssetFileDescriptor afd = getContext().getAssets().openFd("mp3/" + track.getTrackUrl());
                                                MusicActivity.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                                afd.close();
                                                MusicActivity.mediaPlayer.prepare();
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                            SplashActivity.adCount = 0;
                                            loadOfflineInter();
                                        }
                                    });
                                } else {
                                    loadOfflineInter();
                                    try {
                                        MusicActivity.mediaPlayer.reset();
                                        AssetFileDescriptor afd = getContext().getAssets().openFd("mp3/" + track.getTrackUrl());
                                        MusicActivity.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                        afd.close();
                                        MusicActivity.mediaPlayer.prepare();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            try {
                                MusicActivity.mediaPlayer.reset();
                                AssetFileDescriptor afd = getContext().getAssets().openFd("mp3/" + track.getTrackUrl());
                                MusicActivity.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                afd.close();
                                MusicActivity.mediaPlayer.prepare();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }

	            // Long presses are received but do nothing.
	            @Override
	            public void onLongClick(View view, int position) 
	            {

	            }
		    }));

	    // The adapter is attached after the list is fully populated, so the first layout already
	    // has every row.
	    recView.setAdapter(mAdapter);

		return rootView;
	}

    /**
     * Creates a new interstitial for the network chosen by ads_music, using the id_inter_music
     * unit id, and starts loading it. The new object replaces the field's previous one.
     */
    public void loadOfflineInter() {
        if(SplashActivity.ads_music.equals("fb")) {
            interstitialFb = new com.facebook.ads.InterstitialAd(getActivity(), SplashActivity.id_inter_music);
            interstitialFb.loadAd();
            interstitialFb.setAdListener(new AbstractAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                    interstitialFb.isAdLoaded();
                }
            });
        } else {
            // The AdMob ad unit id is set before loadAd is called.
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(SplashActivity.id_inter_music);
            AdRequest adreqint = new AdRequest.Builder().build();
            interstitialAd.loadAd(adreqint);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.isLoaded();
                }
            });
        }
    }
}
