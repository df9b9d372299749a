/*
 * Builds a GET URL from a base and a query map, sends it on OkHttp's threads through one shared
 * client, and hands the outcome to a GenericsCallback on the main looper. getInfo only stores its
 * arguments, build() makes the Request, and execute() enqueues it and parses the body with the
 * callback's own parse.
 */
package com.hfd.common.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous GET requests: getInfo(url, params).build().execute(callback). The params go in the
 * query; a body with a 2xx status is parsed into the callback's type, anything else is an error.
 */
public class HttpBuiler {
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;
    private final Map<String, String> params;

    private HttpBuiler(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public static HttpBuiler getInfo(String url, Map<String, String> params) {
        return new HttpBuiler(url, params);
    }

    public RequestCall build() {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, here on the caller's
        // thread, before anything is sent.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes key and value, so {q: "a b"} yields ?q=a%20b;
                // a null map sends the URL unchanged.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return new RequestCall(new Request.Builder().url(builder.build()).build());
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public <T> void execute(GenericsCallback<T> callback) {
            // OkHttp calls onFailure and onResponse on its own threads, so this handler posts both
            // callback methods to the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // try-with-resources closes the response on every path, including after a
                    // parse failure.
                    try (Response answer = response) {
                        if (!answer.isSuccessful()) {
                            // A non-2xx status becomes an error: a 404 reaches onError as an
                            // IOException whose message starts "HTTP 404".
                            throw new IOException("HTTP " + answer.code() + " " + answer.message());
                        }
                        // Parsing runs on the OkHttp thread; a body Gson can't read throws here
                        // and goes to onError instead of onResponse. Every id passed on is 0.
                        T result = callback.parse(answer.body().string());
                        handler.post(() -> callback.onResponse(result, 0));
                    } catch (Exception e) {
                        handler.post(() -> callback.onError(call, e, 0));
                    }
                }
            });
        }
    }
}
