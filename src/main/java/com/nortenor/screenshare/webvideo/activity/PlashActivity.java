/*
 * Runs the splash screen. onCreate stores the activity as the static appContext and requests the
 * remote config, and configCallback drives everything after that. On a reply it fills a fresh
 * RemoteConfigModel with ad ids, version data and API URLs, and may start a second request whose
 * CustomAdCallback adds custom ad values to the same object. On a failure or an empty reply it
 * falls back to the config saved in preferences. Once the config is saved, the user sees the terms
 * dialog or the open ad; after the ad completes, checkVersion either opens DashboardActivity or
 * shows an update dialog.
 */
package com.nortenor.screenshare.webvideo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.microsoft.appcenter.analytics.Analytics;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.RemoteConfigModel;
import com.nortenor.screenshare.webvideo.utils.AdsUtils;
import com.nortenor.screenshare.webvideo.utils.AppConfig;
import com.nortenor.screenshare.webvideo.utils.AppPreferences;
import com.nortenor.screenshare.webvideo.utils.AppUtils;
import com.nortenor.screenshare.webvideo.utils.DialogHelper;
import com.nortenor.screenshare.webvideo.utils.HttpRequestTask;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CustomSplashScreen")
public final class PlashActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and null before that. It is the context for both HTTP
     * requests, the Dashboard intent and the update dialog.
     */
    private static Context appContext;
    /**
     * Static holder whose getAppContext forwards to the static method; onResponse takes the
     * third-party request's context from it.
     */
    public static final Companion Companion = new Companion();
    /**
     * The config for this launch. Only setRemoteConfig assigns it, so MyApplication always holds
     * the same object; the parsing code and CustomAdCallback change its fields in place.
     */
    private RemoteConfigModel remoteConfig;
    /**
     * The update dialog, if one has been built. buildUpdateDialog dismisses a showing one before
     * replacing it, and both buttons dismiss it.
     */
    private Dialog updateDialog;
    /**
     * Request code for the download or market intent; onActivityResult runs checkVersion again
     * only for this code.
     */
    private final int updateRequestCode = 100;

    /**
     * Callback for the main config request. onResponse builds remoteConfig, onSuccess saves it and
     * moves on to the terms-or-ad step, and onError falls back to the saved config.
     */
    private HttpRequestTask.RequestCallback configCallback = new HttpRequestTask.RequestCallback() {
        @Override
        public void onSuccess() {
            // With no config, the save and meta-data steps are skipped, but the terms-or-ad choice
            // below still runs.
            RemoteConfigModel config = remoteConfig;
            if (config != null) {
                Gson gson = new Gson();
                MyApplication instance = MyApplication.Companion.getInstance();
                if (instance != null) {
                    AppPreferences preferences = instance.getPreferences();
                    if (preferences != null) {
                        // Stored as Gson JSON; onError and an empty reply check this stored string
                        // before loading a saved config.
                        preferences.setRemoteConfig(gson.toJson(remoteConfig));
                    }
                }

                try {
                    // In test mode the manifest meta-data is left as built.
                    if (!AppConfig.testMode) {
                        ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                        Bundle metaData = appInfo.metaData;
                        AppUtils.logEvent("PlashActivity", "Old Ad Unit KEY ----> : " + metaData.getString(getResources().getString(R.string.str_old_ad_mob_key)));
                        // Replace the ad app id in the manifest meta-data with the remote one
                        if ((remoteConfig != null ? remoteConfig.getAdAppId() : null) != null
                                && !"null".equals(remoteConfig != null ? remoteConfig.getAdAppId() : null)) {
                            // A JSON null read with getString arrives as the text "null", and that
                            // case is excluded above. An empty id is excluded here, so only a real
                            // id replaces the value.
                            String adAppId = remoteConfig != null ? remoteConfig.getAdAppId() : null;
                            if (adAppId != null && adAppId.length() > 0) {
                                // Writes into the metaData Bundle of the ApplicationInfo fetched
                                // above; the two log lines show the value before and after.
                                metaData.putString(getResources().getString(R.string.str_old_ad_mob_key), remoteConfig != null ? remoteConfig.getAdAppId() : null);
                                AppUtils.logEvent("PlashActivity", "New Ad Unit KEY ----> : " + metaData.getString(getResources().getString(R.string.str_old_ad_mob_key)));
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            MyApplication instance = MyApplication.Companion.getInstance();
            AppPreferences preferences = instance != null ? instance.getPreferences() : null;
            // This step runs whether or not a config exists. A user who has accepted the terms
            // goes to the open ad. Anyone else, including the case where the application or
            // preferences are missing, sees the terms dialog first.
            boolean termsAccepted = preferences != null && preferences.isTermsAccepted();
            if (termsAccepted) {
                showOpenAd();
            } else {
                DialogHelper dialogHelper = new DialogHelper(PlashActivity.this);
                dialogHelper.showTermsDialog();
            }
        }

        @Override
        public void onError(String message, int code) {
            // Counts the failure in App Center analytics, under the config-API label joined with
            // the failed tag.
            Analytics.trackEvent(AppConfig.cdnApiLabel + AppConfig.failedTag);
            MyApplication.Companion companion = MyApplication.Companion;
            MyApplication instance = companion.getInstance();
            CharSequence storedConfig = null;
            if (instance != null) {
                AppPreferences pref = instance.getPreferences();
                if (pref != null) {
                    storedConfig = pref.getRemoteConfig();
                }
            }
            // A saved config stands in for the failed fetch. The field is first reset to an empty
            // model, so if loading the saved config throws, onSuccess receives an empty config
            // instead of null.
            if (storedConfig != null && storedConfig.length() != 0) {
                setRemoteConfig(PlashActivity.this, new RemoteConfigModel());
                try {
                    setRemoteConfig(PlashActivity.this, companion.getStoredRemoteConfig());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // From here the flow continues exactly as after a good fetch: save, meta-data,
                // then terms or ad.
                onSuccess();
            } else {
                // With nothing saved, remoteConfig is left unchanged, and only the terms-or-ad
                // choice runs.
                MyApplication instance2 = companion.getInstance();
                AppPreferences preferences = instance2 != null ? instance2.getPreferences() : null;
                boolean termsAccepted = preferences != null && preferences.isTermsAccepted();
                if (termsAccepted) {
                    showOpenAd();
                } else {
                    DialogHelper dialogHelper = new DialogHelper(PlashActivity.this);
                    dialogHelper.showTermsDialog();
                }
            }
        }

        @Override
        public void onResponse(String response) {
            // Every reply starts from an empty model. Keys missing from the JSON therefore keep
            // the model's defaults and no old values, and MyApplication receives the same new
            // object.
            setRemoteConfig(PlashActivity.this, new RemoteConfigModel());
            // A JSONException anywhere below is caught at the end. Fields set before the failing
            // key stay in place, and later ones keep their defaults.
            if (response != null && response.length() != 0) {
                Analytics.trackEvent(AppConfig.cdnApiLabel + AppConfig.loadedTag);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("adAppId")) {
                        RemoteConfigModel config = remoteConfig;
                        if (config != null) {
                            config.setAdAppId(jsonObject.getString("adAppId"));
                        }
                    }

                    if (jsonObject.has("appPrivacyUrl")) {
                        jsonObject.getString("appPrivacyUrl");
                        String privacyUrl = jsonObject.getString("appPrivacyUrl");
                        // An empty URL, or a URL that reads "null" in any case, is stored as an
                        // empty string. Readers therefore never see the text "null".
                        if (privacyUrl.length() != 0
                                && !jsonObject.getString("appPrivacyUrl").equalsIgnoreCase("null")) {
                            RemoteConfigModel config = remoteConfig;
                            if (config != null) {
                                config.setPrivacyPolicy(jsonObject.getString("appPrivacyUrl"));
                            }
                        } else {
                            RemoteConfigModel config = remoteConfig;
                            if (config != null) {
                                config.setPrivacyPolicy("");
                            }
                        }
                    }

                    // Ad unit ids are parsed only when AppConfig enables ads; otherwise all these
                    // fields keep their defaults.
                    if (AppConfig.adsEnabled) {
                        if (jsonObject.has("adBanner")) {
                            JSONArray banners = jsonObject.getJSONArray("adBanner");
                            // Each ad array holds objects that carry an adId. An empty array or a
                            // null first entry skips this ad type. An array of exactly two entries
                            // sets both ids, and any other length uses only the first, so with
                            // three entries the last two are ignored.
                            if (!banners.isNull(0)) {
                                if (banners.length() == 2) {
                                    // Each entry is parsed again from its text form, so it must be
                                    // a JSON object. A missing adId throws JSONException, which
                                    // ends the parse.
                                    JSONObject bannerObject = new JSONObject(banners.get(0).toString());
                                    RemoteConfigModel remoteConfigModel = remoteConfig;
                                    if (remoteConfigModel != null) {
                                        remoteConfigModel.setAdBannerAdId1(bannerObject.getString("adId"));
                                    }

                                    JSONObject bannerObject2 = new JSONObject(banners.get(1).toString());
                                    RemoteConfigModel remoteConfigModel2 = remoteConfig;
                                    if (remoteConfigModel2 != null) {
                                        remoteConfigModel2.setAdBannerAdId2(bannerObject2.getString("adId"));
                                    }
                                } else {
                                    JSONObject bannerObject = new JSONObject(banners.get(0).toString());
                                    RemoteConfigModel config = remoteConfig;
                                    if (config != null) {
                                        config.setAdBannerAdId1(bannerObject.getString("adId"));
                                    }
                                }
                            }
                        }

                        // Interstitial ids follow the same two-or-one rule as banners.
                        if (jsonObject.has("adInterstitial")) {
                            JSONArray interstitials = jsonObject.getJSONArray("adInterstitial");
                            if (!interstitials.isNull(0)) {
                                if (interstitials.length() == 2) {
                                    JSONObject interstitialObject = new JSONObject(interstitials.get(0).toString());
                                    RemoteConfigModel remoteConfigModel = remoteConfig;
                                    if (remoteConfigModel != null) {
                                        remoteConfigModel.setAdInterstitialAdId1(interstitialObject.getString("adId"));
                                    }

                                    JSONObject interstitialObject2 = new JSONObject(interstitials.get(1).toString());
                                    RemoteConfigModel remoteConfigModel2 = remoteConfig;
                                    if (remoteConfigModel2 != null) {
                                        remoteConfigModel2.setAdInterstitialAdId2(interstitialObject2.getString("adId"));
                                    }
                                } else {
                                    JSONObject interstitialObject = new JSONObject(interstitials.get(0).toString());
                                    RemoteConfigModel config = remoteConfig;
                                    if (config != null) {
                                        config.setAdInterstitialAdId1(interstitialObject.getString("adId"));
                                    }
                                }
                            }
                        }

                        // Reward ids follow the same two-or-one rule.
                        if (jsonObject.has("adReward")) {
                            JSONArray rewards = jsonObject.getJSONArray("adReward");
                            if (!rewards.isNull(0)) {
                                if (rewards.length() == 2) {
                                    JSONObject rewardObject = new JSONObject(rewards.get(0).toString());
                                    RemoteConfigModel remoteConfigModel = remoteConfig;
                                    if (remoteConfigModel != null) {
                                        remoteConfigModel.setAdRewardAdId1(rewardObject.getString("adId"));
                                    }

                                    JSONObject rewardObject2 = new JSONObject(rewards.get(1).toString());
                                    RemoteConfigModel remoteConfigModel2 = remoteConfig;
                                    if (remoteConfigModel2 != null) {
                                        remoteConfigModel2.setAdRewardAdId2(rewardObject2.getString("adId"));
                                    }
                                } else {
                                    JSONObject rewardObject = new JSONObject(rewards.get(0).toString());
                                    RemoteConfigModel config = remoteConfig;
                                    if (config != null) {
                                        config.setAdRewardAdId1(rewardObject.getString("adId"));
                                    }
                                }
                            }
                        }

                        // App-open ids follow the same two-or-one rule.
                        if (jsonObject.has("adAppOpen")) {
                            JSONArray appOpens = jsonObject.getJSONArray("adAppOpen");
                            if (!appOpens.isNull(0)) {
                                if (appOpens.length() == 2) {
                                    JSONObject appOpenObject = new JSONObject(appOpens.get(0).toString());
                                    RemoteConfigModel remoteConfigModel = remoteConfig;
                                    if (remoteConfigModel != null) {
                                        remoteConfigModel.setAdAppOpenAdId1(appOpenObject.getString("adId"));
                                    }

                                    JSONObject appOpenObject2 = new JSONObject(appOpens.get(1).toString());
                                    RemoteConfigModel remoteConfigModel2 = remoteConfig;
                                    if (remoteConfigModel2 != null) {
                                        remoteConfigModel2.setAdAppOpenAdId2(appOpenObject2.getString("adId"));
                                    }
                                } else {
                                    JSONObject appOpenObject = new JSONObject(appOpens.get(0).toString());
                                    RemoteConfigModel config = remoteConfig;
                                    if (config != null) {
                                        config.setAdAppOpenAdId1(appOpenObject.getString("adId"));
                                    }
                                }
                            }
                        }

                        // Native ids follow the same two-or-one rule.
                        if (jsonObject.has("adNative")) {
                            JSONArray natives = jsonObject.getJSONArray("adNative");
                            if (!natives.isNull(0)) {
                                if (natives.length() == 2) {
                                    JSONObject nativeObject = new JSONObject(natives.get(0).toString());
                                    RemoteConfigModel remoteConfigModel = remoteConfig;
                                    if (remoteConfigModel != null) {
                                        remoteConfigModel.setAdNativeAdId1(nativeObject.getString("adId"));
                                    }

                                    JSONObject nativeObject2 = new JSONObject(natives.get(1).toString());
                                    RemoteConfigModel remoteConfigModel2 = remoteConfig;
                                    if (remoteConfigModel2 != null) {
                                        remoteConfigModel2.setAdNativeAdId2(nativeObject2.getString("adId"));
                                    }
                                } else {
                                    JSONObject nativeObject = new JSONObject(natives.get(0).toString());
                                    RemoteConfigModel config = remoteConfig;
                                    if (config != null) {
                                        config.setAdNativeAdId1(nativeObject.getString("adId"));
                                    }
                                }
                            }
                        }
                    }

                    // The version and API fields are read whether or not ads are enabled. A
                    // missing key keeps the model default. A boolean key whose value is neither
                    // true nor false throws JSONException and ends the parse.
                    RemoteConfigModel config;
                    if (jsonObject.has("versionCheck")) {
                        config = remoteConfig;
                        if (config != null) {
                            config.setVersionCheck(jsonObject.getBoolean("versionCheck"));
                        }
                    }

                    if (jsonObject.has("versionCode")) {
                        config = remoteConfig;
                        if (config != null) {
                            String versionCode = jsonObject.getString("versionCode");
                            // The value is read as text and then parsed, so both "42" and 42 give
                            // the version code 42.
                            config.setVersionCode(Integer.parseInt(versionCode));
                        }
                    }

                    if (jsonObject.has("versionName")) {
                        config = remoteConfig;
                        if (config != null) {
                            config.setVersionName(jsonObject.getString("versionName"));
                        }
                    }

                    if (jsonObject.has("versionDownloadUrl")) {
                        config = remoteConfig;
                        if (config != null) {
                            config.setVersionDownloadUrl(jsonObject.getString("versionDownloadUrl"));
                        }
                    }

                    if (jsonObject.has("versionForceUpdate")) {
                        config = remoteConfig;
                        if (config != null) {
                            config.setVersionForceUpdate(jsonObject.getBoolean("versionForceUpdate"));
                        }
                    }

                    if (jsonObject.has("isAppSuspend")) {
                        config = remoteConfig;
                        if (config != null) {
                            config.setAppSuspend(jsonObject.getBoolean("isAppSuspend"));
                        }
                    }

                    if (jsonObject.has("versionUpdateMsg")) {
                        config = remoteConfig;
                        if (config != null) {
                            config.setVersionUpdateMsg(jsonObject.getString("versionUpdateMsg"));
                        }
                    }

                    if (jsonObject.has("externalPrimaryAPI")) {
                        config = remoteConfig;
                        if (config != null) {
                            config.setExternalPrimaryAPI(jsonObject.getString("externalPrimaryAPI"));
                        }
                    }

                    if (jsonObject.has("versionUpdateMsgImage")) {
                        // Only an array form is used. Its first element, read as text, is parsed
                        // as an object, and its downloadUrl becomes the update image; any other
                        // shape leaves the field unset.
                        Object versionUpdateMsgImage = jsonObject.get("versionUpdateMsgImage");
                        if (versionUpdateMsgImage instanceof JSONArray && !((JSONArray) versionUpdateMsgImage).isNull(0)) {
                            String imageJson = ((JSONArray) versionUpdateMsgImage).getString(0);
                            JSONObject imageUrl = new JSONObject(imageJson);
                            if (imageUrl.has("downloadUrl")) {
                                config = remoteConfig;
                                if (config != null) {
                                    config.setVersionUpdateMsgImage(imageUrl.getString("downloadUrl"));
                                }
                            }
                        }
                    }

                    if (jsonObject.has("externalThirdAPI")) {
                        config = remoteConfig;
                        if (config != null) {
                            config.setExternalThirdAPI(jsonObject.getString("externalThirdAPI"));
                        }
                    }

                    // Load the custom ad settings from the third-party endpoint, if one is configured
                    if (AppConfig.adsEnabled) {
                        config = remoteConfig;
                        if (config != null) {
                            config.getExternalThirdAPI();
                        }
                        config = remoteConfig;
                        String externalThirdApi = config != null ? config.getExternalThirdAPI() : null;
                        // This request starts only for a non-blank URL and only after every field
                        // above is set. The custom values that CustomAdCallback brings therefore
                        // land on the finished config object.
                        if (externalThirdApi != null && !StringsKt.isBlank(externalThirdApi)) {
                            config = remoteConfig;
                            String externalThirdApi2 = config != null ? config.getExternalThirdAPI() : null;
                            if (externalThirdApi2 != null && externalThirdApi2.length() > 0) {
                                config = remoteConfig;
                                new HttpRequestTask(PlashActivity.Companion.getAppContext(), 0,
                                        config == null ? null : config.getExternalThirdAPI(),
                                        null, new CustomAdCallback(PlashActivity.this)).execute();
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                // An empty reply loads the saved config if there is one. Otherwise remoteConfig
                // becomes null, which makes checkVersion go straight to the Dashboard. If loading
                // the saved config throws, the empty model set above remains.
                MyApplication.Companion companion = MyApplication.Companion;
                MyApplication instance = companion.getInstance();
                CharSequence storedConfig = null;
                if (instance != null) {
                    AppPreferences preferences = instance.getPreferences();
                    if (preferences != null) {
                        storedConfig = preferences.getRemoteConfig();
                    }
                }
                if (storedConfig != null && storedConfig.length() != 0) {
                    try {
                        setRemoteConfig(PlashActivity.this, companion.getStoredRemoteConfig());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    setRemoteConfig(PlashActivity.this, null);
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
    };

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * The static accessors give the anonymous callbacks, the open-ad listener and CustomAdCallback
     * access to private state and methods.
     */
    public static final void startVersionCheck(PlashActivity activity) {
        activity.checkVersion();
    }

    public static final Context getAppContext() {
        return appContext;
    }

    public static final RemoteConfigModel getRemoteConfig(PlashActivity activity) {
        return activity.remoteConfig;
    }

    /**
     * The only place remoteConfig is assigned. It hands the same object, or null, to
     * MyApplication, so buildUpdateDialog, which reads MyApplication's config, sees this config.
     */
    public static final void setRemoteConfig(PlashActivity activity, RemoteConfigModel config) {
        activity.remoteConfig = config;
        MyApplication.Companion.setRemoteConfig(config);
    }

    /**
     * Chooses between the update dialog and the Dashboard. A null config, meaning no fetch
     * succeeded and nothing is saved, goes straight to the Dashboard.
     */
    private final void checkVersion() {
        RemoteConfigModel config = this.remoteConfig;
        if (config == null) {
            openDashboard();
        } else if (!config.getVersionForceUpdate() && !config.getAppSuspend()) {
            PackageInfo installed;
            try {
                installed = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // The package name is this app's own, which is installed while the code runs.
                throw new IllegalStateException(e);
            }
            AppUtils.logEvent("version1234_default", installed.versionName + "__-__" + installed.versionCode);
            // When versionCheck is off, or the remote version name is blank, the Dashboard opens.
            if (config.getVersionCheck()) {
                String versionName = config.getVersionName();
                if (versionName != null && !StringsKt.isBlank(versionName)) {
                    String remoteVersionName = config.getVersionName();
                    // The dialog needs a higher remote code and a higher name when both names are
                    // read as floats. For example, remote code 5 with name "1.3" against installed
                    // code 4 with name "1.2" opens it. Remote code 5 with name "1.2" against the
                    // same install goes to the Dashboard.
                    if (remoteVersionName != null && remoteVersionName.length() > 0
                            && (config.getVersionCode() > installed.versionCode || !installed.versionName.equals(config.getVersionName()))
                            && config.getVersionCode() > installed.versionCode) {
                        boolean newerName;
                        try {
                            newerName = Float.parseFloat(config.getVersionName()) > Float.parseFloat(installed.versionName);
                        } catch (NumberFormatException e) {
                            // A name such as "1.0.1" is no number: the higher code already says it is newer
                            newerName = true;
                        }
                        if (newerName) {
                            openUpdateFlow();
                        } else {
                            openDashboard();
                        }
                    } else {
                        openDashboard();
                    }
                } else {
                    openDashboard();
                }
            } else if (config.getVersionCheck() && config.getVersionCode() > installed.versionCode) {
                openUpdateFlow();
            } else {
                openDashboard();
            }
        } else {
            openUpdateFlow();
        }
    }

    /**
     * Sends the single config request whose callbacks drive the rest of this screen. appContext
     * must already be set, which onCreate does just before the call.
     */
    private final void requestRemoteConfig() {
        String configUrl = "https://cdn.config-host.example/api.php?tenantId=YOUR_TENANT_ID&appId=YOUR_APP_ID&username=user@mail.example&password=YOUR_PASSWORD";
        new HttpRequestTask(appContext, 0, configUrl, null, configCallback).execute();
    }

    private final void openUpdateFlow() {
        // The dialog's context is the static appContext, which is this activity once onCreate has
        // run.
        buildUpdateDialog(appContext);
    }

    /**
     * Marks Later as selected and Update as not. Returning false leaves the touch unconsumed, so
     * the click listener still fires.
     */
    private static final boolean onLaterTouch(TextView laterButton, TextView updateButton, View view, MotionEvent event) {
        if (laterButton != null) {
            laterButton.setSelected(true);
        }
        if (updateButton != null) {
            updateButton.setSelected(false);
        }
        return false;
    }

    /**
     * The reverse of onLaterTouch: Update becomes selected, and false again lets the click go
     * through.
     */
    private static final boolean onUpdateTouch(TextView laterButton, TextView updateButton, View view, MotionEvent event) {
        if (laterButton != null) {
            laterButton.setSelected(false);
        }
        if (updateButton != null) {
            updateButton.setSelected(true);
        }
        return false;
    }

    /**
     * Later closes the dialog and continues to the Dashboard. buildUpdateDialog disables this
     * button when force update or suspend is set.
     */
    private static final void onLaterClick(PlashActivity activity, View view) {
        Dialog dialog = activity.updateDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        activity.openDashboard();
    }

    private static final void onUpdateClick(PlashActivity activity, View view) {
        Dialog dialog = activity.updateDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        RemoteConfigModel config = activity.remoteConfig;
        if (config == null) {
            activity.openDashboard();
        } else {
            String downloadUrl = config.getVersionDownloadUrl();
            if (downloadUrl != null && downloadUrl.length() != 0) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(config.getVersionDownloadUrl()));
                    activity.startActivityForResult(intent, activity.updateRequestCode);
                } catch (ActivityNotFoundException e) {
                    Uri marketUri = Uri.parse("market://details?id=" + "com.nortenor.screenshare.webvideo");
                    Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
                    activity.startActivityForResult(marketIntent, activity.updateRequestCode);
                }
            } else {
                activity.openDashboard();
            }
        }
    }

    public final void showOpenAd() {
        // Passes the open-ad step to AdsUtils.controller. The version check waits for onComplete,
        // so the Dashboard or the update dialog appears only after the ad step ends.
        AdsUtils.controller.loadOpenAd(this, new AdsUtils.AdController.OpenAdsListener() {
            @Override
            public void onComplete() {
                PlashActivity.startVersionCheck(PlashActivity.this);
            }
        });
    }

    public final void openDashboard() {
        Intent intent = new Intent(appContext, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // finish closes the splash, so Back from the Dashboard does not come back here.
        finish();
    }

    /**
     * Builds a full-screen update dialog that cannot be cancelled. Later is enabled only when
     * MyApplication's config has neither force update nor suspend set. The message appears only
     * when that config has a non-blank update message, but the text shown is taken from
     * getStoredRemoteConfig, not from the in-memory config.
     */
    @SuppressLint("SetTextI18n")
    public final void buildUpdateDialog(Context context) {
        Dialog oldDialog = this.updateDialog;
        // Only one update dialog exists at a time: a dialog still showing, for example from an
        // earlier checkVersion after onActivityResult, is closed first.
        if (oldDialog != null && oldDialog.isShowing()) {
            oldDialog.dismiss();
        }
        // A null context leaves updateDialog null. Every later step checks for null, so nothing is
        // shown.
        Dialog dialog = context == null ? null : new Dialog(context, R.style.ThemeDialog);
        this.updateDialog = dialog;
        if (dialog != null) {
            dialog.setContentView(R.layout.dialog_update_app);
            dialog.setCancelable(false);
        }
        Dialog current = this.updateDialog;
        TextView messageView = current == null ? null : current.findViewById(R.id.txtUpdateMessage);
        current = this.updateDialog;
        TextView updateButton = current == null ? null : current.findViewById(R.id.btnUpdate);
        current = this.updateDialog;
        TextView laterButton = current == null ? null : current.findViewById(R.id.btnLater);

        MyApplication.Companion companion = MyApplication.Companion;
        RemoteConfigModel config = companion.getRemoteConfig();
        if (config != null) {
            if (laterButton != null) {
                laterButton.setEnabled(!config.getVersionForceUpdate() && !config.getAppSuspend());
            }
            String updateMessage = config.getVersionUpdateMsg();
            if (updateMessage != null && !StringsKt.isBlank(updateMessage)) {
                if (config.getVersionUpdateMsg().length() > 0 && messageView != null) {
                    RemoteConfigModel storedConfig = companion.getStoredRemoteConfig();
                    messageView.setText("" + (storedConfig == null ? null : storedConfig.getVersionUpdateMsg()));
                }
            }
        }

        // Update starts as selected; the touch handlers move the selection to whichever button is
        // pressed.
        if (laterButton != null) {
            laterButton.setSelected(false);
        }
        if (updateButton != null) {
            updateButton.setSelected(true);
        }
        if (laterButton != null) {
            laterButton.setOnTouchListener((v, event) -> onLaterTouch(laterButton, updateButton, v, event));
        }
        if (updateButton != null) {
            updateButton.setOnTouchListener((v, event) -> onUpdateTouch(laterButton, updateButton, v, event));
        }
        if (laterButton != null) {
            laterButton.setOnClickListener(v -> onLaterClick(this, v));
        }
        if (updateButton != null) {
            updateButton.setOnClickListener(v -> onUpdateClick(this, v));
        }

        Window window = null;
        current = this.updateDialog;
        if (current != null) {
            window = current.getWindow();
        }
        if (window != null) {
            // MATCH_PARENT on both axes makes the dialog fill the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        current = this.updateDialog;
        if (current != null) {
            current.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the download page or the market: check again, so the dialog or the Dashboard shows
        if (requestCode == updateRequestCode) {
            checkVersion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_plash);
        AppUtils.setTransparentStatusBar(this);
        // Must come before requestRemoteConfig, which passes appContext to the request.
        appContext = this;
        this.requestRemoteConfig();
    }

    public static final class Companion {
        private Companion() {
        }

        public final Context getAppContext() {
            return PlashActivity.getAppContext();
        }
    }
}
