/*
 * Lists tracks fetched from a remote tracks.json search for the artist string resource, and plays
 * the tapped one through the player views and mediaPlayer shared statically from MusicActivity.
 * onCreateView picks one of four client ids, starts loading an interstitial, wires the tap
 * listener, then runs FetchData. FetchData shows a progress dialog, downloads and parses the JSON
 * on a worker thread, then appends the tracks to listOnline and refreshes the adapter. Each tap
 * counts toward SplashActivity.adCount; at adShow, a loaded interstitial is shown first and
 * playback waits until it is dismissed. The same clientId goes on the list request and on every
 * stream URL.
 */
package com.torvevia.master.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.torvevia.master.activity.SplashActivity;
import com.torvevia.master.adapter.TrackAdapterHome;
import com.torvevia.master.item.Track;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;

import static com.torvevia.master.activity.MusicActivity.*;

/**
 * listOnline is the very list object handed to mAdapter, so rows appear by adding to it and
 * notifying the adapter, never by replacing it.
 */
public class FragmentMusicOnline extends Fragment {

    RecyclerView recView;
    Track track;
    TrackAdapterHome mAdapter;
    List<Object> listOnline;
    ProgressDialog mProgressDialog;
    /**
     * Prefixed directly to "tracks.json" with nothing in between, so any path separator has to be
     * part of the resource itself.
     */
    String baseUrl;
    String artist;
    /**
     * Chosen once per view creation and reused for the list request and for each stream URL built
     * in onClick.
     */
    String clientId;
    /**
     * Only one of these two interstitials is created, depending on whether ads_music is "fb"; the
     * other stays null, so every use must branch on ads_music the same way.
     */
    InterstitialAd interstitialAd;
    com.facebook.ads.InterstitialAd interstitialFb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.item_fragment, container, false);

        recView = rootView.findViewById(R.id.recViewMusic);
        baseUrl = getResources().getString(R.string.berudu);
        artist = getResources().getString(R.string.artist);

        String[] clientIds = {SplashActivity.sc1, SplashActivity.sc2, SplashActivity.sc3, SplashActivity.sc4};
        // Math.random() is in [0,1), so times 4 and truncated it yields an index from 0 to 3; e.g.
        // 0.73 * 4 = 2.92 gives 2, picking sc3.
        clientId = clientIds[(int) (Math.random() * clientIds.length)];

        // Loading starts now so an ad may be ready by the time the tap count reaches adShow.
        loadMusicInter();

        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recView.setLayoutManager(linearLayout);
        recView.setItemAnimator(new DefaultItemAnimator());

        // The list container's own size does not depend on its contents, so adapter updates need
        // not relayout it.
        recView.setHasFixedSize(true);

        recView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The counter is static, so taps here and in FragmentSearchMusic add up toward the
                // same adShow threshold.
                SplashActivity.adCount++;

                // position indexes listOnline, which holds the same rows the adapter draws.
                final Track track = (Track) listOnline.get(position);

                // Loading spinners show and the equalizer stops while the new stream prepares;
                // titles and artwork below are set from the track before any audio is ready.
                playerProgress.setVisibility(View.VISIBLE);
                miniplayer_progress.setVisibility(View.VISIBLE);
                eq_player.stopBars();
                mini_eq.setVisibility(View.INVISIBLE);
                miniplayerState.setVisibility(View.INVISIBLE);

                trackTitle.setText(track.getTrackTitle());
                trackArtist.setText(track.getTrackUser());
                titlePlayer.setText(track.getTrackTitle());
                user.setText(track.getTrackUser());
                lyricArea.setVisibility(View.GONE);

                Glide.with(getActivity())
                        .load(track.getTrackImg())
                        .error(R.drawable.icon512)
                        .into(trackImg);
                Glide.with(getActivity())
                        .load(track.getTrackImg())
                        .error(R.drawable.icon512)
                        .into(imgPlayer);
                // The backdrop is the artwork blurred with radius 10 through Picasso; bg_player is
                // shown if the image fails to load.
                Picasso.with(getActivity())
                        .load(track.getTrackImg())
                        .error(R.drawable.bg_player)
                        .transform(new BlurTransformation(getActivity(), 10))
                        .into(blurImgPlayer);
                share.setBackgroundResource(R.drawable.share);

                // linkShare keeps the permalink for sharing, and cat records that the current
                // source is an online stream.
                linkShare = track.getTrackLink();

                cat = "online";
                user.setText(track.getTrackUser());
                miniplayer.setVisibility(View.VISIBLE);
                // Pending progress updates for the previous track are cancelled before the player
                // is stopped and reset.
                mHandler.removeCallbacks(mUpdateTimeTask);

                // The player is stopped and reset so it is back in the idle state that
                // setDataSource requires.
                if (mediaPlayer.isPlaying() || mediaPlayer.isLooping() || mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                // Example with adShow 3: taps one and two play at once; tap three shows a loaded
                // ad and waits. adCount returns to 0 only after an ad is dismissed, so if none was
                // ready, the next tap tries again.
                if (SplashActivity.adCount >= SplashActivity.adShow) {
                    if(SplashActivity.ads_music.equals("fb")) {
                        if (interstitialFb.isAdLoaded()) {
                            interstitialFb.show();
                            // Set after show(), replacing the load listener; on dismissal it
                            // resets the counter, starts loading the next ad and only then
                            // prepares the stream, so audio does not start under the ad.
                            interstitialFb.setAdListener(new AbstractAdListener() {
                                public void onInterstitialDismissed(Ad ad) {
                                    super.onInterstitialDismissed(ad);
                                    SplashActivity.adCount = 0;
                                    loadMusicInter();

                                    try {
                                        mediaPlayer.reset();
                                        // prepareAsync returns at once; the player reports
                                        // readiness through its own listeners rather than here.
                                        mediaPlayer.setDataSource(track.getTrackUrl() + "?client_id=" + clientId);
                                        mediaPlayer.prepareAsync();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // No ad is ready: request a fresh one and play right away, leaving
                            // adCount at or above adShow.
                            loadMusicInter();

                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(track.getTrackUrl() + "?client_id=" + clientId);
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Same flow for the other network, with onAdClosed as the point where
                        // playback resumes.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();

                                    SplashActivity.adCount = 0;
                                    loadMusicInter();

                                    try {
                                        mediaPlayer.reset();
                                        mediaPlayer.setDataSource(track.getTrackUrl() + "?client_id=" + clientId);
                                        mediaPlayer.prepareAsync();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            loadMusicInter();

                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(track.getTrackUrl() + "?client_id=" + clientId);
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Below the threshold, playback starts straight away with no ad check.
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(track.getTrackUrl() + "?client_id=" + clientId);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The adapter keeps this reference, so later results must be added in place.
        listOnline = new ArrayList<>();
        mAdapter = new TrackAdapterHome(getActivity(), listOnline);

        // The task collects the tracks off the main thread. onPostExecute adds them to listOnline
        // on the main thread and notifies mAdapter once.
        new FetchData().execute();

        // Attaching after execute() is fine: results only arrive in onPostExecute on the main
        // thread, after this method has returned.
        recView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the activity's window, so it closes with this view even while
        // FetchData is still loading.
        mProgressDialog.dismiss();
    }

    /**
     * As an inner class it holds a reference to the fragment and writes its fields directly, which
     * is what the StaticFieldLeak lint check flags.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchData extends AsyncTask<Void, Void, Void> {

        String json = "";
        String songtitle;
        String artworkurl;
        String songuri;
        String songuser;
        String songlink;
        int songlikes;
        int songduration;
        Track track;
        /**
         * Filled on the worker thread and copied into listOnline only in onPostExecute, so the
         * adapter's list is never touched off the main thread.
         */
        List<Object> tracks = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Create a progressdialog
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(false);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading List\nPlease Wait ...");
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Spaces in the artist become "+", the form encoding of a space; no other character is
            // escaped. Example: "Some Artist" gives q=Some+Artist.
            String fullparsed = baseUrl + "tracks.json?client_id=" + clientId + "&q=" + artist.replaceAll(" ", "+") + "&limit=100";

            //download the track list as json
            try {
                URL url = new URL(fullparsed);

                //create stream to connect to that data and buffer it
                InputStream inputstream = url.openConnection().getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));

                String line = "";

                //read the data now into the string called line using the stream and buffer
                while (line != null) {
                    line = reader.readLine();
                    json = json + line;
                }
                reader.close();

                JSONArray ja;
                try {
                    // Each element needs all seven keys; getString or getInt throws on a missing
                    // one, and the catch outside the loop ends parsing while keeping tracks
                    // already added.
                    ja = new JSONArray(json);
                    for (int i = 0; i < ja.length(); i++) {
                        songtitle = ja.getJSONObject(i).getString("title");
                        artworkurl = ja.getJSONObject(i).getString("artwork_url");
                        songuri = ja.getJSONObject(i).getString("stream_url");
                        // username is nested inside each element's user object.
                        songuser = ja.getJSONObject(i).getJSONObject("user").getString("username");
                        songlink = ja.getJSONObject(i).getString("permalink_url");
                        songlikes = ja.getJSONObject(i).getInt("likes_count");
                        songduration = ja.getJSONObject(i).getInt("duration");

                        // Track takes duration before likes, the reverse of the order they were
                        // read.
                        track = new Track(songtitle, artworkurl, songuri, songuser, songlink, songduration, songlikes);
                        tracks.add(track);

                        Log.d("Song title", songtitle);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Runs on the main thread, so the shared list and adapter change only here.
            listOnline.addAll(tracks);
            // Notify TrackAdapterHome that data has been changed
            mAdapter.notifyDataSetChanged();

            // Close progressdialog
            mProgressDialog.dismiss();
        }
    }
    /**
     * Builds a new interstitial for whichever network ads_music selects and starts loading it,
     * replacing the previous object; runs at view creation and after every shown or skipped ad.
     */
    public void loadMusicInter(){
        if (SplashActivity.ads_music.equals("fb")){
            // id_inter_music is used as the placement id for either network.
            interstitialFb = new com.facebook.ads.InterstitialAd(getActivity(), SplashActivity.id_inter_music);
            interstitialFb.loadAd();
            interstitialFb.setAdListener(new AbstractAdListener(){
                public void onAdLoaded(Ad ad){
                    super.onAdLoaded(ad);
                    interstitialFb.isAdLoaded();
                }
            });
        } else {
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
