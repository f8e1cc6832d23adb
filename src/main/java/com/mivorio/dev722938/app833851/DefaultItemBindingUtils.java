/*
 * Inflates dashboard_item cards through their generated binding class. It fills each card with its
 * title and a solid block of the colour ThemeResolver gives, set to the height the adapter worked
 * out.
 */
package com.mivorio.dev722938.app833851;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivorio.dev722938.app833851.databinding.DashboardItemBinding;

/**
 * Binds dashboard_item cards: the title, and a plain band of the theme's primary colour as image.
 */
public class DefaultItemBindingUtils implements ItemBindingUtils {

    @Override
    public ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return DashboardItemBinding.inflate(inflater, parent, false);
    }

    @Override
    public void bind(ViewDataBinding binding, String title, int imageHeight) {
        DashboardItemBinding item = (DashboardItemBinding) binding;
        item.itemTitle.setText(title);
        item.itemImage.setImageDrawable(new ColorDrawable(ThemeResolver.resolveColor(item.itemImage.getContext())));
        // The layout params are changed in place, not set again, so the new height applies at the
        // view's next layout pass.
        item.itemImage.getLayoutParams().height = imageHeight;
    }
}
