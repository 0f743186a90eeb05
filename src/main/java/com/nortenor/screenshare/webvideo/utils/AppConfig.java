/*
 * Holds process-wide mutable state in static fields that any class can read and reassign: ad
 * switches and loaded ad objects, the media list and current item, the casting device and app
 * list, plus fixed labels used to build ad log messages and intent keys. Nothing here synchronizes
 * access, so every caller shares one copy for the whole process.
 */
package com.nortenor.screenshare.webvideo.utils;

import com.castsdk.core.AppInfo;
import com.castsdk.device.ConnectableDevice;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {


    public static boolean adsEnabled = true;
    public static boolean testMode = false;
    public static int slideShowSeconds = 5000;
    public static int lastDisplayMode = 5;

    public static ArrayList<MediaModel> mediaList;
    public static MediaModel currentMedia;

    /**
     * Starts as an empty list, unlike mediaList, which stays null until something assigns it.
     */
    public static ArrayList<MediaModel> mediaHistory = new ArrayList<>();
    public static ConnectableDevice connectedDevice;
    public static List<AppInfo> installedApps = new ArrayList<>();
    public static boolean isCasting = false;


    public static InterstitialAd interstitialAd = null;
    public static int skippedInterstitials = 0;
    /**
     * Read once when the class is first loaded, so MyApplication's instance must already exist by
     * then; later preference changes are not seen here unless the field is reassigned.
     */
    public static int adPriority = MyApplication.Companion.getInstance().getPreferences().getAdPriority();

    public static RewardedAd rewardedAd = null;


    public static String versionName = "1.0";
    /**
     * Built at class initialization, so reassigning versionName afterwards leaves this and the two
     * titles below still showing "1.0".
     */
    public static  String adsLogPrefix = "("+ versionName +") WebCast ADS";
    public static  String interstitialLabel = " - Interstitial - ";

    public static  String openAppLabel = " - Open App";
    public static  String openAppManagerLabel = " - Open App Manager";
    public static  String rewardLabel = " - Reward";
    public static  String nativeLabel = " - Native";
    public static  String loadedLabel = " - Loaded";
    public static  String failedToShowLabel = " - Failed To Show";
    public static  String failedLabel = " - Failed";

    public static  String dismissLabel = " - Dismiss";
    public static  String requestLabel = " - Request";

    public static String testAdsTitle = "("+ versionName +") WebCast Test Ads";
    public static String customAdsTitle = "("+ versionName +") WebCast Custom Ads";
    public static String showLabel = " - Show";
    public static String cdnApiLabel = " WebCast for CDN API - ";
    public static String failedTag = " FAILED ";
    public static String loadedTag = " LOADED ";

    public static String titleExtraKey = "title";
    public static String fragmentRequestKey = "fragmentReq";

    public static int requestCode = 101;
    public static int videoViewMode = 101;



}
