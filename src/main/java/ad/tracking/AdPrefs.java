/*
 * Keeps ad bookkeeping in one private SharedPreferences file: a plain string getter and putter,
 * and string sets that are changed by copying the stored set, editing the copy and writing it back
 * with a synchronous commit. The two set mutators are synchronized on the class, so concurrent
 * read-modify-write cycles from background threads cannot drop each other's changes.
 */
package ad.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class AdPrefs {
    public static final Logger log = new Logger(AdPrefs.class);

    @Nullable
    public static String getString(@NonNull String key, @NonNull Context context) {
        return context.getSharedPreferences("bainu-ad-123", Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Gives an empty set when the key has never been written.
     */
    public static Set<String> getStringSet(@NonNull Context context, @NonNull String key) {
        return context.getSharedPreferences("bainu-ad-123", Context.MODE_PRIVATE).getStringSet(key, new HashSet<>());
    }

    @SuppressLint("ApplySharedPref")
    public static void putString(@NonNull String key, @Nullable String v, @NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bainu-ad-123", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, v);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static synchronized void removeFromSet(@NonNull String key, @NonNull String v, @NonNull Context context) {
        // The stored set is copied before editing, because the instance returned by getStringSet
        // must not be changed in place. Removing a value that is absent still rewrites the same
        // contents.
        HashSet<String> set = new HashSet<>(context.getSharedPreferences("bainu-ad-123", Context.MODE_PRIVATE).getStringSet(key, new HashSet<>()));
        log.debug("delete: before key: " + key + " : " + set);
        set.remove(v);
        log.debug("delete: after key: " + key + " : " + set);
        SharedPreferences prefs = context.getSharedPreferences("bainu-ad-123", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, set);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static synchronized void addToSet(@NonNull String key, @NonNull String v, @NonNull Context context) {
        HashSet<String> set = new HashSet<>(context.getSharedPreferences("bainu-ad-123", Context.MODE_PRIVATE).getStringSet(key, new HashSet<>()));
        // A duplicate add leaves the set unchanged: adding "t1" twice stores "t1" once.
        set.add(v);
        SharedPreferences prefs = context.getSharedPreferences("bainu-ad-123", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, set);
        editor.commit();
    }
}
