/*
 * Shows a root dashboard whose entries map to the activity class names in a string array, and
 * launches the entry that is clicked. The view holder's click forwards the adapter position, item
 * id and binding to the four-argument onItemClick. That method gives the clicked card's views
 * transition names and pairs them, with the window's status, navigation and toolbar views, for a
 * shared-element transition before it hands the class name to ActivityLauncher and resets
 * DashboardState. The remaining overrides return fixed layout, decoration, ad, analytics and
 * toolbar settings to DashboardActivity.
 */
package com.mivorio.dev722938.app833851;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorio.dev722938.app833851.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements ItemClickListener, ClickActionHost {

    /**
     * Because this is true, isParentReachable always returns false: the && short-circuits before
     * parentChecker is consulted.
     */
    private static final boolean isRoot = true;
    /**
     * Static, so a single instance is shared by every Dashboard_000 and kept after the first
     * getItemBindingUtils call creates it.
     */
    private static DefaultItemBindingUtils itemBindingUtils;
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    private boolean shouldRefresh = true;
    private boolean pendingSelection = true;

    @Override
    protected boolean isRootDashboard() {
        return isRoot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Dashboard_000_activity_title);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an instance already in the task come forward, with the
     * activities above it finished, rather than a second copy being stacked.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Recurses depth first, clearing each background's callback so the drawable no longer points
     * at its view. Children are visited before removeAllViews, because after removal getChildCount
     * is 0 and the loop would reach none of them.
     */
    private void unbindDrawables(View view) {
        if (view == null)
            return;
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            ((ViewGroup) view).removeAllViews();
        }
    }

    public void onItemClick(View child, int position, long id, ViewDataBinding dataBinding) {
        getResources().getStringArray(R.array.activity_000_titles);
        String[] classes = getResources().getStringArray(R.array.activity_000_classes);
        // A position outside the class array, such as NO_POSITION (-1) while the layout is
        // pending, is ignored, so a click there launches nothing and leaves DashboardState
        // untouched.
        if (position >= 0 && position < classes.length) {
            String selectedClass;
            String className;
            Bundle options = null;
            // When transitions are off, options stays null and only the class name reaches
            // ActivityLauncher.
            if (sceneTransitionsEnabled) {
                className = classes[position];
                Class<?> cls = ThemeUtils.getClassForName(this, className);
                int res = ThemeUtils.getAppBarStyle(cls, R.attr.app_bar_layout);
                // Shared element names depend on the app bar layout of the target activity
                boolean noImageBg = true, transparentBg = false;
                // Example: collapsing_app_bar_with_image gives transparentBg true and noImageBg
                // false, so a non-color image maps to "activity_image" and the title to
                // "collapsing_toolbar". standard_app_bar_no_image keeps the defaults, so the image
                // maps to "app_bar_layout" and the title to "toolbar". Any unlisted layout counts
                // as having an image.
                switch (res) {
                    case R.layout.collapsing_app_bar_no_image:
                        transparentBg = true;
                        break;
                    case R.layout.collapsing_app_bar_with_image:
                        transparentBg = true;
                        noImageBg = false;
                        break;
                    case R.layout.standard_app_bar_no_image:
                        break;
                    default:
                        noImageBg = false;
                        break;
                }
                DashboardItemBinding binding = getBinding(dataBinding);
                CardView root = binding.itemRoot;
                if (root != null) {
                    // Adding the item id keeps each card's transition names distinct within the
                    // list.
                    ViewCompat.setTransitionName(root, "item_root_" + id);
                }
                ImageView imageView = binding.itemImage;
                if (imageView != null) {
                    ViewCompat.setTransitionName(imageView, "item_image_" + id);
                }
                View statusBar = findViewById(android.R.id.statusBarBackground);
                View navigationBar = findViewById(android.R.id.navigationBarBackground);
                List<Pair<View, String>> views = new ArrayList<>(8);
                if (imageView != null) {
                    // A plain ColorDrawable, or a target without an image, morphs into the
                    // target's app bar instead of its image.
                    if (!(imageView.getDrawable() instanceof ColorDrawable) && !noImageBg) {
                        views.add(Pair.create(imageView, "activity_image"));
                    } else {
                        views.add(Pair.create(imageView, "app_bar_layout"));
                    }
                }
                TextView title = binding.itemTitle;
                if (title != null) {
                    ViewCompat.setTransitionName(title, "item_title_" + id);
                    views.add(Pair.create(title, transparentBg ? "collapsing_toolbar" : "toolbar"));
                }
                // The status and navigation bar backgrounds are added only where the window has
                // those decor views: a shared element must not be null.
                if (statusBar != null)
                    views.add(Pair.create(statusBar, "android:status:background"));
                if (navigationBar != null)
                    views.add(Pair.create(navigationBar, "android:navigation:background"));
                // The dashboard's own toolbar is always shared, whatever the target's app bar
                // style.
                views.add(Pair.create(toolbar, "toolbar"));

                selectedClass = classes[position];
                // Generic arrays cannot be created directly, so a raw Pair array is filled from
                // the list for the varargs call.
                Pair<View, String>[] pairs = new Pair[views.size()];
                views.toArray(pairs);
                options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs).toBundle();
            } else {
                selectedClass = classes[position];
            }
            ActivityLauncher.launch(this, selectedClass, options);
            // State is reset only after a launch; clicks outside the array leave it unchanged.
            DashboardState.isLoading = false;
            DashboardState.position = 0;
        }
    }

    @Override
    public void onItemClick(View root, ItemViewHolder viewHolder) {
        // getAdapterPosition can be NO_POSITION (-1) while the layout is pending; that click is
        // ignored.
        onItemClick(root, viewHolder.getAdapterPosition(), viewHolder.getItemId(), viewHolder.binding);
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // Lazy creation on first call; later calls from any instance return the same object.
        if (itemBindingUtils == null) {
            itemBindingUtils = new DefaultItemBindingUtils();
        }
        return itemBindingUtils;
    }

    @Override
    protected DashboardAdapter createAdapter() {
        return new DashboardAdapter(this, this, "3:1");
    }

    /**
     * Class.cast throws ClassCastException when the binding is of another type and returns null
     * for null.
     */
    public DashboardItemBinding getBinding(ViewDataBinding binding) {
        return DashboardItemBinding.class.cast(binding);
    }

    public Class<DashboardItemBinding> getItemBindingClass() {
        return DashboardItemBinding.class;
    }

    @Override
    protected boolean getShowAdsOnDashboard() {
        return true;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected float getDecorationSize() {
        return 4;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    /**
     * The minimum span count equals the portrait maximum, so only landscape can differ (4 versus
     * 5).
     */
    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected int getBackgroundImageDrawableId() {
        return 0;
    }

    @Override
    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Dashboard_000_activity_title);
    }

    @Override
    protected boolean isHiddenActivity() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Always false here, since isRootDashboard returns true.
        return !isRootDashboard() && (parentChecker.isReachable(this, "material"));
    }

    @Override
    protected boolean isShareActionEnabled() {
        return true;
    }

    /**
     * Parent and child class names come from the same array that onItemClick indexes.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        // Reads from the given context's resources, not this activity's, so it also works when
        // called with another context.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.material_dashboard_vertical_main);
    }

}
