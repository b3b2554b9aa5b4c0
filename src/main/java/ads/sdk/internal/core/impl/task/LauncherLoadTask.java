package ads.sdk.internal.core.impl.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;

/**
 * Decodes the launcher image sampled down to the screen's size, then has the screen show it.
 */
public class LauncherLoadTask implements Runnable {
    private final LauncherAdActivity activity;
    private final File file;
    private final int[] displaySize;

    public LauncherLoadTask(LauncherAdActivity activity, File file, int[] displaySize) {
        this.activity = activity;
        this.file = file;
        this.displaySize = displaySize;
    }

    @Override
    public void run() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // the largest power of two that still leaves the image at least the screen's size
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= displaySize[0]
                && options.outHeight / (options.inSampleSize * 2) >= displaySize[1]) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null || Thread.currentThread().isInterrupted()) return;
        activity.bitmap = bitmap;
        activity.handler.post(activity.showBitmapRunnable);
    }
}
