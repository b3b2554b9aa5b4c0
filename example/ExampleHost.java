/*
 * Drives the SDK end to end on Robolectric as a host app would, against the server named by the
 * ad.server property. It downloads the launcher image into its cache file, listens for the
 * screen's click and destroy broadcasts, starts LauncherAdActivity from a plain host Activity and
 * prints what that screen shows. It then wires a native ad through AdCache, NativeAdLoader and
 * NativeAdView under one position key and taps it. Closing the shared executor last lets
 * background reports finish before the test returns.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import ad.tracking.FileCache;
import ads.sdk.internal.core.impl.manager.AdCache;
import ads.sdk.internal.core.impl.model.AdContent;
import ads.sdk.internal.core.impl.model.AdItem;
import app.net.AdExecutors;
import app.net.HttpClient2;
import app.net.HttpRequest;
import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;
import zuga.com.bainu.ad.sdk.adloader.AdListener;
import zuga.com.bainu.ad.sdk.adloader.NativeAdLoader;
import zuga.com.bainu.ad.sdk.bean.UnifiedNativeAd;
import zuga.com.bainu.ad.sdk.view.AdMediaView;
import zuga.com.bainu.ad.sdk.view.NativeAdView;

/**
 * An example host app, run under Robolectric (the device's stand-in) while stubs/AdServer.java runs:
 * mvn -q test -Dtest=ExampleHost -Dad.server=http://127.0.0.1:8090
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        // Falls back to the local address when no -Dad.server was given; the media URL below is
        // built from this property.
        if (System.getProperty("ad.server") == null) System.setProperty("ad.server", "http://127.0.0.1:8090");
        Application app = RuntimeEnvironment.getApplication();
        // Stores the Application that LauncherShowTask reads through AdLoader.getApp, so it
        // precedes any ad, and queues a resend of earlier reports on the shared executor.
        AdLoader.init(app, "example-access-token", "example-tag");

        AdItem<AdContent> launcherAd = new AdItem<>();
        launcherAd.token = "launcher-token-1";
        launcherAd.url = "https://example.com/launcher";
        launcherAd.mediaType = 1;
        launcherAd.content = new AdContent();
        launcherAd.content.mediaUrl = System.getProperty("ad.server") + "/media/launcher.png";
        // Fills the cache file for this URL, which is where the launcher screen looks for media;
        // the printed value is the destination file, or null when the download failed.
        HttpRequest media = new HttpRequest();
        media.url = launcherAd.content.mediaUrl;
        System.out.println("launcher image cached: "
                + HttpClient2.instance.downloadFile(media, FileCache.getCachedFile(media.url, app)));

        // Both actions end in 7, the code passed to show below, because the screen appends its
        // code to each broadcast action.
        IntentFilter filter = new IntentFilter("bainu-ad-click-7");
        filter.addAction("bainu-ad-activity-destroy-7");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String token = intent.getStringExtra("bainu-ad-token");
                System.out.println("broadcast: " + intent.getAction() + (token == null ? "" : " token=" + token));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        // setup takes the host through create, start and resume; show gives 1 for a null or
        // finished host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("LauncherAdActivity.show: " + LauncherAdActivity.show(host, launcherAd, 0, 7));
        // Robolectric does not launch the screen itself, so it is built from the Intent that show
        // recorded; null means show declined.
        Intent asked = shadowOf(host).getNextStartedActivity();
        if (asked != null) {
            ActivityController<LauncherAdActivity> screen = Robolectric.buildActivity(LauncherAdActivity.class, asked).setup();
            LauncherAdActivity launcher = screen.get();
            // Waits up to 10 s for the background image decode, which posts its display step to
            // the main thread.
            if (launcher.future != null) launcher.future.get(10, TimeUnit.SECONDS);
            // Runs that posted step so the bitmap is on screen before it is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("launcher screen shows: "
                    + (launcher.bitmap == null ? "no image" : "image " + launcher.bitmap.getWidth() + "x" + launcher.bitmap.getHeight())
                    + ", video " + (launcher.videoView.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + ", close view " + (launcher.closeView.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            launcher.imageView.performClick();
            // Destroying and then idling lets the destroy broadcast reach the receiver above.
            screen.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }

        AdItem<AdContent> nativeItem = new AdItem<>();
        nativeItem.token = "native-token-1";
        nativeItem.url = "https://example.com/native";
        // Cached under the same position key that the builder and UnifiedNativeAd below use.
        AdCache.instance.put("home-feed", nativeItem);
        AdMediaView mediaView = new AdMediaView(host);
        // build publishes the builder in NativeAdLoader.builders under that key, holding the host
        // only weakly.
        new NativeAdLoader.Builder(host, "home-feed")
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdShow() {
                        System.out.println("AdListener.onAdShow");
                    }

                    @Override
                    public void onAdClicked() {
                        System.out.println("AdListener.onAdClicked");
                    }
                })
                .setNativeAdListener(view -> System.out.println("NativeAdListener.onMediaViewClick"))
                .build();
        NativeAdView adView = new NativeAdView(host).setMediaView(mediaView);
        adView.addView(mediaView);
        adView.setNativeAd(new UnifiedNativeAd("home-feed"));
        host.setContentView(adView);
        // the system's part: Robolectric's window manager never tells the window that it is visible
        host.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        adView.performClick();
        mediaView.performClick();

        // shutdown lets queued tasks finish and awaitTermination waits up to 10 s; afterwards this
        // static executor takes no new work in this process.
        AdExecutors.executor.shutdown();
        AdExecutors.executor.awaitTermination(10, TimeUnit.SECONDS);
    }
}
