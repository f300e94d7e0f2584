/*
 * Sends GET requests to the promotion server. getGameInfo and sendStatic build a path with
 * URL-encoded query values, and sendGet puts the configured base address in front of it. sendGet
 * runs each request on a new thread, then posts the outcome to the main thread: the callback gets
 * either the body or an error text. getRealApkUrl resolves redirects on the caller's thread, and
 * getResult cuts a reply down to its JSON object. Every connection comes from open, with
 * ten-second connect and read timeouts and redirects followed.
 */
package com.lanrodex.libpfugamesdk;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 与推广服务器通信. Requests run on their own thread; callbacks come back on the main thread. The
 * server's base address is the string resource pfu_server_url.
 */
public class HttpUtils {
    private static final int TIMEOUT = 10000;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 请求推广游戏列表
     */
    public static void getGameInfo(String packageName, String channel, PFUHttpCallBack callBack) {
        // Example: package com.a.b and channel mi give gamelist?pkg=com.a.b&channel=mi. A null
        // value is sent as an empty parameter.
        sendGet("gamelist?pkg=" + encode(packageName) + "&channel=" + encode(channel), callBack);
    }

    /**
     * 上报统计: type 1 is a click on a game, 2 a finished download.
     */
    public static void sendStatic(String packageName, String jumpPackageName, String channel, int type, PFUHttpCallBack callBack) {
        sendGet("static?pkg=" + encode(packageName) + "&jump=" + encode(jumpPackageName)
                + "&channel=" + encode(channel) + "&type=" + type, callBack);
    }

    /**
     * The JSON object in the reply, from its first "{" to its last "}"; "" when it holds none.
     */
    public static String getResult(String retStr) {
        // Example: for cb({"a":1}); start is 3 and end is 9, so substring(3, 10) returns {"a":1}.
        // Text with no braces, or with its last "}" before its first "{", returns the empty
        // string.
        int start = retStr.indexOf('{');
        int end = retStr.lastIndexOf('}');
        if (start < 0 || end < start) {
            return "";
        }
        return retStr.substring(start, end + 1);
    }

    /**
     * Follows the address's redirects and gives the final one; the address itself when the request
     * fails. It blocks, so it is called off the main thread.
     */
    public static String getRealApkUrl(String url) {
        try {
            HttpURLConnection connection = open(url);
            // getResponseCode makes the request run, so redirects are followed before getURL reads
            // the address the connection ended at.
            connection.getResponseCode();
            String realUrl = connection.getURL().toString();
            connection.disconnect();
            return realUrl;
        } catch (Exception ex) {
            PfuGameSdk.Log("getRealApkUrl failed: " + ex);
            return url;
        }
    }

    private static void sendGet(final String path, final PFUHttpCallBack callBack) {
        // The base address is read on the caller's thread before the worker starts, and
        // AppUtils.init must already have run.
        final String url = AppUtils.getContext().getString(R.string.pfu_server_url) + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                boolean success = false;
                try {
                    HttpURLConnection connection = open(url);
                    int code = connection.getResponseCode();
                    // Only 200 counts as success. Any other code becomes the failure text "http
                    // <code>", such as "http 404".
                    if (code == HttpURLConnection.HTTP_OK) {
                        result = read(connection.getInputStream());
                        success = true;
                    } else {
                        result = "http " + code;
                    }
                    connection.disconnect();
                } catch (Exception ex) {
                    result = ex.toString();
                }
                // result is assigned in several branches, so it is copied into final locals that
                // the posted runnable can capture.
                final String message = result;
                final boolean isSuccess = success;
                // Posting to the main looper lets callbacks touch views. Failures are logged with
                // the URL before the callback runs.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            callBack.successCallback(message);
                        } else {
                            PfuGameSdk.Log("request failed: " + url + " " + message);
                            callBack.failureCallback(message);
                        }
                    }
                });
            }
        }).start();
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * sendGet calls exactly one of these methods per request, always on the main thread.
     */
    public interface PFUHttpCallBack {
        void successCallback(String message);

        void failureCallback(String message);
    }
}
