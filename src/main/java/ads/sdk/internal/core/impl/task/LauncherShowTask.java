package ads.sdk.internal.core.impl.task;

import ad.tracking.AdPrefs;
import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;

/**
 * Reports the launcher ad's exposure, or queues it for AdReporter.submitPendingAds when that fails.
 */
public class LauncherShowTask implements Runnable {
    private final LauncherAdActivity activity;

    public LauncherShowTask(LauncherAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String token = activity.launcherAd.token;
        if (!activity.reporter.reportShown(token)) {
            AdPrefs.addToSet("need-submit-shown-ads", token, AdLoader.getApp());
        }
    }
}
