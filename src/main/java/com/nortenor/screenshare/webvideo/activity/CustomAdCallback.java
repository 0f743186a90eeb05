/*
 * Takes the reply from the third-party ad endpoint that PlashActivity calls after parsing its own
 * config, and copies the custom banner, interstitial, native and open-app values into that
 * activity's RemoteConfigModel. It changes the same object the activity holds, reached through
 * PlashActivity.getRemoteConfig, so no separate copy is made. onSuccess then writes that object to
 * the preferences as Gson JSON.
 */
package com.nortenor.screenshare.webvideo.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.RemoteConfigModel;
import com.nortenor.screenshare.webvideo.utils.HttpRequestTask;

import java.util.HashMap;

import kotlin.text.StringsKt;

import org.json.JSONException;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class CustomAdCallback implements HttpRequestTask.RequestCallback {
    /**
     * The splash screen whose remoteConfig field every callback method reads and changes.
     */
    final PlashActivity activity;

    CustomAdCallback(PlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // The splash saved its config before these ids came in: save it again with them
        RemoteConfigModel config = PlashActivity.getRemoteConfig(activity);
        if (config != null) {
            MyApplication.Companion.getInstance().getPreferences().setRemoteConfig(new Gson().toJson(config));
        }
    }

    @Override
    public void onError(String message, int code) {
    }

    @Override
    public void onResponse(String response) throws JSONException {
        // A null or blank reply changes nothing. Otherwise each key is applied on its own, so a
        // reply of {"banner":"b1"} sets only the custom banner and leaves the other three values
        // as they were.
        if (response != null && !StringsKt.isBlank(response) && response.length() > 0) {
            JSONObject jsonObject = new JSONObject(response);
            Log.e("PlashActivity", "parseJson: " + jsonObject);
            if (jsonObject.has("banner")) {
                // Each key fetches the config again. If the activity's config is null at that
                // moment, the value is dropped without error.
                RemoteConfigModel config = PlashActivity.getRemoteConfig(activity);
                if (config != null) {
                    config.setBannerCustom(jsonObject.getString("banner"));
                }
            }

            if (jsonObject.has("intrestial")) {
                RemoteConfigModel config = PlashActivity.getRemoteConfig(activity);
                if (config != null) {
                    config.setInterstitialCustom(jsonObject.getString("intrestial"));
                }
            }

            if (jsonObject.has("native")) {
                RemoteConfigModel config = PlashActivity.getRemoteConfig(activity);
                if (config != null) {
                    config.setNativeCustom(jsonObject.getString("native"));
                }
            }

            if (jsonObject.has("openapp")) {
                RemoteConfigModel config = PlashActivity.getRemoteConfig(activity);
                if (config != null) {
                    config.setOpenAdCustom(jsonObject.getString("openapp"));
                }
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return null;
    }

    @Override
    public RequestBody getPayload() {
        return null;
    }
}
