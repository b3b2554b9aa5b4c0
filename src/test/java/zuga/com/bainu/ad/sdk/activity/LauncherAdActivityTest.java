/*
 * Tests LauncherAdActivity through its public fields and the broadcasts, starts and requests it
 * leaves: show's return codes, an image shown, reported and closed on a timer, sampling to the
 * screen size, a video tap, early finishes and a queued failed exposure. ad() points the media URL
 * at the test server and, when cached, copies a fixture PNG into the file FileCache names for it.
 */
package zuga.com.bainu.ad.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ad.tracking.AdPrefs;
import ad.tracking.FileCache;
import ads.sdk.internal.core.impl.model.AdContent;
import ads.sdk.internal.core.impl.model.AdItem;
import ads.sdk.internal.core.impl.task.LauncherLoadTask;
import zuga.com.bainu.ad.sdk.SdkTest;

public class LauncherAdActivityTest extends SdkTest {
    private AdItem<AdContent> ad(int mediaType, String token, boolean cached) throws Exception {
        AdItem<AdContent> ad = new AdItem<>();
        ad.token = token;
        ad.mediaType = mediaType;
        ad.content = new AdContent();
        ad.content.mediaUrl = url("/media/" + token);
        // Without this copy the screen finds no cached media and finishes at once.
        if (cached) {
            Files.copy(Paths.get("stubs/media/launcher.png"), FileCache.getCachedFile(ad.content.mediaUrl, app).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        return ad;
    }

    private ActivityController<LauncherAdActivity> start(AdItem<AdContent> ad, int code) {
        Intent intent = new Intent(app, LauncherAdActivity.class)
                .putExtra("launcher-ad", ad).putExtra("ad-load-has-code", code);
        Parcel parcel = Parcel.obtain();  // the ad travels through a Parcel, as it does between apps' processes
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would read from the end of what was
        // written.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(LauncherAdActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Robolectric records each broadcast the app sends; this is the newest and throws when
        // there is none.
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void showStartsTheScreenUnlessTheHostIsGoneOrTheLastShowIsTooRecent() throws Exception {
        AdItem<AdContent> ad = ad(1, "show-1", false);
        // A null host gives 1 and starts nothing.
        assertEquals(1, LauncherAdActivity.show(null, ad, 0, 7));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, LauncherAdActivity.show(host, ad, 60_000, 7));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LauncherAdActivity.class.getName(), started.getComponent().getClassName());
        // The started Intent holds this very AdItem, not a copy.
        assertSame(ad, started.getParcelableExtra("launcher-ad"));
        assertEquals(7, started.getIntExtra("ad-load-has-code", 0));

        // A second show right after, with 60_000 again, gives 2 because the last show is too
        // recent.
        assertEquals(2, LauncherAdActivity.show(host, ad, 60_000, 7));
        host.finish();
        // Once the host is finishing, show gives 1 even with 0 passed, and starts nothing.
        assertEquals(1, LauncherAdActivity.show(host, ad, 0, 7));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void imageAdIsShownReportedAndClosesAfterShowSeconds() throws Exception {
        AdItem<AdContent> ad = ad(1, "image-1", true);
        ad.content.showSeconds = 5;
        ActivityController<LauncherAdActivity> controller = start(ad, 7);
        LauncherAdActivity activity = controller.get();
        // Waits for the background decode, then runs the display step it posted.
        activity.future.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.bitmap, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, activity.imageView.getVisibility());
        assertEquals(View.GONE, activity.videoView.getVisibility());
        assertEquals(View.VISIBLE, activity.closeView.getVisibility());
        assertEquals(EXPOSURE + "image-1", nextRequest());

        // showSeconds 5 means the screen finishes at 5000 ms of looper time: still open at 4900
        // ms, finishing after 100 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        controller.destroy();
        // The action ends in the code 7 given to start.
        assertEquals("bainu-ad-activity-destroy-7", lastBroadcast().getAction());
    }

    @Test
    public void imageIsSampledDownToTheScreenSize() throws Exception {
        AdItem<AdContent> ad = ad(1, "image-2", true);
        LauncherAdActivity activity = start(ad, 7).get();
        // Runs the decode directly with a 90 by 100 screen. inSampleSize doubles only while both
        // halved sides stay at least 90 and 100; a width of exactly 90 shows one more halving
        // would fall below 90, while the height of 160 is still above 100.
        new LauncherLoadTask(activity, FileCache.getCachedFile(ad.content.mediaUrl, app), new int[]{90, 100}).run();
        assertEquals(90, activity.bitmap.getWidth());
        assertEquals(160, activity.bitmap.getHeight());
    }

    @Test
    public void tappingTheVideoReportsTheClickOpensTheUrlBroadcastsAndFinishes() throws Exception {
        AdItem<AdContent> ad = ad(2, "video-1", true);
        ad.url = "https://example.com/landing";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.url));
        // Gives the package manager an activity for the landing URL's view Intent, so it resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        // Code 9, so the click broadcast ends in -9.
        LauncherAdActivity activity = start(ad, 9).get();
        assertEquals(View.VISIBLE, activity.videoView.getVisibility());
        assertEquals(View.GONE, activity.imageView.getVisibility());
        assertEquals(EXPOSURE + "video-1", nextRequest());

        // One tap reports the click, opens the URL, broadcasts the click with the token and
        // finishes.
        activity.videoView.performClick();
        assertEquals(CLICK + "video-1", nextRequest());
        assertEquals(ad.url, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("bainu-ad-click-9", lastBroadcast().getAction());
        assertEquals("video-1", lastBroadcast().getStringExtra("bainu-ad-token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenFinishesAtOnceWithoutCodeMediaOrKnownType() throws Exception {
        // Each finishes during setup: media not cached, code 0, and media type 3, neither image
        // nor video; none sends a report.
        assertTrue(start(ad(1, "uncached-1", false), 7).get().isFinishing());
        assertTrue(start(ad(1, "image-3", true), 0).get().isFinishing());
        assertTrue(start(ad(3, "other-1", true), 7).get().isFinishing());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void closeFinishesEarlyAndAFailedExposureIsQueued() throws Exception {
        // Every report fails, so the exposure must be queued.
        status = 500;
        LauncherAdActivity activity = start(ad(1, "image-4", true), 7).get();
        activity.closeView.performClick();
        assertTrue(activity.isFinishing());
        // The exposure is sent in the background, so wait before reading the queue.
        awaitBackgroundWork();
        assertEquals(Set.of("image-4"), AdPrefs.getStringSet(app, "need-submit-shown-ads"));
    }
}
