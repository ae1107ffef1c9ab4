/*
 * Checks that CommonViewHolder.get finds a child by id and still returns that same View after the
 * child is removed, so the second result must come from what the first call kept, not from a new
 * search.
 */
package com.hf.step.adapter;

import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonViewHolderTest {

    @Test
    public void childFoundOnceThenServedFromTag() {
        FrameLayout item = new FrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(item.getContext());
        child.setId(7);
        item.addView(child);
        assertSame(child, CommonViewHolder.get(item, 7));
        item.removeView(child);
        assertSame(child, CommonViewHolder.get(item, 7));
    }
}
