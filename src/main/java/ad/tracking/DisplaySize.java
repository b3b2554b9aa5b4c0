package ad.tracking;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

public class DisplaySize {
    /**
     * @return {width, height} of the screen in pixels, null when it can't be told
     */
    @Nullable
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics.widthPixels <= 0 || metrics.heightPixels <= 0) return null;
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
