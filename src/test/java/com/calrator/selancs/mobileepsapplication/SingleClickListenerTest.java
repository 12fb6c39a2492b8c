/*
 * Clicks a plain View through a SingleClickListener under Robolectric and counts the clicks that
 * reach performClick, moving time with the main looper's idleFor between clicks.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SingleClickListenerTest {

    /**
     * The anonymous listener can change this counter; JUnit makes a fresh test instance per test,
     * so it starts at 0.
     */
    private int mClicks;

    // A second click within 1 s of the last passed one is dropped; one more than 1 s later passes
    @Test
    public void secondClickWithinOneSecondIsDropped() {
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                mClicks++;
            }
        });
        button.performClick();
        assertEquals(1, mClicks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        button.performClick();
        assertEquals(1, mClicks);
        // Now 999 + 2 = 1001 ms after the first click; the dropped click at 999 ms must not
        // restart the window, or this click would be dropped too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        button.performClick();
        assertEquals(2, mClicks);
    }
}
