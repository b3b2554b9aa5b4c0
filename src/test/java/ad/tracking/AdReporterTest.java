/*
 * Checks AdReporter's queue of failed reports against SdkTest's local server: failed sends are
 * stored in AdPrefs sets, submitPendingAds resends them and clears those that went through, init
 * triggers that resend, and nothing is sent without a token or access token.
 */
package ad.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Set;

import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.SdkTest;

public class AdReporterTest extends SdkTest {
    @Test
    public void submitPendingAdsResendsQueuedReportsAndDropsThoseThatGoThrough() throws Exception {
        AdReporter reporter = new AdReporter();
        // A 500 answer makes every send fail, so the click is queued.
        status = 500;
        assertFalse(reporter.recordClick("click-1"));
        AdPrefs.addToSet("need-submit-shown-ads", "shown-1", app);
        // Still failing, so both queues keep their tokens.
        assertFalse(reporter.submitPendingAds());
        assertEquals(Set.of("click-1"), AdPrefs.getStringSet(app, "need-submit-clicked-ads"));
        assertEquals(Set.of("shown-1"), AdPrefs.getStringSet(app, "need-submit-shown-ads"));

        requests.clear();
        status = 200;
        assertTrue(reporter.submitPendingAds());
        // Compared as a set because the order of the two resends is not asserted.
        assertEquals(Set.of(EXPOSURE + "shown-1", CLICK + "click-1"), Set.of(nextRequest(), nextRequest()));
        assertTrue(AdPrefs.getStringSet(app, "need-submit-clicked-ads").isEmpty());
        assertTrue(AdPrefs.getStringSet(app, "need-submit-shown-ads").isEmpty());
    }

    @Test
    public void initResendsQueuedReports() throws Exception {
        AdPrefs.addToSet("need-submit-shown-ads", "shown-2", app);
        AdLoader.init(app, "access-1", "tag-1");
        assertEquals(EXPOSURE + "shown-2", nextRequest());
        // The request can arrive before the queue is updated, so wait for the executor first.
        awaitBackgroundWork();
        assertTrue(AdPrefs.getStringSet(app, "need-submit-shown-ads").isEmpty());
    }

    @Test
    public void reportsAreNotSentWithoutTokenOrAuth() throws Exception {
        AdReporter reporter = new AdReporter();
        assertFalse(reporter.reportShown(""));
        // An empty access token replaces the one startSdk set.
        AdLoader.init(app, "", "tag-1");
        assertFalse(reporter.reportClick("click-2"));
        awaitBackgroundWork();
        assertTrue(requests.isEmpty());
    }
}
