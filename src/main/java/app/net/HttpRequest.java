/*
 * A target URL plus form params. getBody joins them in insertion order as name=value pairs
 * separated by &, each part URL-encoded in UTF-8; repeating a name replaces its value but keeps
 * its first position. Example: token "t 1&2" gives token=t+1%262.
 */
package app.net;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    public String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * @return the params form-encoded in UTF-8, null when there are none
     */
    @Nullable
    public byte[] getBody() throws UnsupportedEncodingException {
        // No params means no body at all, rather than an empty one.
        if (params.isEmpty()) return null;
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "HttpRequest{url=" + url + ", params=" + params + "}";
    }
}
