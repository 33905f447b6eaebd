/*
 * Shows one list at a time in R.id.container and publishes its views, the media player and the
 * handler through static fields, so that the list fragments can fill the mini player and the
 * player and start playback without a reference to the activity. Playback starts in onPrepared,
 * which also hides the loading bars, animates both equalizers and posts mUpdateTimeTask to refresh
 * the position bar. onCreate assigns every static field before it shows the first list, and each
 * new instance reassigns them.
 */
package com.torvevia.master.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvevia.master.R;
import com.torvevia.master.fragment.FragmentMusicOffline;
import com.torvevia.master.fragment.FragmentMusicOnline;
import com.torvevia.master.fragment.FragmentSearchMusic;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * The main screen: the Online, Offline and search lists in one container, the mini player and
 * the player. The lists fill the static views and the media player on a tap.
 */
public class MusicActivity extends FragmentActivity
{
    /**
     * Replaced by every onCreate; the lists set its source and the handlers below start, pause and
     * query it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Main-thread handler that drives mUpdateTimeTask.
     */
    public static Handler mHandler;
    public static Runnable mUpdateTimeTask;
    public static ProgressBar playerProgress, miniplayer_progress;
    public static EqualizerView eq_player, mini_eq;
    public static ImageView miniplayerState, trackImg, imgPlayer, blurImgPlayer;
    public static TextView trackTitle, trackArtist, titlePlayer, user, textLyric;
    public static View share, miniplayer;
    public static ScrollView lyricArea;
    // "online" or "offline": what the track in the player came from.
    public static String cat;
    /**
     * The text that the share button sends when cat is "online".
     */
    public static String linkShare;
    /**
     * Copied from the search box right before FragmentSearchMusic is shown, which is how the query
     * reaches that list.
     */
    public static String searchms_query;

    EditText searchText;
    /**
     * The full player's position bar, in milliseconds once mUpdateTimeTask has set its max to the
     * track's duration.
     */
    ProgressBar playerPosition;
    View player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        playerProgress = findViewById(R.id.playerProgress);
        miniplayer_progress = findViewById(R.id.miniplayer_progress);
        eq_player = findViewById(R.id.eq_player);
        mini_eq = findViewById(R.id.mini_eq);
        miniplayerState = findViewById(R.id.miniplayerState);
        trackImg = findViewById(R.id.trackImg);
        imgPlayer = findViewById(R.id.imgPlayer);
        blurImgPlayer = findViewById(R.id.blurImgPlayer);
        trackTitle = findViewById(R.id.trackTitle);
        trackArtist = findViewById(R.id.trackArtist);
        titlePlayer = findViewById(R.id.titlePlayer);
        user = findViewById(R.id.user);
        textLyric = findViewById(R.id.textLyric);
        share = findViewById(R.id.share);
        miniplayer = findViewById(R.id.miniplayer);
        lyricArea = findViewById(R.id.lyricArea);
        searchText = findViewById(R.id.searchText);
        playerPosition = findViewById(R.id.playerPosition);
        player = findViewById(R.id.player);

        mediaPlayer = new MediaPlayer();
        mHandler = new Handler();

        // Shows the play position, once a second while the track plays.
        mUpdateTimeTask = new Runnable() {
            @Override
            public void run() {
                // Max is set on each run since the duration is known only after preparing; with a
                // 60000 ms track played for 2 s the bar stands at 2000 of 60000.
                playerPosition.setMax(mediaPlayer.getDuration());
                playerPosition.setProgress(mediaPlayer.getCurrentPosition());
                // The task stops rescheduling itself once playback pauses or ends; onPrepared and
                // the resume branch of the state button post it again.
                if (mediaPlayer.isPlaying()) mHandler.postDelayed(this, 1000);
            }
        };

        // The lists set the source and prepare the player; playback starts once it is prepared.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                playerProgress.setVisibility(View.GONE);
                miniplayer_progress.setVisibility(View.GONE);
                mini_eq.setVisibility(View.VISIBLE);
                showPlaying(true);
                miniplayerState.setVisibility(View.VISIBLE);
                mHandler.post(mUpdateTimeTask);
            }
        });

        miniplayerState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    showPlaying(false);
                } else {
                    mediaPlayer.start();
                    showPlaying(true);
                    // Removing first matters when play follows pause within a second: the task
                    // still pending from before would otherwise run too, and two chains would each
                    // reschedule themselves.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    mHandler.post(mUpdateTimeTask);
                }
            }
        });

        // Shares the online track's link, or shows and hides the bundled track's lyrics.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cat.equals("online")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, linkShare);
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                } else {
                    // Each tap flips the lyric area between shown and gone.
                    lyricArea.setVisibility(lyricArea.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        miniplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full player covers the lists until back hides it.
                player.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btnOnline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(new FragmentMusicOnline());
            }
        });
        findViewById(R.id.btnOffline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(new FragmentMusicOffline());
            }
        });
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchms_query = searchText.getText().toString();
                showList(new FragmentSearchMusic());
            }
        });

        // After re-creation the fragment manager restores the list that was in the container, such
        // as the search list; replacing it here would throw that away.
        if (savedInstanceState == null) showList(new FragmentMusicOnline());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open player and only leaves the activity when the player is already
        // hidden.
        if (player.getVisibility() == View.VISIBLE) {
            player.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    // The state button shows what a tap does: pause while playing, play while paused.
    void showPlaying(boolean playing) {
        miniplayerState.setImageResource(playing ? R.drawable.pause : R.drawable.play);
        // Both equalizers are switched together, so the mini player and the full player agree.
        if (playing) {
            mini_eq.animateBars();
            eq_player.animateBars();
        } else {
            mini_eq.stopBars();
            eq_player.stopBars();
        }
    }

    void showList(Fragment fragment) {
        // replace drops the list that was shown and adds nothing to the back stack, so back never
        // returns to an earlier list; the commit is applied when the main looper next runs, not at
        // once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
