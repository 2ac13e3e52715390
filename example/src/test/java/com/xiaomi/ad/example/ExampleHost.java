/*
 * Starts ExampleActivity under Robolectric and drives its main looper for about three seconds of
 * wall time, so that the delayed ad answers are delivered to their listeners.
 */
package com.xiaomi.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example app under Robolectric, its host here, and runs its main looper for a while
 * so that the ads arrive; README names the command. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws InterruptedException {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 50 ms on and runs what has come due, so an answer
            // posted 100 ms ahead runs by the second pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
