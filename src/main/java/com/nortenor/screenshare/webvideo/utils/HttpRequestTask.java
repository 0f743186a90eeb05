/*
 * Runs one HTTP request off the main thread and reports the outcome through RequestCallback.
 * onPreExecute shows the progress view and calls onStart. doInBackground takes the payload and
 * headers from the callback and sends a POST or GET with OkHttp. It passes a non-empty 200 or 401
 * body to onResponse and records the outcome in status and errorMessage. onPostExecute then hides
 * the progress view and calls onSuccess or onError. The steps share their results only through
 * these fields, never through the returned value.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.content.Context;
import android.view.View;

import com.nortenor.screenshare.webvideo.R;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;

public class HttpRequestTask extends AsyncTaskCoroutine<Object, Object> {


    private final int requestCode;
    private final String requestUrl;
    String errorMessage = "";
    /**
     * Stays -1 when no network response was received, and is passed to onError as the error code.
     */
    int responseCode = -1;
    RequestBody requestPayload;
    HashMap<String, String> headers;
    private final Context context;
    private final View progressView;
    /**
     * Checked in onPostExecute; if this reference has been cleared, neither the progress view nor
     * the callback is touched.
     */
    private WeakReference<Context> contextRef;
    /**
     * Set to 1 after the body has been handed to onResponse, and to 0 on every failure path.
     * onPostExecute chooses between onSuccess and onError based on this value.
     */
    private int status;
    private final RequestCallback callback;

    /**
     * getPayload, getHeaders and onResponse are called inside doInBackground. onStart, onSuccess
     * and onError are called from onPreExecute and onPostExecute.
     */
    public interface RequestCallback {
        void onStart();

        void onSuccess();

        /**
         * Any JSONException thrown here is caught by doInBackground's catch block and becomes an
         * error with status 0.
         */
        void onResponse(String response) throws JSONException;

        void onError(String message, int errorCode);

        HashMap<String, String> getHeaders();

        RequestBody getPayload();
    }

    public HttpRequestTask(Context context, int requestCode, String requestUrl, View progressView, RequestCallback requestCallback) {
        this.context = context;
        this.requestCode = requestCode;
        this.requestUrl = requestUrl;
        this.progressView = progressView;
        this.callback = requestCallback;
        contextRef = new WeakReference<>(context);
        AppUtils.logEvent("MyAsyncClass", "MyAsyncClass: requestUrl" + requestUrl);
    }

    @Override
    public Object doInBackground(Object... objects) {
        // A URL that does not contain "http" skips the whole request. status stays 0 and
        // errorMessage stays empty, so onPostExecute calls onError with an empty message and code
        // -1.
        if (requestUrl != null && requestUrl.contains("http")) {
            if (callback != null) {
                requestPayload = callback.getPayload();
            }
            if (callback != null) {
                headers = callback.getHeaders();
            }
            Request.Builder builder = new Request.Builder();
            builder.url(requestUrl);
            // Request code 11111 sends requestPayload as a POST body. Every other code sends a GET
            // and ignores the payload.
            if (requestCode == 11111) {
                builder.post(requestPayload);
            }else{
                builder.get();
            }
            try {
                AppUtils.logEvent("MyAsyncClass", "doInBackground: requestBody" + builder.toString());
            }catch (Exception e){
                e.printStackTrace();
                AppUtils.logEvent("MyAsyncClass", "doInBackground: catch "+e.getMessage());
            }
            if (headers != null) {
                for (String key : headers.keySet()) {
                    String keyValue = headers.get(key);

                    // A header with a null value is skipped instead of being passed to addHeader.
                    if (keyValue == null) {
                        continue;
                    }
                    builder.addHeader(key, keyValue);
                }
            }

            Request request = builder.build();
            ArrayList<ConnectionSpec> specs = new ArrayList<>();
            ConnectionSpec modernTls = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .supportsTlsExtensions(true)
                    .tlsVersions(TlsVersion.TLS_1_2,
                            TlsVersion.TLS_1_1,
                            TlsVersion.TLS_1_0)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256)
                    .build();
            specs.add(modernTls);
            specs.addAll(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));
            try {
                // A new client is built for every request. Its hostname verifier logs each host
                // and then returns the platform default verifier's answer. Connecting times out
                // after 5 seconds, while reads and writes may each take up to 3 minutes.
                OkHttpClient client = new OkHttpClient.Builder().hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                                AppUtils.logEvent("MyAsyncClass", "verify: " + hostname);

                                return defaultVerifier.verify(hostname, session);
                            }
                        }).connectionSpecs(specs)
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(3, TimeUnit.MINUTES)
                        .writeTimeout(3, TimeUnit.MINUTES)
                        .build();
                // execute() blocks this background thread until the response arrives or a timeout
                // throws.
                Response response = client.newCall(request).execute();
                // networkResponse() is null when OkHttp answered without a network call. That case
                // and a missing body are both reported with the unknown-error text.
                if (response.networkResponse() != null && response.body() != null) {
                    responseCode = response.networkResponse().code();
                    AppUtils.logEvent("response_status", String.valueOf(responseCode));
                    // A 401 is handled like a 200: its body goes to onResponse and the outcome
                    // counts as success, so callers must recognise an unauthorized body
                    // themselves.
                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        String body = response.body().string();
                        // An empty body counts as an error, even with status 200.
                        if (!body.equalsIgnoreCase("")) {
                            AppUtils.logEvent("response_res", body);
                            if (callback != null) {
                                callback.onResponse(body);
                                status = 1;
                            } else {
                                status = 0;
                                // The error text is chosen by isWifiConnected. When Wi-Fi is
                                // connected the server or unknown message is used; otherwise the
                                // no-internet message is used.
                                errorMessage = AppUtils.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error) : context.getString(R.string.str_error_no_internet_connection);
                            }
                        } else {
                            status = 0;
                            errorMessage = AppUtils.isWifiConnected(context) ? context.getString(R.string.str_error_unknown) : context.getString(R.string.str_error_no_internet_connection);
                        }
                    } else {
                        // Failing responses are closed here to release the connection. On the
                        // success path, reading the body with string() releases it instead.
                        response.close();
                        status = 0;
                        errorMessage = AppUtils.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error) : context.getString(R.string.str_error_no_internet_connection);
                    }
                } else {
                    status = 0;
                    errorMessage = AppUtils.isWifiConnected(context) ? context.getString(R.string.str_error_unknown) : context.getString(R.string.str_error_no_internet_connection);
                }
            } catch (Exception e) {
                // Network failures, timeouts and a JSONException from onResponse all end here with
                // status 0.
                status = 0;
                e.printStackTrace();
                AppUtils.logEvent("response_eeeee", String.valueOf(e));
                errorMessage = AppUtils.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error) : context.getString(R.string.str_error_no_internet_connection);
            }
        }
        // Always returns -1, because the results travel through the fields.
        return -1;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Once the weak context has been cleared, nothing is reported at all, not even onError.
        if (contextRef.get() != null) {
            if (progressView != null)
                progressView.setVisibility(View.GONE);

            if (callback != null) {
                if (status == 1) {
                    callback.onSuccess();
                } else if (status == 0) {
                    callback.onError(errorMessage, responseCode);
                } else {
                    errorMessage = context.getString(R.string.str_error_unknown);
                    callback.onError(errorMessage, responseCode);
                }
            }

        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);

        if (callback != null) {
            callback.onStart();
        }
    }
}
