/*
 * Helpers the tests call to drive the app through Robolectric as a user would. launch must come
 * first in each test: it starts the stub API, runs whatever activity the manifest declares as
 * launcher, follows the intent that activity starts and builds MusicActivity from it.
 * Robolectric's main looper is paused, so nothing posted runs until idle advances its clock;
 * waitUntil pairs that with real sleeps so background fetches and the HTTP server can finish.
 */
package com.torvevia.master;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.torvevia.master.activity.MusicActivity;
import com.torvevia.master.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import trackapi.TrackApiServer;

/** Runs the app under Robolectric as a user would: launcher, taps, waits. */
public class AppRunner {

    /** Starts the stub track API at the address of the berudu string, once per JVM. */
    public static void startApi() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        try {
            TrackApiServer.start(Integer.parseInt(context.getString(R.string.berudu).replaceAll("\\D", "")), Paths.get("stubs/api"));
        } catch (BindException alreadyRunning) {
        }
    }

    /** Launches the manifest's launcher activity and then the activity that it starts. */
    public static MusicActivity launch() throws Exception {
        startApi();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Robolectric only records the intent passed to startActivity; nothing starts until it is
        // built below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        SplashActivity.adCount = 0; // as in a new process
        MusicActivity music = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(MusicActivity.class), next).setup().get();
        idle();
        return music;
    }

    public static void idle() {
        // Advances the paused clock by 100 ms and runs whatever falls due, such as fragment
        // commits and results posted from background threads.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main thread and the background threads run until done holds, for 10 s at most. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms real sleep give 10 s; on timeout it returns quietly and the caller's
        // assertion fails instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
    }

    /** Taps a button of MusicActivity and waits until the list that it opens shows rows. */
    public static void open(MusicActivity music, int button) throws InterruptedException {
        music.findViewById(button).performClick();
        idle();
        waitUntil(() -> list(music).getChildCount() > 0);
    }

    /** Types the query into the search box and opens the search list. */
    public static void search(MusicActivity music, String query) throws InterruptedException {
        ((EditText) music.findViewById(R.id.searchText)).setText(query);
        open(music, R.id.btnSearch);
    }

    public static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recViewMusic);
    }

    /** The titles of the rows that the list shows. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.track_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Taps the row at position, as a finger down and up on its middle, long enough after the last
     * tap not to make a double tap; the main thread waits.
     */
    public static void tap(RecyclerView list, int position) {
        // Advancing the clock first keeps GestureDetector from taking this tap as the second half
        // of a double tap, which would give no tap-up and so no click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        // Null unless the row is laid out on screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down is well under the long-press timeout, so the detector sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
