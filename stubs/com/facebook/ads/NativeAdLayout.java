// Stand-in for the Facebook Audience Network SDK, whose served build keeps its logic in a DEX
// that a JVM cannot load; ads are a service that is not rebuilt here.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
