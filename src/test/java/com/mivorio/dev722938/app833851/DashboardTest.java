/*
 * Drives the dashboard under Robolectric. A tap on each card must start the class at that index of
 * activity_000_classes and leave DashboardState back at position 0 and not loading. A holder with
 * no adapter position must start nothing. ThemeUtils must read the app bar layout from the target
 * activity's theme.
 */
package com.mivorio.dev722938.app833851;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void tappingACardOpensItsScreenAndResetsTheDashboardState() {
        String[] classes = Screens.startLauncher().getResources().getStringArray(R.array.activity_000_classes);
        for (int card = 0; card < classes.length; card++) {
            // The dashboard is started afresh for each card, so each tap is checked on a dashboard
            // with no earlier tap.
            Activity dashboard = Screens.startLauncher();
            View root = ((RecyclerView) dashboard.findViewById(R.id.recycler)).getChildAt(card);

            root.performClick();

            Intent started = Screens.nextStarted(dashboard);
            assertEquals(classes[card], started.getComponent().getClassName());
            assertEquals(0, DashboardState.position);
            assertFalse(DashboardState.isLoading);
            // The scene-transition branch named the card through its binding.
            assertEquals("item_root_" + card, ViewCompat.getTransitionName(root));
            assertEquals("item_title_" + card, ViewCompat.getTransitionName(root.findViewById(R.id.item_title)));
        }
    }

    @Test
    public void aTapOnACardWithNoAdapterPositionYetOpensNothing() {
        Activity dashboard = Screens.startLauncher();
        RecyclerView cards = (RecyclerView) dashboard.findViewById(R.id.recycler);
        // A holder that is not laid out yet reports NO_POSITION.
        RecyclerView.ViewHolder pending = cards.getAdapter().createViewHolder(cards, 0);

        pending.itemView.performClick();

        assertNull(Screens.nextStarted(dashboard));
    }

    @Test
    public void theAppBarLayoutComesFromTheTargetActivitysTheme() {
        Screens.startLauncher();
        assertEquals(R.layout.standard_app_bar_no_image, ThemeUtils.getAppBarStyle(Gallery162141.class, R.attr.app_bar_layout));
        // The unknown name gives a null class, which getAppBarStyle turns into 0 before it asks
        // the package manager anything.
        assertEquals(0, ThemeUtils.getAppBarStyle(ThemeUtils.getClassForName(Screens.startLauncher(), "no.such.Screen"), R.attr.app_bar_layout));
    }
}
