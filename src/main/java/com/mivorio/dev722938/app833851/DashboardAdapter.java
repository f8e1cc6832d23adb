/*
 * Turns the titles array into one card per entry, with each card's id equal to its position. The
 * host inflates and fills each card through its ItemBindingUtils and receives the taps through the
 * view holder. Every card image gets one height, worked out from the column width and the ratio
 * string.
 */
package com.mivorio.dev722938.app833851;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * One card per entry of R.array.activity_000_titles. Each card's image is as high as the image
 * ratio ("width:height", e.g. "3:1") gives for the width of a grid column.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private final ClickActionHost host;
    private final String[] titles;
    private final int ratioWidth;
    private final int ratioHeight;
    private int imageHeight;

    public DashboardAdapter(Context context, ClickActionHost host, String imageRatio) {
        this.host = host;
        this.titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // imageRatio must be two integers joined by a colon: a string with no colon throws
        // ArrayIndexOutOfBoundsException here, and a part that is not a number throws
        // NumberFormatException.
        String[] ratio = imageRatio.split(":");
        this.ratioWidth = Integer.parseInt(ratio[0]);
        this.ratioHeight = Integer.parseInt(ratio[1]);
        // Stable ids give each card its own transition names.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public long getItemId(int position) {
        // Using the position as the id holds because the titles array is read once in the
        // constructor and never changes.
        return position;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.LayoutManager layoutManager = ((RecyclerView) parent).getLayoutManager();
        int columns = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        // Integer math from left to right: a grid 1080 px wide with 2 columns and ratio 3:1 gives
        // 1080/2=540, then 540*1=540, then 540/3=180 px. The value is recomputed at each holder
        // creation and used by every later bind.
        imageHeight = parent.getMeasuredWidth() / columns * ratioHeight / ratioWidth;
        return new ItemViewHolder(host.getItemBindingUtils().inflate(LayoutInflater.from(parent.getContext()), parent), host);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        host.getItemBindingUtils().bind(holder.binding, titles[position], imageHeight);
    }
}
