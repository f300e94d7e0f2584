/*
 * Sends simple HTTP requests through URLConnection. sendGet blocks the caller and returns the body
 * as a string, while sendPostWithHead runs on its own thread and hands the body to an IHttpResult
 * callback. Both set the same default headers and read the response line by line into one string
 * without line breaks. Both report failures by logging rather than throwing.
 */
package com.lo.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class HttpRequest {
    /**
     * 向指定URL发送GET方法的请求
     *
     * @param url   发送请求的URL
     * @param param 请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
     * @return URL 所代表远程资源的响应结果
     */
    public static String sendGet(String url, String param) {
        // Stays empty unless reading starts; on a failure the caller gets whatever lines were read
        // before it, often an empty string.
        String result = "";
        BufferedReader in = null;
        try {
            String urlNameString = url + "?" + param;
            URL realUrl = new URL(urlNameString);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                // Response headers go only to standard output, never into the returned result.
                System.out.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Line terminators are dropped, so a body of "a" and "b" on two lines comes back
                // as "ab".
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            e.printStackTrace();
        }
        // 使用finally块来关闭输入流
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 向指定 URL 发送POST方法的请求 ;可以添加 head 头;
     *
     * @param url   发送请求的 URL
     * @param param 请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
     */
    public static void sendPostWithHead(final String url, final String param, final String[] headKey, final String[] headValue, final IHttpResult requestResult) {
        // The request runs on a new thread, so this method returns before any network work, and
        // the callback is invoked on that thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrintWriter out = null;
                BufferedReader in = null;
                String result = "";
                try {
                    URL realUrl = new URL(url);
                    // 打开和URL之间的连接
                    URLConnection conn = realUrl.openConnection();
                    // 设置通用的请求属性
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                    // Custom headers are set after the defaults, so a key such as "user-agent"
                    // replaces the default value. headValue needs at least as many entries as
                    // headKey; otherwise the resulting exception reaches the catch below and the
                    // callback receives an empty string.
                    if (headKey != null) {
                        for (int i = 0; i < headKey.length; i++) {
                            conn.setRequestProperty(headKey[i], headValue[i]);
                        }
                    }
                    // Output must be enabled before getOutputStream is requested, and the body is
                    // written and flushed before getInputStream is called to read the reply.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // 获取URLConnection对象对应的输出流
                    out = new PrintWriter(conn.getOutputStream());
                    out.print(param);
                    out.flush();
                    // 定义BufferedReader输入流来读取URL的响应
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                    // The callback gets the whole response, or an empty string when the request
                    // fails, as sendGet returns.
                    if (null != requestResult) {
                        requestResult.Result(result);
                    }

                } catch (Exception e) {
                    LoSdkHandler.DebugLogError("发送 POST 请求出现异常！" + e);
                    e.printStackTrace();
                    // An exception thrown by the callback after a successful read also lands here,
                    // so the callback is then called a second time, with an empty string.
                    if (null != requestResult) {
                        requestResult.Result("");
                    }
                } finally {//使用finally块来关闭输出流、输入流
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        // On both the normal and the failed close path, the worker thread sets its
                        // own interrupt flag as its last step.
                        Thread.currentThread().interrupt();
                    } catch (IOException ex) {
                        LoSdkHandler.DebugLogError("IO异常：" + ex);
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }).start();

    }

    /**
     * Receives the raw response body, or an empty string after a failed POST.
     */
    public interface IHttpResult {
        void Result(String data);
    }
}
