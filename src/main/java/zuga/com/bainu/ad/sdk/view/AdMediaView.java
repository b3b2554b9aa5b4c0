package zuga.com.bainu.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The host puts this in its NativeAdView for the ad's media.
 */
public class AdMediaView extends FrameLayout {
    public AdMediaView(@NonNull Context context) {
        this(context, null);
    }

    public AdMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
