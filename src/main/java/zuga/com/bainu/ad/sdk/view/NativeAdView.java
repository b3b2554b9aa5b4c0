/*
 * A container view for a native ad that reports impressions and handles clicks. setNativeAd binds
 * the ad and registers this view, and the media view once set, as click listener. Ad data such as
 * the token and URL comes from AdCache by the ad's position, and callbacks come from the
 * NativeAdLoader.Builder registered for that position. Impressions and clicks are reported once
 * per token through AdCache's shown and clicked sets, on an executor, and failures are queued in
 * AdPrefs for retry.
 */
package zuga.com.bainu.ad.sdk.view;

import ads.sdk.internal.core.impl.model.AdItem;
import ads.sdk.internal.core.impl.manager.AdCache;
import ad.tracking.AdPrefs;
import ad.tracking.AdReporter;
import ad.tracking.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.net.AdExecutors;
import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.adloader.NativeAdLoader;
import zuga.com.bainu.ad.sdk.bean.UnifiedNativeAd;

public class NativeAdView extends FrameLayout implements View.OnClickListener {
    /**
     * Null until setNativeAd. While null, visibility changes and clicks are ignored.
     */
    public UnifiedNativeAd nativeAd;
    public View iconView;
    public View headerLineView;
    public View advertiserView;
    public View bodyView;

    /**
     * Clicks on this view go to the native ad listener's onMediaViewClick, and are not counted as
     * ad clicks.
     */
    public AdMediaView mediaView;

    static {
        new Logger(NativeAdView.class);
    }

    public NativeAdView(@NonNull Context context) {
        this(context, null);
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getIconView() {
        return iconView;
    }

    public NativeAdView setIconView(View iconView) {
        this.iconView = iconView;
        return this;
    }

    public View getHeaderLineView() {
        return headerLineView;
    }

    public NativeAdView setHeaderLineView(View headerLineView) {
        this.headerLineView = headerLineView;
        return this;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public NativeAdView setAdvertiserView(View advertiserView) {
        this.advertiserView = advertiserView;
        return this;
    }

    public View getBodyView() {
        return bodyView;
    }

    public NativeAdView setBodyView(View bodyView) {
        this.bodyView = bodyView;
        return this;
    }

    public AdMediaView getMediaView() {
        return mediaView;
    }

    public NativeAdView setMediaView(AdMediaView mediaView) {
        this.mediaView = mediaView;
        // The listener is attached here only if an ad is already bound; otherwise setNativeAd
        // attaches it, so the two setters work in either order.
        if (nativeAd != null && mediaView != null) mediaView.setOnClickListener(this);
        return this;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // A null ad throws NullPointerException, so a bound ad cannot be cleared through this
        // method.
        this.nativeAd = Objects.requireNonNull(nativeAd);
        setOnClickListener(this);
        if (mediaView != null) mediaView.setOnClickListener(this);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Runs each time the window becomes visible. onAdShow fires every time, but the impression
        // report below is sent once per token.
        if (visibility != View.VISIBLE) return;
        if (nativeAd == null) return;

        NativeAdLoader.Builder builder = NativeAdLoader.builders.get(nativeAd.getAdPosition());
        if (builder != null && builder.getAdListener() != null) {
            builder.getAdListener().onAdShow();
        }

        AdItem item = AdCache.instance.get(nativeAd.getAdPosition());
        if (item == null) return;

        Set<String> shownSet = AdCache.instance.shownSet;
        // The token is marked before the report is submitted, so repeated visibility changes never
        // queue a second report for the same token.
        if (shownSet.contains(item.token)) return;
        shownSet.add(item.token);

        AdExecutors.executor.submit(new Runnable() {
            @Override
            public void run() {
                String token = item.token;
                // A failed impression is queued under the key that submitPendingAds retries.
                if (!reporter.reportShown(token)) {
                    AdPrefs.addToSet("need-submit-shown-ads", token, AdLoader.getApp());
                }
            }
        });
    }

    public final AdReporter reporter = new AdReporter();

    @Override
    public void onClick(View v) {
        // A click on the whole view is the ad click; a click on the media view goes to the
        // else-branch.
        if (v == this) {
            if (nativeAd == null) return;
            NativeAdLoader.Builder builder = NativeAdLoader.builders.get(nativeAd.getAdPosition());
            if (builder == null) return;
            Activity activity = builder.getActivity().get();
            // If the builder's activity is gone or closing, the click is ignored entirely: no URL,
            // no callback and no report.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;

            AdItem item = AdCache.instance.get(nativeAd.getAdPosition());
            if (item == null) return;

            String url = item.url;
            // The URL opens only if some activity can handle it. The callback and the report
            // happen regardless.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                List<ResolveInfo> list = AdLoader.getApp().getPackageManager().queryIntentActivities(intent, 0);
                if (!list.isEmpty()) {
                    activity.startActivity(intent);
                }
            }

            // onAdClicked fires on every click, while the click report below is sent once per
            // token.
            if (builder.getAdListener() != null) {
                builder.getAdListener().onAdClicked();
            }

            Set<String> clickSet = AdCache.instance.clickedSet;
            if (clickSet.contains(item.token)) return;
            clickSet.add(item.token);

            AdExecutors.executor.submit(new Runnable() {
                @Override
                public void run() {
                    // recordClick queues the token for retry when the report fails.
                    reporter.recordClick(item.token);
                }
            });
        } else if (v == mediaView) {
            // A media view click only notifies the listener; it opens no URL and sends no report.
            if (nativeAd == null) return;
            NativeAdLoader.Builder builder = NativeAdLoader.builders.get(nativeAd.getAdPosition());
            if (builder == null || builder.getNativeAdListener() == null) return;
            builder.getNativeAdListener().onMediaViewClick(mediaView);
        }
    }
}
