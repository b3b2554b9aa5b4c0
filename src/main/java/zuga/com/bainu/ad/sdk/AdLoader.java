/*
 * Entry point of the SDK: init keeps the Application for getApp, wraps the access token and tag id
 * into AuthConfig and TagInfo for AdService, and submits the resend of queued reports to the
 * shared executor, so init returns before that resend runs. getApp is null until init.
 */
package zuga.com.bainu.ad.sdk;

import android.app.Application;

import ad.tracking.AdReporter;
import ads.sdk.internal.core.impl.manager.AdService;
import ads.sdk.internal.core.impl.model.AuthConfig;
import ads.sdk.internal.core.impl.model.TagInfo;
import app.net.AdExecutors;

public class AdLoader {
    private static Application app;

    public static Application getApp() {
        return app;
    }

    /**
     * The one call a host app makes at start; it also resends the reports queued before.
     */
    public static void init(Application app, String accessToken, String tagId) {
        AdLoader.app = app;
        AuthConfig auth = new AuthConfig();
        auth.accessToken = accessToken;
        TagInfo tagInfo = new TagInfo();
        tagInfo.tagId = tagId;
        AdService.getInstance().setConfig(auth, tagInfo);

        AdExecutors.executor.submit(new Runnable() {
            @Override
            public void run() {
                new AdReporter().submitPendingAds();
            }
        });
    }
}
