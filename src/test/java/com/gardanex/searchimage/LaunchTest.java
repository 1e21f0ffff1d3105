/*
 * Robolectric tests of the splash screen's delayed hand-off to the start screen, driven by
 * advancing the main looper's clock. The first test checks that nothing starts before 3 s and that
 * the start screen follows right at 3 s with the interstitial loaded; the second checks that
 * leaving early cancels the hand-off.
 */
package com.gardanex.searchimage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashLoadsTheAdAndOpensTheStartScreenAfterThreeSeconds() {
        Impirial_splashactivity splash = Robolectric.buildActivity(Impirial_splashactivity.class).setup().get();
        // At 2.9 s the interstitial has loaded but the delayed start hasn't fired yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(Impirial_splashactivity.interstitialAd.isAdLoaded());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 100 ms more reaches the 3 s mark.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Impirial_mainactivity.class.getName(), next.getComponent().getClassName());
        assertEquals("isaddshow", next.getStringExtra("isaddshow"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftByBackOpensNothingAfterwards() {
        ActivityController<Impirial_splashactivity> controller = Robolectric.buildActivity(Impirial_splashactivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Even a full 3 s after destruction, nothing is started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
