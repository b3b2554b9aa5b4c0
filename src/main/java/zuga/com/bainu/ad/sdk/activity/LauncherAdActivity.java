/*
 * Shows a cached launch-ad image or video full screen for a few seconds, then closes itself.
 * show() rate-limits by a persisted last-show time and starts the activity with the ad and a
 * caller code. onCreate validates the extras and the cached file, starts image loading on an
 * executor or plays the video, schedules finishRunnable, and submits a show-report task. A media
 * click opens the ad URL and broadcasts the token. onDestroy cancels pending work and broadcasts a
 * destroy event, and both broadcast action names end with the caller code.
 */
package zuga.com.bainu.ad.sdk.activity;

import ads.sdk.internal.core.impl.task.LauncherClickTask;
import ads.sdk.internal.core.impl.task.LauncherLoadTask;
import ads.sdk.internal.core.impl.task.LauncherShowTask;
import ads.sdk.internal.core.impl.model.AdContent;
import ads.sdk.internal.core.impl.model.AdItem;
import ad.tracking.AdPrefs;
import ad.tracking.AdReporter;
import ad.tracking.DisplaySize;
import ad.tracking.FileCache;
import app.net.AdExecutors;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import zuga.com.bainu.ad.sdk.R;

public class LauncherAdActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Built during construction on the main thread, so finishRunnable and showBitmapRunnable run
     * on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Kept so onDestroy can cancel image loading that has not finished.
     */
    public Future<?> future;
    /**
     * Read by showBitmapRunnable, which shows nothing while this is null or recycled.
     */
    public Bitmap bitmap;

    public final AdReporter reporter = new AdReporter();
    /**
     * Taken from the "ad-load-has-code" extra. A value of 0 closes the activity at once; the value
     * is also the suffix of the click and destroy broadcast actions.
     */
    public int adLoadHasCode;

    /**
     * Returns 1 when the activity cannot start another, 2 when the last show is too recent, and 0
     * after starting the ad. For example, with duration 60000 and a last show 30000 ms ago, 30000
     * < 60000 gives 2. A missing stored time counts as 0, so the first call passes. The time is
     * saved before starting, so a show counts even if the activity closes early.
     */
    public static int show(Activity activity, AdItem<AdContent> logoAd, long duration, int adLoadHasCode) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return 1;
        String lastShowTimeStr = AdPrefs.getString("launcher-ad-last-show-time", zuga.com.bainu.ad.sdk.AdLoader.getApp());
        long lastShowTime = lastShowTimeStr == null ? 0 : Long.valueOf(lastShowTimeStr);
        long now = System.currentTimeMillis();

        if (now - lastShowTime < duration) return 2;
        AdPrefs.putString("launcher-ad-last-show-time", String.valueOf(now), zuga.com.bainu.ad.sdk.AdLoader.getApp());

        Intent intent = new Intent(activity, LauncherAdActivity.class);
        intent.putExtra("launcher-ad", logoAd);
        intent.putExtra("ad-load-has-code", adLoadHasCode);
        activity.startActivity(intent);
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null){
            finish();
            return;
        }

        adLoadHasCode = intent.getIntExtra("ad-load-has-code", 0);
        // A missing extra reads as 0 and is rejected like an explicit 0.
        if (adLoadHasCode == 0){
            finish();
            return;
        }

        // Lets the content lay out behind the navigation bar with the status bar hidden, for a
        // full-screen ad.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_laucher_ad);

        imageView = findViewById(R.id.launcher_image);
        videoView = findViewById(R.id.launcher_video);

        closeView = findViewById(R.id.close_ad);
        closeView.setOnClickListener(this);

        this.launcherAd = getIntent().getParcelableExtra("launcher-ad");

        // Any missing field closes the activity before anything is shown.
        if (launcherAd == null || launcherAd.content == null || launcherAd.content.mediaUrl == null
                || TextUtils.isEmpty(launcherAd.token)) {
            finish();
            return;
        }

        // Only media already in the local cache is played; nothing is downloaded here.
        File file = FileCache.getCachedFile(launcherAd.content.mediaUrl, this);
        if (file == null || !file.exists()) {
            finish();
            return;
        }

        int[] displaySize = DisplaySize.getScreenSize(this);
        if (displaySize == null){
            finish();
            return;
        }

        // seconds until the ad closes itself, 3 when not set
        int delayTime = launcherAd.content.showSeconds;
        if (delayTime <= 0) delayTime = 3;

        closeView.setVisibility(View.VISIBLE);

        // media type 1 is an image, 2 a video
        if (launcherAd.mediaType == 1) {
            imageView.setVisibility(View.VISIBLE);
            // The image is loaded off the main thread, and its future is kept for cancellation.
            future = AdExecutors.executor.submit(new LauncherLoadTask(this, file, displaySize));
            imageView.setOnClickListener(this);
        } else if (launcherAd.mediaType == 2) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(file.getAbsolutePath());
            videoView.start();
            videoView.setOnClickListener(this);
        } else {
            finish();
            return;
        }

        // Converts seconds to milliseconds: showSeconds 5 posts finish after 5000 ms.
        handler.postDelayed(finishRunnable, delayTime * 1000);

        // The show report is not tied to future, so onDestroy does not cancel it.
        AdExecutors.executor.submit(new LauncherShowTask(this));
    }

    public ImageView imageView;
    public VideoView videoView;
    public View closeView;
    public AdItem<AdContent> launcherAd;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_ad) {
            // Drops the pending auto-close so it cannot fire after this manual close.
            handler.removeCallbacks(finishRunnable);
            finish();
        } else if (v.getId() == R.id.launcher_image || v.getId() == R.id.launcher_video) {
            // Ignores clicks that arrive after the activity started closing.
            if (launcherAd == null || isFinishing() || isDestroyed()) return;
            // The click report is submitted before the URL check, so the click is counted even
            // when the ad has no URL.
            AdExecutors.executor.submit(new LauncherClickTask(this));

            // Without a URL the click is only reported: the ad stays open until auto-close or the
            // close button, and no broadcast is sent.
            if (TextUtils.isEmpty(launcherAd.url)) return;
            String url = launcherAd.url;
            if (TextUtils.isEmpty(url)) return;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Checks that some activity can handle the URL, so startActivity does not throw when
            // none exists. The broadcast and finish below run either way.
            List<ResolveInfo> list = zuga.com.bainu.ad.sdk.AdLoader.getApp().getPackageManager().queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                startActivity(intent);
            }

            handler.removeCallbacks(finishRunnable);

            // setPackage limits delivery to receivers in this app.
            Intent clickIntent = new Intent("bainu-ad-click-" + adLoadHasCode);
            clickIntent.setPackage(zuga.com.bainu.ad.sdk.AdLoader.getApp().getPackageName());
            clickIntent.putExtra("bainu-ad-token", launcherAd.token);
            zuga.com.bainu.ad.sdk.AdLoader.getApp().sendBroadcast(clickIntent);
            finish();
        }
    }

    public final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public final Runnable showBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            if (bitmap == null || bitmap.isRecycled()) return;
            imageView.setImageBitmap(bitmap);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(finishRunnable);
        handler.removeCallbacks(showBitmapRunnable);
        // cancel(true) interrupts a load that is still running.
        if (future != null && !future.isDone() && !future.isCancelled()) future.cancel(true);
        if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();

        // Also sent when onCreate closed early. With code 0 the action ends in "-0".
        Intent intent =  new Intent("bainu-ad-activity-destroy-" + adLoadHasCode);
        intent.setPackage(zuga.com.bainu.ad.sdk.AdLoader.getApp().getPackageName());
        zuga.com.bainu.ad.sdk.AdLoader.getApp().sendBroadcast(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the close animation.
        overridePendingTransition(0, 0);
    }
}
