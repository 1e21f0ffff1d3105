/*
 * Runs the app once end to end under Robolectric: splash, the screen it hands over to, and a drawn
 * picture of that screen. The search server is started and set as the upload URL first, so any
 * search made during start-up reaches it rather than the network. Robolectric only records
 * activities that are started, so the splash's next started intent is built into a real start
 * screen by hand.
 */
package com.gardanex.searchimage;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import searchbyimage.SearchByImageServer;

/**
 * The README's start command: launches the app as Android's launcher would, lets the splash's 3 s
 * pass, prints the screen now showing and writes a PNG of its window to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Impirial_resultactivity.searchUploadUrl = SearchByImageServer.start().uploadUrl();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(Impirial_splashactivity.class, launch).setup().get();
        // Three simulated seconds reach the splash's hand-off, so its next started intent is the
        // start screen's.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity screen = Robolectric.buildActivity(Impirial_mainactivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("Showing: " + screen.getClass().getName());

        View window = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, so a target directory has to exist there
        // or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start-screen.png");
    }
}
