package com.mivorio.dev722938.app833851;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * The base of every screen: it applies the detail overrides to detail screens, sets the content
 * view, and makes the layout's toolbar the action bar, with Up to the dashboard where the parent
 * is reachable.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    /**
     * Decides whether Up leads somewhere from a screen.
     */
    public static class ParentChecker {

        private static final String CONTENT_SUFFIX = "_Content";

        /**
         * True when the parent is a dashboard of the given style that lists the screen: the
         * screen's class, or for a detail screen the index it belongs to, is one of its
         * getParentClassNamesArray(). This app's dashboard is a "material" one.
         */
        public boolean isReachable(MivorioActivity activity, String dashboardStyle) {
            if (!"material".equals(dashboardStyle)) {
                return false;
            }
            String name = activity.getClass().getName();
            if (name.endsWith(CONTENT_SUFFIX)) {
                name = name.substring(0, name.length() - CONTENT_SUFFIX.length());
            }
            return Arrays.asList(activity.getParentClassNamesArray()).contains(name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ThemeResolver.resolveColor(this));
        }
        setContentView();
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && isToolbarEnabled()) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    public void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            startActivity(Dashboard_000.createIntent(this));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when an ad is to be loaded again later; the screens reload theirs.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * The DetailOverrides style applied to a detail screen: unpinned, with or without a background
     * image as the screen's app bar layout has one.
     */
    protected int getDetailOverridesResId() {
        int appBar = ThemeUtils.getAppBarStyle(getClass(), R.attr.app_bar_layout);
        return appBar == R.layout.collapsing_app_bar_with_image
                ? R.style.DetailOverrides_UnpinnedWithBackgroundImage : R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isDetailActivity();

    /**
     * True when the screen colours the status bar with the theme's primary colour.
     */
    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    /**
     * The classes that the screen's parent dashboard lists.
     */
    public abstract String[] getParentClassNamesArray();

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();
}
