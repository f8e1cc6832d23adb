/*
 * Binds the dashboard_item layout's views to typed fields. inflate builds the view tree and passes
 * it to bind, which finds the image and title by id and uses the root view itself as the card.
 */
package com.mivorio.dev722938.app833851.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorio.dev722938.app833851.R;

/**
 * The binding of layout dashboard_item, written by hand in the form that data binding generates
 * (its compiler does not run in this build): one field per view id.
 */
public class DashboardItemBinding extends ViewDataBinding {

    public final CardView itemRoot;
    public final ImageView itemImage;
    public final TextView itemTitle;

    protected DashboardItemBinding(Object bindingComponent, View root, int localFieldCount,
                                   CardView itemRoot, ImageView itemImage, TextView itemTitle) {
        super(bindingComponent, root, localFieldCount);
        this.itemRoot = itemRoot;
        this.itemImage = itemImage;
        this.itemTitle = itemTitle;
    }

    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The view is inflated unattached and then added by hand. The binding is built from the
        // item view itself, not from the parent that an attaching inflate would return.
        View view = inflater.inflate(R.layout.dashboard_item, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }

    public static DashboardItemBinding bind(View view) {
        // The root view of the layout must itself be a CardView, or this cast throws.
        return new DashboardItemBinding(null, view, 0, (CardView) view,
                (ImageView) view.findViewById(R.id.item_image), (TextView) view.findViewById(R.id.item_title));
    }
}
