package com.mivorio.dev722938.app833851;

import android.view.View;

/**
 * Told which dashboard card was tapped.
 */
public interface ItemClickListener {
    void onItemClick(View root, ItemViewHolder viewHolder);
}
