package com.nortenor.screenshare.webvideo.utils;

import android.content.Context;
import android.view.View;

import com.nortenor.screenshare.webvideo.R;

import ia.j_2;
import ia.m_2;

import java.lang.ref.WeakReference;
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
    int responseCode = -1;
    ia.e0_2 requestPayload;
    HashMap<String, String> headers;
    private final Context context;
    private final View progressView;
    private WeakReference<Context> contextRef;
    private int status;
    private final RequestCallback callback;

    public interface RequestCallback {
        void onStart();

        void onSuccess();

        void onResponse(String response) throws JSONException;

        void onError(String message, int errorCode);

        HashMap<String, String> getHeaders();

        ia.e0_2 getPayload();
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
        if (requestUrl != null && requestUrl.contains("http")) {
            if (callback != null) {
                requestPayload = callback.getPayload();
            }
            if (callback != null) {
                headers = callback.getHeaders();
            }
            ia.d0_2.a_2 builder = new ia.d0_2.a_2();
            builder.i(requestUrl);
            if (requestCode == 11111) {
                builder.f(requestPayload);
            }else{
                builder.b();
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

                    if (keyValue == null) {
                        continue;
                    }
                    builder.c(key, keyValue);
                }
            }

            ia.d0_2 request = builder.a();
            ArrayList<m_2> specs = new ArrayList<>();
            m_2 modernTls = new m_2.a_2(m_2.h)
                    .d(true)
                    .e(ia.i0_2.TLS_1_2,
                            ia.i0_2.TLS_1_1,
                            ia.i0_2.TLS_1_0)
                    .b(j_2.Z0,
                            j_2.d1,
                            j_2.k0,
                            j_2.k1,
                            j_2.A0,
                            j_2.B0)
                    .a();
            specs.add(modernTls);
            specs.addAll(Arrays.asList(m_2.h, m_2.j));
            try {
                ia.a0_2 client = new ia.a0_2.b_2().d(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                                AppUtils.logEvent("MyAsyncClass", "verify: " + hostname);

                                return hv.verify(hostname, session);
                            }
                        }).c(specs)
                        .b(5, TimeUnit.SECONDS)
                        .e(3, TimeUnit.MINUTES)
                        .f(3, TimeUnit.MINUTES)
                        .a();
                ia.f0_2 response = client.r(request).j();
                if (response.n() != null && response.a() != null) {
                    responseCode = response.n().c();
                    AppUtils.logEvent("response_status", String.valueOf(responseCode));
                    if (responseCode == 200 || responseCode == 401) {
                        String s = response.a().n();
                        if (!s.equalsIgnoreCase("")) {
                            AppUtils.logEvent("response_res", s);
                            if (callback != null) {
                                callback.onResponse(s);
                                status = 1;
                            } else {
                                status = 0;
                                errorMessage = AppUtils.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error) : context.getString(R.string.str_error_no_internet_connection);
                            }
                        } else {
                            status = 0;
                            errorMessage = AppUtils.isWifiConnected(context) ? context.getString(R.string.str_error_unknown) : context.getString(R.string.str_error_no_internet_connection);
                        }
                    } else {
                        status = 0;
                        errorMessage = AppUtils.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error) : context.getString(R.string.str_error_no_internet_connection);
                    }
                } else {
                    status = 0;
                    errorMessage = AppUtils.isWifiConnected(context) ? context.getString(R.string.str_error_unknown) : context.getString(R.string.str_error_no_internet_connection);
                }
            } catch (Exception e) {
                status = 0;
                e.printStackTrace();
                AppUtils.logEvent("response_eeeee", String.valueOf(e));
                errorMessage = AppUtils.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error) : context.getString(R.string.str_error_no_internet_connection);
            }
        }
        return -1;
    }

    @Override
    public void onPostExecute(Object var) {
        super.onPostExecute(var);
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
