/*
 * Checks under Robolectric that the launcher opens Dashboard_000 with its title in the toolbar,
 * and shows one card for each entry of activity_000_titles, in the same order.
 */
package com.mivorio.dev722938.app833851;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsDashboardTitleAndOneCardPerGallery() {
        Activity activity = Screens.startLauncher();

        assertEquals(Dashboard_000.class, activity.getClass());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.Dashboard_000_activity_title), toolbar.getTitle().toString());
        String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recycler);
        // getChildCount counts only the laid-out children, so this holds only while every card
        // fits in the recycler.
        assertEquals(titles.length, cards.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) cards.getChildAt(i).findViewById(R.id.item_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
