/*
 * A RecyclerView that drops its adapter whenever it leaves the window.
 */
package com.mivorio.dev722938.app833851;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A null adapter with true removes and recycles the current item views, so the old adapter
        // is let go after detach.
        swapAdapter(null, true);
    }
}
