package ads.sdk.internal.core.impl.task;

import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;

/**
 * Reports the launcher ad's click; AdReporter queues it when that fails.
 */
public class LauncherClickTask implements Runnable {
    private final LauncherAdActivity activity;

    public LauncherClickTask(LauncherAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reporter.recordClick(activity.launcherAd.token);
    }
}
