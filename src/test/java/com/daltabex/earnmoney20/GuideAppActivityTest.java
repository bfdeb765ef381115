/*
 * Checks that the guide pager ends in MainActivity both ways. Four Next clicks reach the fifth
 * page, at index 4, where Next reads Start and Skip is gone, and one more click finishes the
 * guide. A fresh guide left through Skip also finishes and starts MainActivity.
 */
package com.daltabex.earnmoney20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.daltabex.earnmoney20.core.acts.GuideAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GuideAppActivityTest {

    @Test
    public void nextThroughTheFivePagesOrSkipEndsInMain() {
        GuideAppActivity guide = Robolectric.buildActivity(GuideAppActivity.class).setup().get();
        Button next = guide.findViewById(R.id.btn_guide_next);
        // Four clicks move from page 0 to page 4, the last of five.
        for (int i = 0; i < 4; i++) next.performClick();
        assertEquals(4, guide.pager.getCurrentItem());
        assertEquals("Start", next.getText().toString());
        assertEquals(View.GONE, guide.skipButton.getVisibility());
        next.performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        GuideAppActivity skipped = Robolectric.buildActivity(GuideAppActivity.class).setup().get();
        skipped.findViewById(R.id.btn_guide_skip).performClick();
        assertTrue(skipped.isFinishing());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }
}
