/*
 * Shared cached thread pool that runs the SDK's background work.
 */
package app.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdExecutors {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
