package com.nortenor.screenshare.webvideo.activity;

import android.util.Log;

import com.nortenor.screenshare.webvideo.model.RemoteConfigModel;
import com.nortenor.screenshare.webvideo.utils.ApiRequest;

import ia.e0_2;

import java.util.HashMap;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomAdCallback implements ApiRequest.ApiCallback {
    final PlashActivity activity;

    CustomAdCallback(PlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String message, int code) {
    }

    @Override
    public void onResponse(String response) throws JSONException {
        PlashActivity plashActivity = this.activity;
        if (response != null && !StringsKt.isBlank(response) && response.length() > 0) {
            JSONObject jsonObject = new JSONObject(response);
            Log.e("PlashActivity", "parseJson: " + jsonObject);
            if (jsonObject.has("banner")) {
                RemoteConfigModel config = PlashActivity.getRemoteConfig(plashActivity);
                if (config != null) {
                    config.setBannerCustom(jsonObject.getString("banner"));
                }
            }

            if (jsonObject.has("intrestial")) {
                RemoteConfigModel config = PlashActivity.getRemoteConfig(plashActivity);
                if (config != null) {
                    config.setInterstitialCustom(jsonObject.getString("intrestial"));
                }
            }

            if (jsonObject.has("native")) {
                RemoteConfigModel config = PlashActivity.getRemoteConfig(plashActivity);
                if (config != null) {
                    config.setNativeCustom(jsonObject.getString("native"));
                }
            }

            if (jsonObject.has("openapp")) {
                RemoteConfigModel config = PlashActivity.getRemoteConfig(plashActivity);
                if (config != null) {
                    config.setOpenAdCustom(jsonObject.getString("openapp"));
                }
            }
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return null;
    }

    @Override
    public e0_2 getPayload() {
        return null;
    }
}
