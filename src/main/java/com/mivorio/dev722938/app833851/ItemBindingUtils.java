package com.mivorio.dev722938.app833851;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Makes and fills the binding of one dashboard card.
 */
public interface ItemBindingUtils {

    ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent);

    /**
     * Shows the card's title, and gives its image the height that the grid's image ratio asks for.
     */
    void bind(ViewDataBinding binding, String title, int imageHeight);
}
