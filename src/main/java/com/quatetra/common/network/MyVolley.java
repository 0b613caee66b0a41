/*
 * Builds and queues JSON-over-HTTP requests on one shared Volley queue. init must run first and
 * keeps a single queue per application context. newGsonRequest or newGsonListRequest turns the
 * result classes into a generic Type and returns a Builder. Its request() resolves the URL, wraps
 * everything in a GsonRequest and adds it to the queue. On a Volley worker thread the GsonRequest
 * decodes the body with the shared GSON; Volley then hands the object to the listener's onSuccess,
 * or any network or parse error to onFailed.
 */
package com.quatetra.common.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley + Gson requests: form params, reply parsed as resultClass&lt;dataClass&gt; (or
 * resultClass&lt;List&lt;dataClass&gt;&gt;) and handed to a RequestListener on the main thread.
 * When the system property qy2.server.url is set (e.g. http://127.0.0.1:41234), every request goes
 * to that base instead of its own scheme://host[:port], keeping path and query.
 */
public class MyVolley {
    public static final String SERVER_URL_PROPERTY = "qy2.server.url";

    /**
     * Registers an adapter for Void, so a reply typed as resultClass<Void> skips whatever its data
     * value holds and leaves it null instead of failing to build a Void.
     */
    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
        @Override
        public void write(JsonWriter out, Void value) throws IOException {
            out.nullValue();
        }

        @Override
        public Void read(JsonReader in) throws IOException {
            in.skipValue();
            return null;
        }
    }).create();

    private static RequestQueue queue;
    private static Context appContext;

    /**
     * A second call with the same application context does nothing. A different context stops the
     * old queue and starts a fresh one, so requests still waiting in the old queue are no longer
     * run by it.
     */
    public static synchronized void init(Context context) {
        // Falls back to the given context when it reports no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (queue == null || app != appContext) {
            if (queue != null) {
                queue.stop();
            }
            appContext = app;
            // Built by hand: Volley.newRequestQueue also links the old Apache HTTP stack, which
            // newer Android releases (and android-all) no longer carry.
            queue = new RequestQueue(new DiskBasedCache(new File(app.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            queue.start();
        }
    }

    public static Builder newGsonRequest(Class<?> resultClass, Class<?> dataClass) {
        // Builds the Type resultClass<dataClass> at run time, so Gson can fill the generic wrapper
        // with dataClass as its type argument.
        return new Builder(TypeToken.getParameterized(resultClass, dataClass).getType());
    }

    public static Builder newGsonListRequest(Class<?> resultClass, Class<?> itemClass) {
        Type list = TypeToken.getParameterized(List.class, itemClass).getType();
        // Nests List<itemClass> inside the wrapper, giving resultClass<List<itemClass>>.
        return new Builder(TypeToken.getParameterized(resultClass, list).getType());
    }

    /**
     * The URL actually requested: the URL as written, or its path and query on qy2.server.url.
     */
    public static String resolveUrl(String url) {
        String base = System.getProperty(SERVER_URL_PROPERTY);
        // With no override set, or a null url, the URL is used as written.
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
        String rest = scheme < 0 ? url : (path < 0 ? "/" : url.substring(path));
        // One trailing slash is cut from the base so it joins the rest with a single slash: a base
        // ending in 41234/ plus /v1/pay?a=1 gives 41234/v1/pay?a=1.
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }

    public static class Builder {
        private final Type type;
        /**
         * Defaults are POST, an empty param map and a listener that ignores both outcomes.
         */
        private int method = Request.Method.POST;
        private String url;
        private Map<String, String> params = new HashMap<>();
        private RequestListener listener = new RequestListener();

        Builder(Type type) {
            this.type = type;
        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setListener(RequestListener<?> listener) {
            this.listener = listener;
            return this;
        }

        public void request() {
            if (queue == null) {
                throw new IllegalStateException("MyVolley.init(Context) has not been called.");
            }
            // resolveUrl runs here, so the system property is read when each request is sent, not
            // when the builder is made.
            GsonRequest request = new GsonRequest(method, resolveUrl(url), type, params, listener);
            // Keeps these replies out of Volley's disk cache, so each request goes to the network.
            request.setShouldCache(false);
            queue.add(request);
        }
    }

    static class GsonRequest extends Request<Object> {
        private final Type type;
        private final Map<String, String> params;
        private final RequestListener listener;

        GsonRequest(int method, String url, Type type, Map<String, String> params, final RequestListener listener) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onFailed(error);
                }
            });
            this.type = type;
            this.params = params;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> out = new HashMap<>();
            if (params != null) {
                // Volley's form encoder refuses null values; a missing value goes as empty.
                for (Map.Entry<String, String> e : params.entrySet()) {
                    out.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            return out;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes the body with the charset from the Content-Type header, or UTF-8 when
                // the header names none.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name()));
                Object result = GSON.fromJson(json, type);
                // Gson returns null for an empty body or a literal null; that is turned into a
                // ParseError rather than handed to onSuccess.
                if (result == null) {
                    return Response.error(new ParseError(response));
                }
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Malformed JSON or an unknown charset also becomes a ParseError, which reaches
                // listener.onFailed through the error listener set in the constructor.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void deliverResponse(Object response) {
            listener.onSuccess(response);
        }
    }
}
