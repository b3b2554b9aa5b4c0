/*
 * One shared store of the latest ad item per ad position, which any thread may read or replace
 * through a concurrent map, plus plain sets of tokens already reported as shown or clicked.
 */
package ads.sdk.internal.core.impl.manager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ads.sdk.internal.core.impl.model.AdItem;

public class AdCache {
    public static final AdCache instance = new AdCache();

    private final Map<String, AdItem<?>> items = new ConcurrentHashMap<>();
    // tokens already reported, touched on the main thread only
    public final Set<String> shownSet = new HashSet<>();
    public final Set<String> clickedSet = new HashSet<>();

    public AdItem<?> get(String adPosition) {
        return items.get(adPosition);
    }

    /**
     * A second put for the same position replaces the earlier item.
     */
    public void put(String adPosition, AdItem<?> item) {
        items.put(adPosition, item);
    }
}
