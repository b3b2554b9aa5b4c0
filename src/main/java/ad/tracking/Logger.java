/*
 * Wraps android.util.Log under a tag taken from the given class's simple name; DEFAULT logs as
 * "Logger".
 */
package ad.tracking;

import android.util.Log;

public class Logger {
    public static final Logger DEFAULT = new Logger(Logger.class);

    private final String tag;

    public Logger(Class<?> cls) {
        this.tag = cls.getSimpleName();
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void log(String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
