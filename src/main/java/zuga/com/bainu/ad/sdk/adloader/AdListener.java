package zuga.com.bainu.ad.sdk.adloader;

/**
 * Implemented by the host app to hear of its native ad.
 */
public interface AdListener {
    void onAdShow();

    void onAdClicked();
}
