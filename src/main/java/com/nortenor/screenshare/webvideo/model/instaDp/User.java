/*
 * Holds one user profile record parsed from JSON by Gson, which binds each field to the JSON key
 * named in its @SerializedName annotation. Gson fills the fields directly during parsing and does
 * not call the setters, so the getters and setters serve only the code that reads or edits the
 * record afterwards. Getters return the stored values and references unchanged, and setters
 * overwrite them with no validation, so the object keeps no rules beyond what the parsed JSON
 * supplies. A key missing from the input leaves its number fields at 0, its boolean fields at
 * false and its reference fields at null, so callers must null-check strings, lists and nested
 * objects before using them.
 */
package com.nortenor.screenshare.webvideo.model.instaDp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User {

    /**
     * The elements are typed only as Object, so Gson builds them with its default untyped mapping:
     * a JSON object becomes a map, an array becomes a list and a number becomes a Double. For
     * example, a badge value of 3 arrives as 3.0.
     */
    @SerializedName("account_badges")
    private List<Object> accountBadges;

    @SerializedName("auto_expand_chaining")
    private boolean autoExpandChaining;

    /**
     * Typed as Object rather than boolean, so the value keeps whatever JSON shape arrived. JSON
     * true gives Boolean.TRUE, a JSON null or a missing key gives null, and a JSON object gives a
     * map, so readers must check the type before casting.
     */
    @SerializedName("is_call_to_action_enabled")
    private Object isCallToActionEnabled;

    /**
     * Held as a long so that identifiers above 2147483647 still parse; an int field would make
     * Gson reject such a value with an exception.
     */
    @SerializedName("interop_messaging_user_fbid")
    private long interopMessagingUserFbid;

    @SerializedName("has_chaining")
    private boolean hasChaining;

    /**
     * Also a long. When the key is absent it stays 0, which code reading it cannot tell apart from
     * a real value of zero.
     */
    @SerializedName("pk")
    private long pk;

    @SerializedName("open_external_url_with_in_app_browser")
    private boolean openExternalUrlWithInAppBrowser;

    @SerializedName("is_favorite")
    private boolean isFavorite;

    @SerializedName("can_be_reported_as_fraud")
    private boolean canBeReportedAsFraud;

    @SerializedName("show_account_transparency_details")
    private boolean showAccountTransparencyDetails;

    /**
     * Null when the key is missing, which is different from an empty string sent in the JSON.
     */
    @SerializedName("full_name")
    private String fullName;

    /**
     * Count fields are int, so Gson fails the whole parse with an exception if a JSON value is
     * beyond the int range or has a fractional part such as 12.5.
     */
    @SerializedName("geo_media_count")
    private int geoMediaCount;

    @SerializedName("total_igtv_videos")
    private int totalIgtvVideos;

    @SerializedName("is_potential_business")
    private boolean isPotentialBusiness;

    @SerializedName("is_private")
    private boolean isPrivate;

    /**
     * The integer code is kept exactly as received; nothing in this class checks which codes are
     * allowed.
     */
    @SerializedName("professional_conversion_suggested_account_type")
    private int professionalConversionSuggestedAccountType;

    @SerializedName("mutual_followers_count")
    private int mutualFollowersCount;

    @SerializedName("is_memorialized")
    private boolean isMemorialized;

    @SerializedName("has_unseen_besties_media")
    private boolean hasUnseenBestiesMedia;

    /**
     * A nested object, parsed by the field mappings of its own class. It stays null when the key
     * is absent or set to JSON null.
     */
    @SerializedName("hd_profile_pic_url_info")
    private HdProfilePicUrlInfo hdProfilePicUrlInfo;

    @SerializedName("following_count")
    private int followingCount;

    @SerializedName("request_contact_enabled")
    private boolean requestContactEnabled;

    @SerializedName("username")
    private String username;

    @SerializedName("media_count")
    private int mediaCount;

    /**
     * Null rather than an empty list when the key is missing, so callers must null-check it before
     * iterating.
     */
    @SerializedName("hd_profile_pic_versions")
    private List<HdProfilePicVersionsItem> hdProfilePicVersions;

    @SerializedName("is_interest_account")
    private boolean isInterestAccount;

    @SerializedName("biography")
    private String biography;

    @SerializedName("follow_friction_type")
    private int followFrictionType;

    @SerializedName("include_direct_blacklist_status")
    private boolean includeDirectBlacklistStatus;

    @SerializedName("usertags_count")
    private int usertagsCount;

    @SerializedName("has_highlight_reels")
    private boolean hasHighlightReels;

    @SerializedName("has_guides")
    private boolean hasGuides;

    @SerializedName("profile_pic_url")
    private String profilePicUrl;

    @SerializedName("highlight_reshare_disabled")
    private boolean highlightReshareDisabled;

    @SerializedName("is_business")
    private boolean isBusiness;

    @SerializedName("total_ar_effects")
    private int totalArEffects;

    @SerializedName("is_verified")
    private boolean isVerified;

    /**
     * A JSON null here leaves the field at its default 0, because Gson does not assign null to a
     * primitive field. The same applies to every int, long and boolean field in this class.
     */
    @SerializedName("follower_count")
    private int followerCount;

    @SerializedName("account_type")
    private int accountType;

    @SerializedName("has_anonymous_profile_picture")
    private boolean hasAnonymousProfilePicture;

    @SerializedName("is_bestie")
    private boolean isBestie;

    /**
     * Stored as a plain string; no URL format is checked at parse time or in the setter.
     */
    @SerializedName("external_url")
    private String externalUrl;

    @SerializedName("profile_pic_id")
    private String profilePicId;

    @SerializedName("following_tag_count")
    private int followingTagCount;

    @SerializedName("has_videos")
    private boolean hasVideos;

    @SerializedName("show_post_insights_entry_point")
    private boolean showPostInsightsEntryPoint;

    /**
     * Returns the live list rather than a copy, so adding or removing elements through it changes
     * this object.
     */
    public List<Object> getAccountBadges(){
        return accountBadges;
    }

    public boolean isAutoExpandChaining(){
        return autoExpandChaining;
    }

    /**
     * Returns the raw Object described at the field, which may be null; callers must check its
     * runtime type before casting.
     */
    public Object getIsCallToActionEnabled(){
        return isCallToActionEnabled;
    }

    public long getInteropMessagingUserFbid(){
        return interopMessagingUserFbid;
    }

    public boolean isHasChaining(){
        return hasChaining;
    }

    public long getPk(){
        return pk;
    }

    public boolean isOpenExternalUrlWithInAppBrowser(){
        return openExternalUrlWithInAppBrowser;
    }

    public boolean isIsFavorite(){
        return isFavorite;
    }

    public boolean isCanBeReportedAsFraud(){
        return canBeReportedAsFraud;
    }

    public boolean isShowAccountTransparencyDetails(){
        return showAccountTransparencyDetails;
    }

    public String getFullName(){
        return fullName;
    }

    public int getGeoMediaCount(){
        return geoMediaCount;
    }

    public int getTotalIgtvVideos(){
        return totalIgtvVideos;
    }

    public boolean isIsPotentialBusiness(){
        return isPotentialBusiness;
    }

    public boolean isIsPrivate(){
        return isPrivate;
    }

    public int getProfessionalConversionSuggestedAccountType(){
        return professionalConversionSuggestedAccountType;
    }

    public int getMutualFollowersCount(){
        return mutualFollowersCount;
    }

    public boolean isIsMemorialized(){
        return isMemorialized;
    }

    public boolean isHasUnseenBestiesMedia(){
        return hasUnseenBestiesMedia;
    }

    /**
     * May return null when the response had no such object, so chained calls on the result need a
     * null check first.
     */
    public HdProfilePicUrlInfo getHdProfilePicUrlInfo(){
        return hdProfilePicUrlInfo;
    }

    public int getFollowingCount(){
        return followingCount;
    }

    public boolean isRequestContactEnabled(){
        return requestContactEnabled;
    }

    public String getUsername(){
        return username;
    }

    public int getMediaCount(){
        return mediaCount;
    }

    /**
     * The same live-reference rule as the badge list applies here, and the result may be null.
     */
    public List<HdProfilePicVersionsItem> getHdProfilePicVersions(){
        return hdProfilePicVersions;
    }

    public boolean isIsInterestAccount(){
        return isInterestAccount;
    }

    public String getBiography(){
        return biography;
    }

    public int getFollowFrictionType(){
        return followFrictionType;
    }

    public boolean isIncludeDirectBlacklistStatus(){
        return includeDirectBlacklistStatus;
    }

    public int getUsertagsCount(){
        return usertagsCount;
    }

    public boolean isHasHighlightReels(){
        return hasHighlightReels;
    }

    public boolean isHasGuides(){
        return hasGuides;
    }

    /**
     * Returns null when the key was absent, so callers must check before loading the picture.
     */
    public String getProfilePicUrl(){
        return profilePicUrl;
    }

    public boolean isHighlightReshareDisabled(){
        return highlightReshareDisabled;
    }

    public boolean isIsBusiness(){
        return isBusiness;
    }

    public int getTotalArEffects(){
        return totalArEffects;
    }

    public boolean isIsVerified(){
        return isVerified;
    }

    public int getFollowerCount(){
        return followerCount;
    }

    public int getAccountType(){
        return accountType;
    }

    public boolean isHasAnonymousProfilePicture(){
        return hasAnonymousProfilePicture;
    }

    public boolean isIsBestie(){
        return isBestie;
    }

    public String getExternalUrl(){
        return externalUrl;
    }

    public String getProfilePicId(){
        return profilePicId;
    }

    public int getFollowingTagCount(){
        return followingTagCount;
    }

    public boolean isHasVideos(){
        return hasVideos;
    }

    public boolean isShowPostInsightsEntryPoint(){
        return showPostInsightsEntryPoint;
    }

    /**
     * Stores the argument directly, with no copy and no validation. A caller that keeps the list
     * and mutates it later also changes this user.
     */
    public void setAccountBadges(List<Object> accountBadges){
        this.accountBadges = accountBadges;
    }

    public void setAutoExpandChaining(boolean autoExpandChaining){
        this.autoExpandChaining = autoExpandChaining;
    }

    /**
     * Accepts any object, so a caller can store a value of a type that parsing would never
     * produce. Readers then see that type instead.
     */
    public void setIsCallToActionEnabled(Object isCallToActionEnabled){
        this.isCallToActionEnabled = isCallToActionEnabled;
    }

    public void setInteropMessagingUserFbid(long interopMessagingUserFbid){
        this.interopMessagingUserFbid = interopMessagingUserFbid;
    }

    public void setHasChaining(boolean hasChaining){
        this.hasChaining = hasChaining;
    }

    public void setPk(long pk){
        this.pk = pk;
    }

    public void setOpenExternalUrlWithInAppBrowser(boolean openExternalUrlWithInAppBrowser){
        this.openExternalUrlWithInAppBrowser = openExternalUrlWithInAppBrowser;
    }

    public void setIsFavorite(boolean isFavorite){
        this.isFavorite = isFavorite;
    }

    public void setCanBeReportedAsFraud(boolean canBeReportedAsFraud){
        this.canBeReportedAsFraud = canBeReportedAsFraud;
    }

    public void setShowAccountTransparencyDetails(boolean showAccountTransparencyDetails){
        this.showAccountTransparencyDetails = showAccountTransparencyDetails;
    }

    public void setFullName(String fullName){
        this.fullName = fullName;
    }

    public void setGeoMediaCount(int geoMediaCount){
        this.geoMediaCount = geoMediaCount;
    }

    public void setTotalIgtvVideos(int totalIgtvVideos){
        this.totalIgtvVideos = totalIgtvVideos;
    }

    public void setIsPotentialBusiness(boolean isPotentialBusiness){
        this.isPotentialBusiness = isPotentialBusiness;
    }

    public void setIsPrivate(boolean isPrivate){
        this.isPrivate = isPrivate;
    }

    public void setProfessionalConversionSuggestedAccountType(int professionalConversionSuggestedAccountType){
        this.professionalConversionSuggestedAccountType = professionalConversionSuggestedAccountType;
    }

    public void setMutualFollowersCount(int mutualFollowersCount){
        this.mutualFollowersCount = mutualFollowersCount;
    }

    public void setIsMemorialized(boolean isMemorialized){
        this.isMemorialized = isMemorialized;
    }

    public void setHasUnseenBestiesMedia(boolean hasUnseenBestiesMedia){
        this.hasUnseenBestiesMedia = hasUnseenBestiesMedia;
    }

    /**
     * Passing null gives the same state as a response that lacked the key.
     */
    public void setHdProfilePicUrlInfo(HdProfilePicUrlInfo hdProfilePicUrlInfo){
        this.hdProfilePicUrlInfo = hdProfilePicUrlInfo;
    }

    public void setFollowingCount(int followingCount){
        this.followingCount = followingCount;
    }

    public void setRequestContactEnabled(boolean requestContactEnabled){
        this.requestContactEnabled = requestContactEnabled;
    }

    /**
     * Null is accepted and stored unchanged; nothing requires the username to be present.
     */
    public void setUsername(String username){
        this.username = username;
    }

    public void setMediaCount(int mediaCount){
        this.mediaCount = mediaCount;
    }

    /**
     * Passing null gives the same state as parsing a response without this key, so readers of the
     * getter must handle null either way.
     */
    public void setHdProfilePicVersions(List<HdProfilePicVersionsItem> hdProfilePicVersions){
        this.hdProfilePicVersions = hdProfilePicVersions;
    }

    public void setIsInterestAccount(boolean isInterestAccount){
        this.isInterestAccount = isInterestAccount;
    }

    public void setBiography(String biography){
        this.biography = biography;
    }

    public void setFollowFrictionType(int followFrictionType){
        this.followFrictionType = followFrictionType;
    }

    public void setIncludeDirectBlacklistStatus(boolean includeDirectBlacklistStatus){
        this.includeDirectBlacklistStatus = includeDirectBlacklistStatus;
    }

    public void setUsertagsCount(int usertagsCount){
        this.usertagsCount = usertagsCount;
    }

    public void setHasHighlightReels(boolean hasHighlightReels){
        this.hasHighlightReels = hasHighlightReels;
    }

    public void setHasGuides(boolean hasGuides){
        this.hasGuides = hasGuides;
    }

    public void setProfilePicUrl(String profilePicUrl){
        this.profilePicUrl = profilePicUrl;
    }

    public void setHighlightReshareDisabled(boolean highlightReshareDisabled){
        this.highlightReshareDisabled = highlightReshareDisabled;
    }

    public void setIsBusiness(boolean isBusiness){
        this.isBusiness = isBusiness;
    }

    public void setTotalArEffects(int totalArEffects){
        this.totalArEffects = totalArEffects;
    }

    public void setIsVerified(boolean isVerified){
        this.isVerified = isVerified;
    }

    /**
     * Negative numbers are accepted, since no range check is made on any count setter.
     */
    public void setFollowerCount(int followerCount){
        this.followerCount = followerCount;
    }

    public void setAccountType(int accountType){
        this.accountType = accountType;
    }

    public void setHasAnonymousProfilePicture(boolean hasAnonymousProfilePicture){
        this.hasAnonymousProfilePicture = hasAnonymousProfilePicture;
    }

    public void setIsBestie(boolean isBestie){
        this.isBestie = isBestie;
    }

    public void setExternalUrl(String externalUrl){
        this.externalUrl = externalUrl;
    }

    /**
     * Kept as a string, so no numeric conversion or overflow can happen whatever the identifier
     * looks like.
     */
    public void setProfilePicId(String profilePicId){
        this.profilePicId = profilePicId;
    }

    public void setFollowingTagCount(int followingTagCount){
        this.followingTagCount = followingTagCount;
    }

    public void setHasVideos(boolean hasVideos){
        this.hasVideos = hasVideos;
    }

    /**
     * As with every setter here, the new value replaces the old one with no effect on any other
     * field.
     */
    public void setShowPostInsightsEntryPoint(boolean showPostInsightsEntryPoint){
        this.showPostInsightsEntryPoint = showPostInsightsEntryPoint;
    }
}
