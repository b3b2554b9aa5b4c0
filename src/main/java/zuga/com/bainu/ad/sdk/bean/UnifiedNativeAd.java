/*
 * Wraps the ad position string; ExampleHost uses the same key for AdCache and its builder.
 */
package zuga.com.bainu.ad.sdk.bean;

public class UnifiedNativeAd {
    private final String adPosition;

    public UnifiedNativeAd(String adPosition) {
        this.adPosition = adPosition;
    }

    public String getAdPosition() {
        return adPosition;
    }
}
