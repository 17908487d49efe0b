// Stand-in for the Netease news-feeds SDK, which is not served: its HTTP, run off the main thread.
package com.netease.youliao.newsfeeds.remote;

import android.os.Handler;
import android.os.Looper;

import com.netease.youliao.newsfeeds.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NNFHttp {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "nnf-http");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static class Response {
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public boolean isSuccessful() {
            return code >= 200 && code < 300;
        }
    }

    public static void background(Runnable work) {
        EXECUTOR.execute(work);
    }

    public static void onMain(Runnable work) {
        MAIN.post(work);
    }

    public static Response get(String url) throws IOException {
        return send((HttpURLConnection) new URL(url).openConnection());
    }

    public static Response postJson(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return send(connection);
    }

    private static Response send(HttpURLConnection connection) throws IOException {
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : new String(StreamUtils.readBytes(in), StandardCharsets.UTF_8);
            return new Response(code, body);
        } finally {
            connection.disconnect();
        }
    }
}
