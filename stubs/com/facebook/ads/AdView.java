// Stand-in for the Facebook Audience Network SDK, whose served build keeps its logic in a DEX
// that a JVM cannot load; ads are a service that is not rebuilt here.
// A plain, empty View: the banner loads nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A BANNER_320_50 banner is 50 dp high.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
