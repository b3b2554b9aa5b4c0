/*
 * Registry of native-ad listeners keyed by ad position. A Builder gathers the hosting Activity and
 * two optional listeners, and build publishes it in the static map; a later build for the same
 * position replaces the earlier one, and this class never removes an entry.
 */
package zuga.com.bainu.ad.sdk.adloader;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeAdLoader {
    // adPosition -> the builder built for it
    public static final Map<String, Builder> builders = new ConcurrentHashMap<>();

    public static class Builder {
        /**
         * Weak, so the registry does not keep the Activity alive; get() on it may give null later.
         */
        private final WeakReference<Activity> activity;
        private final String adPosition;
        private AdListener adListener;
        private NativeAdListener nativeAdListener;

        public Builder(Activity activity, String adPosition) {
            this.activity = new WeakReference<>(activity);
            this.adPosition = adPosition;
        }

        public Builder setAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder setNativeAdListener(NativeAdListener nativeAdListener) {
            this.nativeAdListener = nativeAdListener;
            return this;
        }

        public AdListener getAdListener() {
            return adListener;
        }

        public NativeAdListener getNativeAdListener() {
            return nativeAdListener;
        }

        public WeakReference<Activity> getActivity() {
            return activity;
        }

        public void build() {
            // The map holds this very builder, so setters called after build still change what
            // readers see.
            builders.put(adPosition, this);
        }
    }
}
