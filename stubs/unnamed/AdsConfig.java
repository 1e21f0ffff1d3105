// Stand-in for the app's ad setup, which belongs to the ad service that is not rebuilt here.
package unnamed;

public class AdsConfig {
}
