package zuga.com.bainu.ad.sdk.adloader;

import zuga.com.bainu.ad.sdk.view.AdMediaView;

/**
 * Implemented by the host app to hear of taps on its native ad's media.
 */
public interface NativeAdListener {
    void onMediaViewClick(AdMediaView mediaView);
}
