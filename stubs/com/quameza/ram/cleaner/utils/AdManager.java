package com.quameza.ram.cleaner.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which can't be had here: it keeps the calls of the battery booster
 * and shows no ad, leaving the containers empty.
 */
public class AdManager {
    public AdManager(Context context) {
    }

    public void bannerAds(LinearLayout container) {
    }

    public static void NativeAdCustom(Activity activity, LinearLayout container) {
    }
}
