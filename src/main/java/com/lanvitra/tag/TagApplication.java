/*
 * Holds the app-wide singleton and a small HTTP client built on HttpURLConnection. get, post and
 * upload each build a method, content type and body, then hand them to request. request reads the
 * current user's token and runs the call on a shared pool of four worker threads. deliver then
 * posts the outcome to the main looper, where the ServiceListener callback is chosen by status.
 * Form bodies are URL-encoded key=value pairs, and multipart bodies are built fully in memory
 * before sending.
 */
package com.lanvitra.tag;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanvitra.tag.basic.MultiPartRequest;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.service.Service;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application object: the REST client every screen uses, and popActivity, the screen that asked
 * for a login. Requests run on a background thread; every ServiceListener callback runs on the
 * main thread.
 */
public class TagApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null until the platform has created the application.
     */
    private static TagApplication instance;

    /**
     * The screen the register flow returns to once the user is logged in.
     */
    public Class<? extends Activity> popActivity = MainActivity.class;

    /**
     * Bound to the main looper in onCreate; deliver posts every worker result through it.
     */
    private Handler handler;
    /**
     * Shared by every request and never shut down, so at most four requests are in flight and
     * further ones wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
    }

    public static TagApplication getInstance() {
        return instance;
    }

    public void get(String url, ServiceListener listener) {
        request("GET", url, null, null, listener);
    }

    /**
     * Params go form-encoded, each value as its String.valueOf; null params send an empty body.
     */
    public void post(String url, Map<String, Object> params, ServiceListener listener) {
        // Entries are joined in the map's iteration order; for example {title: "a b", n: 3}
        // becomes "title=a+b&n=3", since URLEncoder turns a space into '+'.
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
            }
        }
        // The body array is never null here, so even an empty form makes request open an output
        // stream and set the content type.
        request("POST", url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes(), listener);
    }

    public void uploadFile(String url, File file, ServiceListener listener) {
        // The one file goes under the part name "file".
        UploadRequest request = new UploadRequest();
        request.addFileUpload("file", file);
        upload(url, request, listener);
    }

    /**
     * Sends the request's strings and files as one multipart/form-data POST.
     */
    public void upload(String url, MultiPartRequest request, ServiceListener listener) {
        // A random UUID as boundary keeps it from matching any line of the strings or file bytes
        // in practice.
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            // All string parts are written before all file parts, whatever order they were added
            // in across the two maps.
            for (Map.Entry<String, String> entry : request.getStringUploads().entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> entry : request.getFileUploads().entrySet()) {
                File file = entry.getValue();
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                // Each file part is closed by CRLF before the next boundary line.
                out.write("\r\n".getBytes());
            }
            // The closing delimiter is the boundary with a trailing "--".
            out.write(("--" + boundary + "--\r\n").getBytes());
        } catch (IOException e) {
            Log.e("TagApplication", "upload", e);
            // Here the failure is reported directly on the caller's thread, and no request is
            // sent.
            listener.onNetworkError();
            return;
        }
        request("POST", url, "multipart/form-data; boundary=" + boundary, bytes.toByteArray(), listener);
    }

    /**
     * Returns at once; the result reaches the listener later, through deliver on the main thread.
     */
    private void request(final String method, final String url, final String contentType, final byte[] body, final ServiceListener listener) {
        // Read here rather than on the worker, so the request carries the user of the moment it was made.
        User me = User.me();
        // No logged-in user means the request goes without the token header.
        final String token = me == null ? null : me.getToken();
        Log.i("TagApplication", method + " " + url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String response;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each give up after 15 seconds with an IOException, which
                    // ends up as status -1.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod(method);
                    if (token != null) {
                        connection.setRequestProperty(Service.UserTokenKey, token);
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    status = connection.getResponseCode();
                    // Codes of 400 and above are read from the error stream, so a 400's JSON body
                    // still reaches deliver; that stream may be null, which gives an empty
                    // response string.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        copy(in, bytes);
                        in.close();
                    }
                    response = bytes.toString("UTF-8");
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e("TagApplication", url, e);
                    // -1 falls outside every range deliver tests, so any IOException reaches
                    // onNetworkError.
                    status = -1;
                    response = null;
                }
                deliver(status, response, listener);
            }
        });
    }

    private void deliver(final int status, final String response, final ServiceListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only 2xx counts as success; for example a 302, 401 or 500 goes to
                // onNetworkError, the same as a lost connection.
                if (status >= 200 && status < 300) {
                    listener.onSuccess(response);
                } else if (status == 400) {
                    RestError error = null;
                    try {
                        // Gson returns null for a null or empty body and throws on malformed JSON;
                        // both cases fall back to an empty RestError with code 0 and a null msg.
                        error = new Gson().fromJson(response, RestError.class);
                    } catch (RuntimeException e) {
                        Log.e("TagApplication", "error body", e);
                    }
                    listener.onError400(error != null ? error : new RestError());
                } else {
                    listener.onNetworkError();
                }
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop; the buffer is never empty, so a 0
        // never stops it early.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Callbacks of one request, all on the main thread: a 2xx body, an HTTP 400 with the server's
     * {code, msg}, or no usable answer.
     */
    public static class ServiceListener {
        /**
         * The defaults only log; screens override the callbacks they need and call super to keep
         * this logging and the 400 toast.
         */
        public void onSuccess(String response) {
            Log.i("ServiceListener", "onSuccess");
        }

        /**
         * Tells the user the server's message, so screens need not repeat it.
         */
        public void onError400(RestError error) {
            Log.i("ServiceListener", "onError400 " + error.getCode() + " " + error.getMsg());
            // A null or empty msg, as in the fallback RestError, shows no toast.
            if (error.getMsg() != null && !error.getMsg().isEmpty()) {
                Toast.makeText(getInstance(), error.getMsg(), Toast.LENGTH_LONG).show();
            }
        }

        public void onNetworkError() {
            Log.i("ServiceListener", "onNetworkError");
        }
    }

    /**
     * The body of an HTTP 400.
     */
    public static class RestError {
        /**
         * Filled by Gson from the JSON keys "code" and "msg".
         */
        int code;
        String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * A multipart form: named strings and named files, in the order they were added.
     */
    public static class UploadRequest implements MultiPartRequest {
        private final Map<String, File> files = new LinkedHashMap<>();
        private final Map<String, String> strings = new LinkedHashMap<>();

        @Override
        public void addFileUpload(String paramName, File file) {
            // A repeated name replaces the earlier file but keeps its original position in the
            // order.
            files.put(paramName, file);
        }

        @Override
        public Map<String, File> getFileUploads() {
            // Returns the live map, so later additions also show up in upload.
            return files;
        }

        @Override
        public void addStringUpload(String paramName, String stringData) {
            strings.put(paramName, stringData);
        }

        @Override
        public Map<String, String> getStringUploads() {
            return strings;
        }
    }
}
