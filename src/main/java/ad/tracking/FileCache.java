package ad.tracking;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FileCache {
    /**
     * The file in the app's cache dir that the media of url is cached under; it may not exist yet.
     */
    public static File getCachedFile(String url, Context context) {
        String name = "ad-media-" + UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8));
        return new File(context.getCacheDir(), name);
    }
}
