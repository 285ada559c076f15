/*
 * Sends JSON requests over HttpURLConnection. GET puts its params in the query string, and POST,
 * PUT and DELETE send them as a JSON body. send builds the body on the caller's thread and then
 * does the network work on a pooled background thread. A status of 400 or more becomes a
 * NorrerexError built from the error body. A success body is wrapped or defaulted and then parsed.
 * The outcome is posted to the main looper for the handler.
 */
package com.norrerex.apisdk.network.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.RequestResponse;
import com.norrerex.apisdk.utils.CoreFunctionsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * JSON over HTTP. Requests run on a background thread and the handler (which may be null) is
 * called on the main thread. An array body is wrapped as {"response": [...]}; with a null
 * response class the handler gets that JSONObject, otherwise Gson parses it into the class.
 */
public class ApiService {
    /**
     * The cached pool reuses idle threads and creates new ones as needed, so concurrent requests
     * run in parallel and their handlers may complete in any order. newThread makes each thread a
     * daemon.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(ApiService::newThread);

    public Context context;
    /**
     * Bound to the main looper, so every onComplete runs on the main thread whichever pool thread
     * produced it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiService(Context context) {
        this.context = context;
    }

    /**
     * params, when non-null, are appended to the url as a query.
     */
    public void getResponse(String url, Map<String, Object> params, Map<String, String> headers,
                            Class responseClass, CompletionHandler handler) {
        StringBuilder query = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // The first parameter gets '?' and later ones get '&'. If the url already has a
                // '?', all of them get '&'. For example, ".../users" with limit=10 and skip=20
                // becomes ".../users?limit=10&skip=20". A null value is sent as the text "null".
                query.append(query.indexOf("?") < 0 ? '?' : '&')
                        .append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
            }
        }
        // Only GET passes caller headers, and it never sends a body.
        send("GET", query.toString(), null, headers, responseClass, handler);
    }

    public void sendPostRequest(String url, Map<String, Object> params, Class responseClass, CompletionHandler handler) {
        // POST, PUT and DELETE send params as a JSON body and add no extra headers.
        send("POST", url, params, null, responseClass, handler);
    }

    public void sendPutRequest(String url, Map<String, Object> params, Class responseClass, CompletionHandler handler) {
        send("PUT", url, params, null, responseClass, handler);
    }

    public void sendDeleteRequest(String url, Map<String, Object> params, Class responseClass, CompletionHandler handler) {
        send("DELETE", url, params, null, responseClass, handler);
    }

    /**
     * The body is built here, on the caller's thread, because callers reuse and clear their params
     * map right after the call.
     */
    void send(String method, String url, Map<String, Object> params, Map<String, String> headers,
              Class responseClass, CompletionHandler handler) {
        // With null params there is no body, so no Content-Type is set and no output stream is
        // opened.
        String body = params == null ? null : new JSONObject(params).toString();
        EXECUTOR.execute(() -> {
            Object result = null;
            NorrerexError error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                // When either timeout expires, an IOException is thrown, which becomes an error
                // with code 0.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("Accept", "application/json");
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                String statusMessage = connection.getResponseMessage();
                // Once the status is 400 or more, the body is read from the error stream. That
                // stream can be null, and read then returns "", so toError falls back to the
                // status line.
                String text = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream()).trim();
                connection.disconnect();
                if (code >= 400) {
                    error = toError(text, code, statusMessage);
                } else {
                    // An empty success body, such as a 204, parses as {}. An array such as [1,2]
                    // becomes {"response":[1,2]}, which matches the @SerializedName("response")
                    // list fields.
                    if (text.isEmpty()) {
                        text = "{}";
                    } else if (text.startsWith("[")) {
                        text = "{\"response\":" + text + "}";
                    }
                    result = responseClass == null ? new JSONObject(text) : CoreFunctionsUtil.readJsonResponse(text, responseClass);
                }
            } catch (IOException e) {
                // An IOException covers an unreachable host and timeouts. Code 0 keeps these apart
                // from any HTTP status. When the exception has no message, its toString is used
                // instead.
                error = new NorrerexError(e.getMessage() != null ? e.getMessage() : e.toString(), 0);
            } catch (Exception e) {
                // Catches parse failures from org.json or Gson on a success status.
                error = new NorrerexError("Invalid response: " + e.getMessage(), 0);
            }
            // Only RequestResponse gets a placeholder. Its status is null, so isSuccessful() is
            // false. Any other class gives a null result on failure.
            if (result == null && responseClass == RequestResponse.class) {
                // Handlers of writes read isSuccessful() on every answer, failed ones included.
                result = new RequestResponse();
            }
            if (handler != null) {
                Object finalResult = result;
                NorrerexError finalError = error;
                mainHandler.post(() -> handler.onComplete(finalResult, finalError));
            }
        });
    }

    /**
     * Example: a 404 with {"error":{"message":"Not found"}} gives message "Not found" and code
     * 404, because the body has no code key. A body that is not JSON, or has no "error" object,
     * gives the status line and the HTTP code.
     */
    static NorrerexError toError(String text, int code, String statusMessage) {
        JSONObject error = null;
        try {
            error = new JSONObject(text).optJSONObject("error");
        } catch (Exception e) {
            // Not a JSON error body; the HTTP status is used.
        }
        if (error == null) {
            return new NorrerexError(statusMessage, code);
        }
        return new NorrerexError(error.optString("message", statusMessage), error.optInt("code", code));
    }

    /**
     * The stream is closed by try-with-resources and decoded as UTF-8. A null stream yields "".
     */
    static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Form-encodes the value, so a space becomes '+' and '&' becomes %26. Every Java platform must
     * support UTF-8, so the exception is not expected.
     */
    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Daemon threads, so pending requests never keep the process alive.
     */
    static Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "norrerex-api");
        thread.setDaemon(true);
        return thread;
    }
}
