/*
 * Tests that a native ad view reports an exposure and a click to the server, opens the ad's URL on
 * tap, and passes show and click events to the listeners. Each test calls show, which caches an ad
 * item, builds the view and makes its window visible. The test then checks the requests the base
 * class captured and the order of the callbacks recorded in calls.
 */
package zuga.com.bainu.ad.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ad.tracking.AdPrefs;
import ads.sdk.internal.core.impl.manager.AdCache;
import ads.sdk.internal.core.impl.model.AdContent;
import ads.sdk.internal.core.impl.model.AdItem;
import zuga.com.bainu.ad.sdk.SdkTest;
import zuga.com.bainu.ad.sdk.adloader.AdListener;
import zuga.com.bainu.ad.sdk.adloader.NativeAdLoader;
import zuga.com.bainu.ad.sdk.bean.UnifiedNativeAd;

public class NativeAdViewTest extends SdkTest {
    /**
     * Records the listener callbacks in the order they fire, so whole sequences can be compared.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private NativeAdView view;
    private AdMediaView mediaView;

    private void show(String position, String token) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mediaView = new AdMediaView(activity);
        new NativeAdLoader.Builder(activity, position)
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdShow() {
                        calls.add("show");
                    }

                    @Override
                    public void onAdClicked() {
                        calls.add("clicked");
                    }
                })
                .setNativeAdListener(media -> calls.add(media == mediaView ? "media" : "other"))
                .build();
        AdItem<AdContent> item = new AdItem<>();
        item.token = token;
        item.url = "https://example.com/" + token;
        AdCache.instance.put(position, item);

        view = new NativeAdView(activity);
        view.setNativeAd(new UnifiedNativeAd(position));  // the media view may come after the ad
        view.setMediaView(mediaView).addView(mediaView);
        activity.setContentView(view);
        // the system's part: Robolectric's window manager never tells the window that it is visible
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Runs the tasks queued on the main looper, so work the view posts when it becomes visible
        // runs before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shownViewTellsTheListenerAndReportsTheExposureOncePerToken() throws Exception {
        show("feed-1", "native-1");
        assertEquals(EXPOSURE + "native-1", nextRequest());
        // A second visible event fires onAdShow again but sends no second exposure for the same
        // token, so requests stays empty.
        view.onWindowVisibilityChanged(View.VISIBLE);
        awaitBackgroundWork();
        assertEquals(List.of("show", "show"), calls);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void failedExposureIsQueued() throws Exception {
        // A 500 status makes the exposure report fail, and the token is expected in the saved set.
        status = 500;
        show("feed-2", "native-2");
        awaitBackgroundWork();
        assertEquals(Set.of("native-2"), AdPrefs.getStringSet(app, "need-submit-shown-ads"));
    }

    @Test
    public void tapOpensTheUrlTellsTheListenersAndRecordsTheClickOnce() throws Exception {
        show("feed-3", "native-3");
        nextRequest();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/native-3"));
        // Registers a handler so the ACTION_VIEW intent resolves and an activity can be started
        // for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(open, new ResolveInfo());
        // Two taps on the view and one on the media view are expected to send a single click
        // request but call onAdClicked twice and the media callback once.
        view.performClick();
        view.performClick();
        mediaView.performClick();
        assertEquals(CLICK + "native-3", nextRequest());
        assertEquals("https://example.com/native-3", shadowOf(activity).getNextStartedActivity().getDataString());
        awaitBackgroundWork();
        assertEquals(List.of("show", "clicked", "clicked", "media"), calls);
        assertTrue(requests.isEmpty());
    }
}
