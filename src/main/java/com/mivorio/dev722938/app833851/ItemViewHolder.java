/*
 * Wraps one dashboard card's binding. A tap on the card stores the card's adapter position and a
 * loading flag in the static DashboardState, then hands the tap to the listener.
 */
package com.mivorio.dev722938.app833851;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds one dashboard card and hands its taps to the listener.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ViewDataBinding binding;
    private final ItemClickListener listener;

    public ItemViewHolder(ViewDataBinding binding, ItemClickListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // This is NO_POSITION for a holder that is not laid out yet.
        DashboardState.position = getAdapterPosition();
        DashboardState.isLoading = true;
        listener.onItemClick(view, this);
    }
}
