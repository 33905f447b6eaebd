/*
 * Robolectric tests of the three lists against the stub track API. Each test launches the app
 * afresh through AppRunner, opens a list and compares the shown titles with the stub's data, or
 * checks the loading dialog. Some tests swap the executor behind AsyncTask for a
 * PausedExecutorService, which runs background work only when told, to separate a fetch's
 * background part from its result on the main thread.
 */
package com.torvevia.master;

import static com.torvevia.master.AppRunner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.torvevia.master.activity.MusicActivity;
import com.torvevia.master.activity.SplashActivity;
import com.torvevia.master.adapter.TrackAdapterHomeOffline;
import com.torvevia.master.fragment.FragmentMusicOnline;
import com.torvevia.master.item.TrackOffline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void startOpensMusicActivityWithTheOnlineList() throws Exception {
        MusicActivity music = launch();

        // These come from res/values/settings.xml through SplashActivity, so a change to that file
        // must be mirrored here.
        assertEquals("fb", SplashActivity.ads_music);
        assertEquals(3, SplashActivity.adShow);
        assertFalse(SplashActivity.offlineMode);
        assertTrue(music.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentMusicOnline);
        // The mini player stays hidden until a track starts.
        assertEquals(View.GONE, MusicActivity.miniplayer.getVisibility());
    }

    @Test
    public void onlineListShowsTheArtistsTracks() throws Exception {
        MusicActivity music = launch();
        waitUntil(() -> list(music).getChildCount() > 0);

        assertEquals(Arrays.asList("Neon Skies", "Paper Boats", "Summer Static"), titles(list(music)));
    }

    @Test
    public void searchShowsTheMatchingTracks() throws Exception {
        MusicActivity music = launch();
        search(music, "sky");

        assertEquals("sky", MusicActivity.searchms_query);
        assertEquals(Arrays.asList("Sky Pilot"), titles(list(music)));
    }

    @Test
    public void offlineListShowsTheBundledTracks() throws Exception {
        MusicActivity music = launch();
        open(music, R.id.btnOffline);

        assertEquals(Arrays.asList("Morning Light", "City Rain", "Open Road"), titles(list(music)));
    }

    @Test
    public void rejectedClientIdLeavesTheListEmptyAndClosesTheDialog() throws Exception {
        MusicActivity music = launch();
        // Launch already loaded the online list with the real ids; emptying them after that makes
        // only the reload below fail at the stub API.
        SplashActivity.sc1 = SplashActivity.sc2 = SplashActivity.sc3 = SplashActivity.sc4 = "";
        Dialog first = ShadowDialog.getLatestDialog();
        music.findViewById(R.id.btnOnline).performClick();
        // Waits for a second loading dialog to have appeared and closed, which must also happen
        // when the fetch fails.
        waitUntil(() -> ShadowDialog.getLatestDialog() != first && !ShadowDialog.getLatestDialog().isShowing());

        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list(music).getAdapter().getItemCount());
    }

    @Test
    public void fetchedTracksReachTheListOnlyOnTheMainThread() throws Exception {
        PausedExecutorService fetches = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetches);
        MusicActivity music = launch();
        // runAll performs the fetches' background work, but their results reach the adapter only
        // through a post to the main looper, so the count is still 0 until idle.
        fetches.runAll();
        assertEquals(0, list(music).getAdapter().getItemCount());
        idle();
        assertEquals(3, list(music).getAdapter().getItemCount());

        ((EditText) music.findViewById(R.id.searchText)).setText("sky");
        music.findViewById(R.id.btnSearch).performClick();
        idle();
        fetches.runAll();
        // The search list has its own adapter, empty until its fetch's result is posted, so the
        // online list's three tracks don't carry over.
        assertEquals(0, list(music).getAdapter().getItemCount());
        idle();
        assertEquals(1, list(music).getAdapter().getItemCount());
    }

    @Test
    public void rotatingWhileAListLoadsClosesItsDialog() throws Exception {
        // Fetches never run in this test, so each loading dialog stays open until the activity
        // goes away.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        for (int button : new int[] {R.id.btnOnline, R.id.btnSearch}) {
            MusicActivity music = launch();
            music.findViewById(button).performClick();
            idle();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // recreate destroys this instance and builds a new one; the dialog belongs to the old
            // one and must close with it.
            music.recreate();
            idle();

            assertTrue(music.isDestroyed());
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void homeOfflineAdapterRendersBundledTracks() throws Exception {
        MusicActivity music = launch();
        List<Object> tracks = new ArrayList<>();
        tracks.add(new TrackOffline("Morning Light", "morning_light.mp3", "lyrics/morning_light.txt"));
        tracks.add(new TrackOffline("City Rain", "city_rain.mp3", "lyrics/city_rain.txt"));
        // The adapter is tried apart from the fragments, in a RecyclerView added to the container
        // by hand.
        RecyclerView view = new RecyclerView(music);
        view.setLayoutManager(new LinearLayoutManager(music));
        view.setAdapter(new TrackAdapterHomeOffline(music, tracks));
        ((FrameLayout) music.findViewById(R.id.container)).addView(view);
        waitUntil(() -> view.getChildCount() == 2);

        assertEquals(Arrays.asList("Morning Light", "City Rain"), titles(view));
        // isShown also needs every ancestor visible, so this checks that the row image is on
        // screen.
        assertTrue(view.getChildAt(0).findViewById(R.id.track_image).isShown());
    }
}
