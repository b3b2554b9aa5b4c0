package zuga.com.bainu.ad.sdk;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.net.AdExecutors;

/**
 * Starts the SDK as a host app does, with its reports going to a server on 127.0.0.1 that records
 * each request as "METHOD path body" and answers with {@link #status} and {@link #answer}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    public static final String EXPOSURE = "POST /v1/ad-determine-exposure access_token=access-1&tagId=tag-1&token=";
    public static final String CLICK = "POST /v1/ad-click access_token=access-1&tagId=tag-1&token=";

    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    public volatile int status = 200;
    public volatile byte[] answer = new byte[0];
    public Application app;
    private HttpServer server;

    @Before
    public void startSdk() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty("ad.server", url(""));
        app = RuntimeEnvironment.getApplication();
        AdLoader.init(app, "access-1", "tag-1");
        awaitBackgroundWork();
    }

    @After
    public void stopServer() throws Exception {
        awaitBackgroundWork();
        server.stop(0);
        System.clearProperty("ad.server");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The next request the server got, waiting up to 10 s for it. */
    public String nextRequest() throws InterruptedException {
        return requests.poll(10, TimeUnit.SECONDS);
    }

    /** Waits up to 10 s until the SDK's executor has run all it was given. */
    public static void awaitBackgroundWork() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AdExecutors.executor;
        long end = System.currentTimeMillis() + 10_000;
        while (executor.getCompletedTaskCount() < executor.getTaskCount() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }
}
