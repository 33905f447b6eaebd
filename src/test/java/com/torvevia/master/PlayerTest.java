/*
 * Robolectric tests of playback: rows are tapped in the lists, then the ShadowMediaPlayer's data
 * source and state and the views that MusicActivity shares statically are checked, along with the
 * ad gating and the player's buttons. Before each test every source is reported as one minute long
 * and asset descriptors are turned into comparable data sources. A track plays only once
 * onPrepared has run, so most checks come after an idle.
 */
package com.torvevia.master;

import static com.torvevia.master.AppRunner.*;
import static com.torvevia.master.activity.MusicActivity.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.widget.ProgressBar;

import com.torvevia.master.activity.MusicActivity;
import com.torvevia.master.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Base address of the stub API that AppRunner starts; stream and share URLs are expected to
     * start with it.
     */
    static final String API = "http://localhost:8765/";

    @Before
    public void mediaLastsOneMinute() {
        // MediaInfo(60000, 0): every source lasts 60000 ms and takes no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // An asset is told by its offset in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
    }

    static ShadowMediaPlayer player() {
        return shadowOf(mediaPlayer);
    }

    static MusicActivity onlineList() throws Exception {
        MusicActivity music = launch();
        waitUntil(() -> list(music).getChildCount() > 0);
        return music;
    }

    static MusicActivity offlineList() throws Exception {
        MusicActivity music = launch();
        open(music, R.id.btnOffline);
        return music;
    }

    /**
     * Rebuilds the data source that the player gets for a bundled MP3, since each asset has its
     * own offset in the package.
     */
    static DataSource asset(MusicActivity music, String name) throws Exception {
        try (AssetFileDescriptor afd = music.getAssets().openFd("mp3/" + name)) {
            return DataSource.toDataSource("asset at " + afd.getStartOffset());
        }
    }

    /**
     * True only if the player's source is this file's stream URL with one of the four client ids
     * and the player is playing; any id passes, so the test doesn't depend on which one the app
     * picks.
     */
    static boolean playsStream(String file) {
        for (String id : new String[] {SplashActivity.sc1, SplashActivity.sc2, SplashActivity.sc3, SplashActivity.sc4}) {
            if (DataSource.toDataSource(API + "files/" + file + "?client_id=" + id).equals(player().getDataSource())) {
                return mediaPlayer.isPlaying();
            }
        }
        return false;
    }

    @Test
    public void onlineTapPlaysTheStreamAndShowsTheTrack() throws Exception {
        MusicActivity music = onlineList();
        // Row 1 of the online list is Paper Boats.
        tap(list(music), 1);
        idle();

        assertTrue(playsStream("paper_boats.mp3"));
        assertEquals("Paper Boats", trackTitle.getText().toString());
        assertEquals("Nova Lane", trackArtist.getText().toString());
        assertEquals("Paper Boats", titlePlayer.getText().toString());
        assertEquals("Nova Lane", user.getText().toString());
        assertEquals(View.VISIBLE, miniplayer.getVisibility());
        assertEquals(View.VISIBLE, miniplayerState.getVisibility());
        assertEquals(View.GONE, miniplayer_progress.getVisibility());
        assertTrue(mini_eq.isAnimating());
    }

    @Test
    public void searchTapPlaysTheResult() throws Exception {
        MusicActivity music = launch();
        search(music, "river");
        tap(list(music), 0);
        idle();

        // In the stub data the result Slow River streams neon_skies.mp3, so the stream and the
        // title are checked apart.
        assertTrue(playsStream("neon_skies.mp3"));
        assertEquals("Slow River", trackTitle.getText().toString());
        assertEquals("Mira Sol", trackArtist.getText().toString());
    }

    @Test
    public void offlineTapShowsTheLyricsAndPlaysTheAsset() throws Exception {
        MusicActivity music = offlineList();
        tap(list(music), 1);
        idle();

        assertEquals(asset(music, "city_rain.mp3"), player().getDataSource());
        assertTrue(mediaPlayer.isPlaying());
        assertEquals("City Rain", trackTitle.getText().toString());
        assertEquals("Nova Lane", trackArtist.getText().toString());
        // The lyric asset's text, with each line's newline kept.
        assertEquals("City rain on the pavement\nWalking home without a care\n", textLyric.getText().toString());
    }

    @Test
    public void everyAdShowthTapShowsTheAdAndPlaysWhenItCloses() throws Exception {
        MusicActivity music = launch();
        DataSource third = asset(music, "open_road.mp3");
        for (String network : Arrays.asList("fb", "other")) {
            for (int button : new int[] {R.id.btnOnline, R.id.btnOffline}) {
                SplashActivity.ads_music = network;
                open(music, button);
                // With adShow at 3 the last tap hits row 2, Neon Skies online and Open Road
                // offline, the track that must wait for the ad.
                BooleanSupplier thirdPlays = button == R.id.btnOnline ? () -> playsStream("neon_skies.mp3")
                        : () -> third.equals(player().getDataSource()) && mediaPlayer.isPlaying();

                for (int i = 0; i < SplashActivity.adShow; i++) {
                    tap(list(music), i);
                }
                // The last tap raised the count to adShow and showed the ad instead of starting
                // the track; the stub posts the dismissal, so nothing plays yet.
                assertEquals(network, SplashActivity.adShow, SplashActivity.adCount);
                assertFalse(network, thirdPlays.getAsBoolean());
                idle();

                // The idle delivers the dismissal, which plays the held track and resets the
                // count.
                assertTrue(network, thirdPlays.getAsBoolean());
                assertEquals(network, 0, SplashActivity.adCount);
            }
        }
    }

    @Test
    public void offlineModeShowsNoAd() throws Exception {
        MusicActivity music = launch();
        // Set after launch but before the offline list opens; every tap then prepares at once and
        // the counter never moves.
        SplashActivity.offlineMode = true;
        open(music, R.id.btnOffline);
        for (int i = 0; i < SplashActivity.adShow; i++) {
            tap(list(music), i);
            assertEquals(State.PREPARED, player().getState());
            idle();
        }

        assertEquals(asset(music, "open_road.mp3"), player().getDataSource());
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(0, SplashActivity.adCount);
    }

    @Test
    public void stateButtonPausesAndResumesAndThePositionMoves() throws Exception {
        MusicActivity music = offlineList();
        tap(list(music), 0);
        idle();
        // Three simulated seconds let mUpdateTimeTask run about three times as the shadow's
        // position follows the clock, hence at least 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        ProgressBar position = music.findViewById(R.id.playerPosition);
        assertTrue(position.getProgress() >= 2000);

        // performClick runs the listener at once, so no idle is needed.
        miniplayerState.performClick();
        assertFalse(mediaPlayer.isPlaying());
        assertFalse(mini_eq.isAnimating());
        assertEquals(R.drawable.play, shadowOf(miniplayerState.getDrawable()).getCreatedFromResId());

        miniplayerState.performClick();
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(eq_player.isAnimating());
        assertEquals(R.drawable.pause, shadowOf(miniplayerState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playerSharesAnOnlineLinkAndShowsOfflineLyrics() throws Exception {
        MusicActivity music = onlineList();
        tap(list(music), 0);
        idle();
        miniplayer.performClick();
        View player = music.findViewById(R.id.player);
        assertEquals(View.VISIBLE, player.getVisibility());
        share.performClick();
        Intent chooser = shadowOf(music).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The first online track's page link on the stub API.
        assertEquals(API + "nova-lane/neon-skies", send.getStringExtra(Intent.EXTRA_TEXT));

        open(music, R.id.btnOffline);
        // With an offline track playing, share flips the lyric area instead of sending.
        tap(list(music), 0);
        idle();
        share.performClick();
        assertEquals(View.VISIBLE, lyricArea.getVisibility());
        share.performClick();
        assertEquals(View.GONE, lyricArea.getVisibility());

        // Back hides the open player rather than leaving the activity.
        music.onBackPressed();
        assertEquals(View.GONE, player.getVisibility());
    }
}
