/*
 * Reports ad impressions and clicks to the ad server, and keeps failed ones as two persisted token
 * sets for later retry. reportShown and reportClick each POST one token with the current access
 * token and tag id. recordClick queues a click token when its report fails, and submitPendingAds
 * walks both queues, dropping each token that now reports successfully. The calls do blocking
 * network and disk I/O; the callers shown run them on an executor.
 */
package ad.tracking;

import android.text.TextUtils;

import java.util.Set;

import ads.sdk.internal.core.impl.manager.AdService;
import ads.sdk.internal.core.impl.model.AuthConfig;
import ads.sdk.internal.core.impl.model.TagInfo;
import app.net.HttpClient2;
import app.net.HttpRequest;

public class AdReporter {
    public boolean submitPendingAds() {
        // removeFromSet stores a fresh copy rather than changing these sets, so removing tokens
        // inside the loops below does not disturb the iteration.
        Set<String> shown = AdPrefs.getStringSet(zuga.com.bainu.ad.sdk.AdLoader.getApp(), "need-submit-shown-ads");
        Set<String> clicked = AdPrefs.getStringSet(zuga.com.bainu.ad.sdk.AdLoader.getApp(), "need-submit-clicked-ads");
        if (shown.isEmpty() && clicked.isEmpty()) {
            return true;
        }
        // A failed token stays queued for the next call, and the loop keeps going, so one failure
        // does not hold back the rest. The result is true only if every pending token was sent.
        boolean successAllShown = true;
        if (!shown.isEmpty()) {
            for (String item : shown) {
                if (reportShown(item)) {
                    AdPrefs.removeFromSet("need-submit-shown-ads", item, zuga.com.bainu.ad.sdk.AdLoader.getApp());
                } else {
                    successAllShown = false;
                }
            }
        }
        boolean successAllClicked = true;
        if (!clicked.isEmpty()) {
            for (String item : clicked) {
                if (reportClick(item)) {
                    AdPrefs.removeFromSet("need-submit-clicked-ads", item, zuga.com.bainu.ad.sdk.AdLoader.getApp());
                } else {
                    successAllClicked = false;
                }
            }
        }

        return successAllShown && successAllClicked;
    }

    public boolean recordClick(String token) {
        // Only failed clicks are persisted. A successful click leaves no trace here.
        boolean success = reportClick(token);
        if (!success) AdPrefs.addToSet("need-submit-clicked-ads", token, zuga.com.bainu.ad.sdk.AdLoader.getApp());
        return success;
    }

    public final boolean reportShown(String token) {
        // Without a token, an access token or a tag id, no request is made and false is returned.
        // Callers count this as a failure, so the token is queued.
        if (TextUtils.isEmpty(token)) return false;
        AuthConfig auth = AdService.getInstance().getAuthConfig(false);
        if (auth == null || TextUtils.isEmpty(auth.accessToken)) return false;
        TagInfo tagInfo = AdService.Holder.INSTANCE.getTagInfo(false);
        if (tagInfo == null || TextUtils.isEmpty(tagInfo.tagId)) return false;

        HttpRequest request = new HttpRequest();
        // The "ad.server" system property overrides the base URL. Success means only that sendPost
        // returned non-null; the response body is not inspected.
        request.url = System.getProperty("ad.server", "https://203.0.113.10") + "/v1/ad-determine-exposure";
        request.addParam("access_token", auth.accessToken);
        request.addParam("tagId", tagInfo.tagId);
        request.addParam("token", token);
        return HttpClient2.instance.sendPost(request) != null;
    }

    public final boolean reportClick(String token) {
        if (TextUtils.isEmpty(token)) return false;
        AuthConfig auth = AdService.getInstance().getAuthConfig(false);
        if (auth == null || TextUtils.isEmpty(auth.accessToken)) return false;
        TagInfo tagInfo = AdService.Holder.INSTANCE.getTagInfo(false);
        if (tagInfo == null || TextUtils.isEmpty(tagInfo.tagId)) return false;

        HttpRequest request = new HttpRequest();
        // Same request as reportShown, except for the endpoint path.
        request.url = System.getProperty("ad.server", "https://203.0.113.10") + "/v1/ad-click";
        request.addParam("access_token", auth.accessToken);
        request.addParam("tagId", tagInfo.tagId);
        request.addParam("token", token);
        return HttpClient2.instance.sendPost(request) != null;
    }
}
