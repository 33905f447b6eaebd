/*
 * Runs a free-text search against a remote tracks.json endpoint using
 * MusicActivity.searchms_query, lists the results and plays the tapped track through the player
 * views and mediaPlayer shared statically from MusicActivity. onCreateView picks a client id,
 * starts loading an interstitial, wires the tap handler and launches FetchData, which downloads
 * and parses results off the main thread and then fills listOnline and refreshes mAdapter. Taps
 * raise the shared SplashActivity.adCount; at adShow a ready interstitial plays before the stream,
 * which is only prepared once the ad closes. The query is read when the task runs, so a new search
 * needs a new view.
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
import com.torvevia.master.activity.MusicActivity;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;

import static com.torvevia.master.activity.MusicActivity.*;

/**
 * mAdapter is built over listOnline itself, so the list has to be mutated in place and followed by
 * a notify call.
 */
public class FragmentSearchMusic extends Fragment {

    RecyclerView recView;
    Track track;
    TrackAdapterHome mAdapter;
    List<Object> listOnline;
    ProgressDialog mProgressDialog;
    /**
     * Joined to "tracks.json" with no separator added, so the resource must already end in one.
     */
    String baseUrl;
    /**
     * Picked once per view and used both in the search request and in every stream URL.
     */
    String clientId;
    /**
     * Which of the two interstitials exists depends on ads_music; the unused one stays null, so
     * callers test ads_music before touching either.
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

        String[] clientIds = {SplashActivity.sc1, SplashActivity.sc2, SplashActivity.sc3, SplashActivity.sc4};
        // Truncating Math.random() times 4 gives 0, 1, 2 or 3; e.g. 0.31 * 4 = 1.24 selects sc2.
        clientId = clientIds[(int) (Math.random() * clientIds.length)];

        // An ad starts loading up front so one can be ready when the threshold is hit.
        loadMusicInter();

        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recView.setLayoutManager(linearLayout);
        recView.setItemAnimator(new DefaultItemAnimator());

        // RecyclerView may skip resizing itself when adapter content changes.
        recView.setHasFixedSize(true);

        recView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The track is read before the counter is raised, so a position outside listOnline
                // throws without counting the tap.
                final Track track = (Track) listOnline.get(position);

                // Static counter shared with FragmentMusicOnline; both screens move it toward the
                // same adShow.
                SplashActivity.adCount++;

                // Spinners go on and the equalizer stops while the stream loads; the title, artist
                // and artwork views are filled right away from the track.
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
                // Blurred artwork, radius 10, is the player's backdrop, with bg_player as the
                // fallback image.
                Picasso.with(getActivity())
                        .load(track.getTrackImg())
                        .error(R.drawable.bg_player)
                        .transform(new BlurTransformation(getActivity(), 10))
                        .into(blurImgPlayer);
                share.setBackgroundResource(R.drawable.share);

                // cat marks the source as online and linkShare takes the permalink used for
                // sharing.
                cat = "online";
                linkShare = track.getTrackLink();
                miniplayer.setVisibility(View.VISIBLE);
                // Progress updates for the old track are dropped before the player is reset.
                mHandler.removeCallbacks(mUpdateTimeTask);

                // setDataSource is valid only on an idle player, so playback is stopped and reset
                // first.
                if (mediaPlayer.isPlaying() || mediaPlayer.isLooping() || mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                // Example with adShow 2: the first tap plays directly, the second shows a loaded
                // ad first. The counter is cleared only when an ad is actually dismissed, so when
                // no ad was loaded, every later tap checks again.
                if (SplashActivity.adCount >= SplashActivity.adShow) {
                    if(SplashActivity.ads_music.equals("fb")) {
                        if (interstitialFb.isAdLoaded()) {
                            interstitialFb.show();
                            // Replaces the load listener after show(); dismissal resets the count,
                            // queues the next ad and only then prepares the stream, so sound never
                            // plays behind the ad.
                            interstitialFb.setAdListener(new AbstractAdListener() {
                                public void onInterstitialDismissed(Ad ad) {
                                    super.onInterstitialDismissed(ad);
                                    SplashActivity.adCount = 0;
                                    loadMusicInter();

                                    try {
                                        mediaPlayer.reset();
                                        // The client id appended here matches the one used for the
                                        // search request.
                                        mediaPlayer.setDataSource(track.getTrackUrl() + "?client_id=" + clientId);
                                        mediaPlayer.prepareAsync();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Nothing loaded yet: ask for another ad and play immediately without
                            // resetting the counter.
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
                        // Mirrors the branch above for the other network, resuming on onAdClosed.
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
                    // Under the threshold there is no ad check and the stream starts now.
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

        // mAdapter holds onto this reference, so results are added to it in place.
        listOnline = new ArrayList<>();
        mAdapter = new TrackAdapterHome(getActivity(), listOnline);

        // The task collects the results off the main thread. onPostExecute adds them to
        // listOnline on the main thread and notifies mAdapter once.
        new FetchData().execute();

        // Safe after execute() because onPostExecute runs on the main thread only after this
        // method returns.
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
     * Being an inner class, it holds a reference to the fragment and writes its fields directly;
     * StaticFieldLeak is the lint check for that.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchData extends AsyncTask<Void, Void, Void> {

        String json = "";
        String songtitle;
        String artworkurl;
        String songuri;
        String songuser;
        String songlink;
        int songlikes, songduration;
        Track track;
        /**
         * Built on the worker thread and handed to listOnline only in onPostExecute, so the
         * adapter's list changes on the main thread alone.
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

            //download the track list as json
            try {
                // the query is encoded so it cannot add or break URL parameters
                String fullparsed = baseUrl + "tracks.json?client_id=" + clientId + "&q=" + URLEncoder.encode(String.valueOf(MusicActivity.searchms_query), "UTF-8") + "&limit=100";

                URL url = new URL(fullparsed);

                //create stream to connect to that data and buffer it
                InputStream inputstream = url.openConnection().getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));

                String line = "";

                //read the data now into the string called line using the stream and buffer
                while (line != null) {
                    // Each line is appended without its line break, which the JSON parser does not
                    // need.
                    line = reader.readLine();
                    json = json + line;
                }
                reader.close();

                JSONArray ja;
                try {
                    // Every element needs all seven keys; a missing one throws, and the catch
                    // outside the loop stops parsing but keeps the tracks built so far.
                    ja = new JSONArray(json);
                    for (int i = 0; i < ja.length(); i++) {
                        songtitle = ja.getJSONObject(i).getString("title");
                        artworkurl = ja.getJSONObject(i).getString("artwork_url");
                        songuri = ja.getJSONObject(i).getString("stream_url");
                        // The uploader's name sits in a nested user object.
                        songuser = ja.getJSONObject(i).getJSONObject("user").getString("username");
                        songlink = ja.getJSONObject(i).getString("permalink_url");
                        songlikes = ja.getJSONObject(i).getInt("likes_count");
                        songduration = ja.getJSONObject(i).getInt("duration");


                        // Argument order is duration, then likes, opposite to how they were read.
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

            // Main thread only: the shared list and adapter are updated here and nowhere on the
            // worker.
            listOnline.addAll(tracks);
            // Notify TrackAdapterHome that data has been changed
            mAdapter.notifyDataSetChanged();

            // Close progressdialog
            mProgressDialog.dismiss();
        }
    }

    /**
     * Creates and starts loading a new interstitial for the network named by ads_music, replacing
     * the previous one; it runs when the view is created and again after each shown or skipped ad.
     */
    public void loadMusicInter(){
        if (SplashActivity.ads_music.equals("fb")){
            // The same id_inter_music is used as the placement id for both networks.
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
