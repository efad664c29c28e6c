/*
 * Starts the launch activity from an ACTION_MAIN intent and checks that it hands over to
 * MainActivity2, after its countdown or at once on skip. The countdown test records every text the
 * skip button shows through a TextWatcher and polls until the screen finishes. Both tests also
 * check that MainActivity2 is the only screen started.
 */
package com.dalribex.template.home;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch screen: it counts down on its skip button and then opens the home map; skip opens it at once.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends HomeFlow {

    /** Launched from the home screen's icon: no extras. */
    private StartActivity launch() {
        return start(StartActivity.class, new Intent(Intent.ACTION_MAIN)).get();
    }

    @Test
    public void countdownOpensTheHomeMap() throws Exception {
        StartActivity screen = launch();
        List<String> shown = new ArrayList<>();
        // The text shown before the watcher is attached is recorded by hand, since the watcher
        // only sees later changes.
        shown.add(text(screen, R.id.btn_close));
        ((TextView) screen.findViewById(R.id.btn_close)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // afterTextChanged runs for every new text the button is given.
                shown.add(s.toString());
            }
        });

        TestServer.waitUntil(screen::isFinishing);
        assertEquals(MainActivity2.class.getName(), opened(screen));
        // No second screen was started after the home map.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // one second a step, from the first tick on
        List<String> countdown = Arrays.asList("跳转4s", "跳转3s", "跳转2s", "跳转1s");
        // The recorded list is the failure message, so a short countdown shows what was seen.
        assertTrue(shown.toString(), shown.size() >= 4);
        // Only the last four texts are compared, so the initial label is ignored: with five
        // recorded, subList(1, 5) is checked.
        assertEquals(countdown, shown.subList(shown.size() - 4, shown.size()));
    }

    @Test
    public void skipOpensTheHomeMapAtOnce() {
        StartActivity screen = launch();

        // A click on the same button that shows the countdown skips it.
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity2.class.getName(), opened(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
