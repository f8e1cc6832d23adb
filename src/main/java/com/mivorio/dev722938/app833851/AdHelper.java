package com.mivorio.dev722938.app833851;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev722938.app833851.ads.AdPlacement;

/**
 * Stand-in for the ad service, which is not part of this app: no ad is ever loaded or shown. The
 * screens' ad containers are hidden so that they take no room.
 */
public final class AdHelper {

    private AdHelper() {
    }

    public static void loadAd(Activity activity, LinearLayout container) {
        loadAd(activity, container, AdPlacement.CONTENT);
    }

    public static void loadAd(Activity activity, LinearLayout container, AdPlacement placement) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
