package com.torvevia.master.activity;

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
    public static MediaPlayer mediaPlayer;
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
    public static String linkShare;
    public static String searchms_query;

    EditText searchText;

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

        mediaPlayer = new MediaPlayer();
        mHandler = new Handler();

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

        if (savedInstanceState == null) showList(new FragmentMusicOnline());
    }

    void showList(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
