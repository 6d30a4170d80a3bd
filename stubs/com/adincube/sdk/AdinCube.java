/*
 * Stand-in for the AdinCube ad SDK (an ad service, not rebuilt): it shows no ads and only logs,
 * under the tag "AdinCube", what it was asked to do.
 */
package com.adincube.sdk;

import android.app.Activity;
import android.util.Log;

public class AdinCube {

    private static final String TAG = "AdinCube";

    public static void setAppKey(String appKey) {
        Log.i(TAG, "setAppKey " + appKey);
    }

    public static class Interstitial {

        public static void init(Activity activity) {
            Log.i(TAG, "Interstitial.init " + activity.getClass().getSimpleName());
        }

        public static void show(Activity activity) {
            Log.i(TAG, "Interstitial.show " + activity.getClass().getSimpleName());
        }
    }

    public static class Banner {

        public static void load(BannerView bannerView) {
            Log.i(TAG, "Banner.load " + (bannerView != null));
        }
    }
}
