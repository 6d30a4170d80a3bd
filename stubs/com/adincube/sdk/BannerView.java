/*
 * Stand-in for the AdinCube ad SDK's banner view (an ad service, not rebuilt): an empty frame.
 */
package com.adincube.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
