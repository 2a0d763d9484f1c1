package xcrash.core;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HttpURLConnection requests. When the system property "sdk.api.host" is set (for example
 * "http://127.0.0.1:8765"), it takes the place of the scheme and host of the URL given.
 */
public class HttpClient {

    public interface HttpCallback {
        void onSuccess(String body);

        void onFailure(String result);
    }

    /**
     * Posts the params as a form on TaskExecutor's thread. A non-2xx status or an exception goes
     * to onFailure.
     */
    public static void post(final String url, final Map<String, String> params, final HttpCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = request("POST", url, "application/x-www-form-urlencoded", encode(params));
                } catch (Exception e) {
                    callback.onFailure(e.toString());
                    return;
                }
                callback.onSuccess(body);
            }
        });
    }

    /**
     * "a=1&b=x+y" for {a=1, b="x y"}; null values are sent as "".
     */
    public static String encode(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * Sends the request on the calling thread and returns the response body. A null body sends
     * none; a status outside 2xx throws IOException.
     */
    public static String request(String method, String url, String contentType, String body) throws IOException {
        String host = System.getProperty("sdk.api.host");
        if (!TextUtils.isEmpty(host)) {
            url = host + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            return readText(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
            return result.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
