// Stand-in for the app's ad setup, which belongs to the ad service that is not rebuilt here.
package unnamed;

import android.content.Context;

public class AdsInitializer {
    public static void init(Context context, AdsConfig adsConfig) {
    }
}
