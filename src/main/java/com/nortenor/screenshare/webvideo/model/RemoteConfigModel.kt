/*
 * A plain holder whose mutable fields default to null, false or 0, so a config that lacks a key
 * leaves that field at its default. The three status flags are read-only vals fixed at true.
 */
package com.nortenor.screenshare.webvideo.model

/**
 * The app's remote config: ad unit ids, privacy URL, version and update fields and the external
 * APIs. Saved in preferences as Gson JSON.
 */
class RemoteConfigModel {
    var adAppId: String? = null
    var privacyPolicy: String? = null
    var adBannerAdId1: String? = null
    var adBannerAdId2: String? = null
    var adInterstitialAdId1: String? = null
    var adInterstitialAdId2: String? = null
    var adRewardAdId1: String? = null
    var adRewardAdId2: String? = null
    var adAppOpenAdId1: String? = null
    var adAppOpenAdId2: String? = null
    var adNativeAdId1: String? = null
    var adNativeAdId2: String? = null
    /**
     * versionCheck, versionForceUpdate and appSuspend default to false and versionCode to 0, so an
     * empty config turns none of them on.
     */
    var versionCheck: Boolean = false
    var versionCode: Int = 0
    var versionName: String? = null
    var versionDownloadUrl: String? = null
    var versionForceUpdate: Boolean = false
    var appSuspend: Boolean = false
    var versionUpdateMsg: String? = null
    var versionUpdateMsgImage: String? = null
    var externalPrimaryAPI: String? = null
    var externalThirdAPI: String? = null
    var bannerCustom: String? = null
    var interstitialCustom: String? = null
    var nativeCustom: String? = null
    var openAdCustom: String? = null

    /** No parser writes these: each ad format is on unless a stored config says otherwise. */
    val interstitialStatus: Boolean = true
    val nativeStatus: Boolean = true
    val openAdStatus: Boolean = true
}
