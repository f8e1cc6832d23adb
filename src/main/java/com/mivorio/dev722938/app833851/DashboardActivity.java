/*
 * Sets up a dashboard screen in onCreate. The RecyclerView found under R.id.recycler gets a grid
 * of getLayoutColumns() columns, optional card spacing and a background drawable, then the adapter
 * from createAdapter(). The ad container is handled when the subclass asks for it. Subclasses
 * answer every setting through the abstract getters, and onCreate reads each of these settings
 * once.
 */
package com.mivorio.dev722938.app833851;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A dashboard: a grid of cards, one per screen it opens, from the adapter createAdapter() gives.
 */
public abstract class DashboardActivity extends MivorioActivity {

    /**
     * Cards get shared-element transition names where the platform has scene transitions.
     */
    protected boolean sceneTransitionsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must hold R.id.recycler once super.onCreate returns; if it does not,
        // recyclerView is null and the next line throws.
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getLayoutColumns()));
        // Only type 1 adds spacing; any other value leaves the cards flush against each other.
        if (getDecorationType() == 1) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(this, getDecorationSize()));
        }
        // The drawable id is read only when the background is enabled.
        if (getBackgroundImageEnabled()) {
            recyclerView.setBackgroundResource(getBackgroundImageDrawableId());
        }
        // The layout manager is set before the adapter, so DashboardAdapter.onCreateViewHolder
        // finds a GridLayoutManager and can divide the width by its span count.
        recyclerView.setAdapter(createAdapter());
        if (getShowAdsOnDashboard()) {
            // AdHelper hides this container, so it takes no room on the dashboard.
            AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
        }
    }

    protected abstract boolean isRootDashboard();

    protected abstract DashboardAdapter createAdapter();

    protected abstract boolean getShowAdsOnDashboard();

    /**
     * 1 puts getDecorationSize() dp of spacing between the cards.
     */
    protected abstract int getDecorationType();

    protected abstract float getDecorationSize();

    /**
     * The grid's column count.
     */
    protected abstract int getLayoutColumns();

    protected abstract int getLayoutStyle();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract float getLayoutMinSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract int getBackgroundImageDrawableId();

    protected abstract boolean getBackgroundImageEnabled();

    protected abstract boolean isHiddenActivity();

    protected abstract boolean isShareActionEnabled();

    public abstract String[] getClassNamesArray(Context context);
}
