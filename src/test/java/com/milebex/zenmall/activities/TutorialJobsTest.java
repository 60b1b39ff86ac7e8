/*
 * Pages through TutorialActivity's three pages with its arrows and checks on each page which of
 * back, forward and ready are visible. It then taps ready on the last page and expects
 * HomeActivity to start and the tutorial to finish.
 */
package com.milebex.zenmall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.milebex.zenmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the tutorial shown after every sign-in. */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobsTest {

    @Test
    public void arrowsPageThroughAndTheLastPagesButtonOpensHome() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View back = tutorial.findViewById(R.id.arrow_back);
        View forward = tutorial.findViewById(R.id.arrow_forward);
        View ready = tutorial.findViewById(android.R.id.button1);
        // On the first page only the forward arrow shows.
        assertShown(tutorial, 0, View.GONE, View.VISIBLE, View.GONE);

        forward.performClick();
        assertShown(tutorial, 1, View.VISIBLE, View.VISIBLE, View.GONE);
        forward.performClick();
        // On the last page the forward arrow gives way to the ready button.
        assertShown(tutorial, 2, View.VISIBLE, View.GONE, View.VISIBLE);
        back.performClick();
        assertShown(tutorial, 1, View.VISIBLE, View.VISIBLE, View.GONE);
        forward.performClick();

        ready.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing()); // Back from Home doesn't return to it
    }

    /**
     * Checks the pager's current page together with the visibility of all three controls.
     */
    private static void assertShown(TutorialActivity tutorial, int page, int back, int forward, int ready) {
        assertEquals(page, ((ViewPager) tutorial.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(back, tutorial.findViewById(R.id.arrow_back).getVisibility());
        assertEquals(forward, tutorial.findViewById(R.id.arrow_forward).getVisibility());
        assertEquals(ready, tutorial.findViewById(android.R.id.button1).getVisibility());
    }
}
