package com.mivorio.dev722938.app833851;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * An ImageView waiting for the image of an asset path. The view's tag names the path it waits
 * for; a view whose tag has changed since (it was recycled for another photo, or already filled)
 * is left alone.
 */
public final class ImageRequest {

    private final ImageView imageView;
    private final String assetPath;

    public ImageRequest(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    void deliver(BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
