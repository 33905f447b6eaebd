/*
 * Launches the app through AppRunner, lets it settle, prints the online titles and saves a PNG of
 * the whole window taken with PixelCopy.
 */
package com.torvevia.master;

import static com.torvevia.master.AppRunner.*;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import com.torvevia.master.activity.MusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app as Android would, with the stub track API, prints the titles of the
 * online list and writes target/app-start.png. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MusicActivity music = launch();
        waitUntil(() -> list(music).getChildCount() > 0);
        // Ten more rounds of simulated and real time let work still running after the first rows
        // appear finish before the screenshot.
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(100);
        }
        System.out.println("Online list: " + titles(list(music)));

        // Drawn by the hardware renderer, as on a device: views that draw to their canvas's
        // size (CircularImageView) need a canvas of their own.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        View screen = music.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The callback is ignored; the idle after the request lets its work on the main looper
        // finish before the bitmap is saved.
        PixelCopy.request(music.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        idle();
        // Writes under target/, which must exist, as it does after a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }
}
