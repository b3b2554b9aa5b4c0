/*
 * Exercises HttpClient2 against SdkTest's recording server: sendPost must send the form body and
 * return the whole answer only on status 200, and downloadFile must write every byte to dest and
 * return it, or else return null and leave no file.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import zuga.com.bainu.ad.sdk.SdkTest;

public class HttpClient2Test extends SdkTest {
    private HttpRequest request(String path) {
        HttpRequest request = new HttpRequest();
        request.url = url(path);
        return request;
    }

    @Test
    public void sendPostPostsTheFormBodyAndReturnsTheWholeAnswer() throws Exception {
        // The newline checks that the whole answer comes back, not only its first line.
        answer = "a\nb".getBytes(StandardCharsets.UTF_8);
        HttpRequest request = request("/v1/echo");
        request.addParam("token", "t 1&2");
        // A space, an ampersand and a non-ASCII character test the UTF-8 form encoding, which
        // percent-encodes each byte.
        request.addParam("tagId", "蒙");
        assertEquals("a\nb", HttpClient2.instance.sendPost(request));
        assertEquals("POST /v1/echo token=t+1%262&tagId=%E8%92%99", nextRequest());
    }

    @Test
    public void sendPostAnswersNullUnless200() {
        // 204 is a success code, yet anything other than 200 gives null.
        status = 204;
        assertNull(HttpClient2.instance.sendPost(request("/v1/echo")));
        // A request with no URL also gives null.
        assertNull(HttpClient2.instance.sendPost(new HttpRequest()));
    }

    @Test
    public void downloadFileWritesTheWholeAnswerToDest() throws Exception {
        answer = new byte[500_000];
        // Seed 1 makes the 500,000 bytes the same on every run.
        new Random(1).nextBytes(answer);
        File dest = new File(app.getCacheDir(), "media/ad.png");
        assertEquals(dest, HttpClient2.instance.downloadFile(request("/media/ad.png"), dest));
        assertArrayEquals(answer, Files.readAllBytes(dest.toPath()));
        // No file named dest's name plus "temp" may be left beside dest.
        assertFalse(new File(dest.getParentFile(), "ad.pngtemp").exists());
    }

    @Test
    public void downloadFileAnswersNullOnABadRequestOrAnAnswerOtherThan200() {
        File dest = new File(app.getCacheDir(), "missing.png");
        assertNull(HttpClient2.instance.downloadFile(null, dest));
        status = 404;
        assertNull(HttpClient2.instance.downloadFile(request("/media/missing.png"), dest));
        assertFalse(dest.exists());
    }
}
