/*
 * Holds one user profile as Gson reads it from a JSON object: plain keys land in String, boolean,
 * int and Object fields, while each edge_* key is parsed into its own wrapper class carrying edge
 * lists, counts and, for several, a PageInfo cursor. The class does no work of its own; every
 * value comes either from the parse or from a later setter call. Binding rests on the
 * @SerializedName strings, not on field or accessor names, so a field can be renamed freely, while
 * a changed string silently leaves that field at its default.
 */
package com.nortenor.screenshare.webvideo.model.instaDp.ww;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User {

    /**
     * String fields are null when the key is absent or holds JSON null, so any caller that prints
     * or compares them needs a null check.
     */
    @SerializedName("biography")
    private String biography;

    /**
     * A boolean field stays false when its key is missing or null, so after parsing an absent flag
     * looks the same as an explicit false.
     */
    @SerializedName("blocked_by_viewer")
    private boolean blockedByViewer;

    /**
     * Declared as Object, this accepts any JSON value: Gson stores null as null, a string as
     * String, a number as Double, a boolean as Boolean, an array as a List and an object as a map,
     * so callers must test the runtime type before casting.
     */
    @SerializedName("business_address_json")
    private Object businessAddressJson;

    @SerializedName("business_category_name")
    private Object businessCategoryName;

    @SerializedName("business_contact_method")
    private Object businessContactMethod;

    @SerializedName("business_email")
    private Object businessEmail;

    @SerializedName("business_phone_number")
    private Object businessPhoneNumber;

    /**
     * Also untyped; this and the String in category_name below are parsed separately, and the
     * class never derives one from the other.
     */
    @SerializedName("category_enum")
    private Object categoryEnum;

    @SerializedName("category_name")
    private String categoryName;

    /**
     * Like the other Object fields, this is null both when the key is missing and when its JSON
     * value is null, so a null result cannot tell the two apart.
     */
    @SerializedName("connected_fb_page")
    private Object connectedFbPage;

    @SerializedName("country_block")
    private boolean countryBlock;

    /**
     * Each edge_* field holds a nested wrapper; when its key is missing the whole wrapper is null,
     * so callers must check it before reaching for its list or count.
     */
    @SerializedName("edge_felix_video_timeline")
    private EdgeFelixVideoTimeline edgeFelixVideoTimeline;

    @SerializedName("edge_follow")
    private EdgeFollow edgeFollow;

    @SerializedName("edge_followed_by")
    private EdgeFollowedBy edgeFollowedBy;

    /**
     * The collections and saved-media wrappers keep their edges as List<Object>, unlike those for
     * the video timeline, owner timeline and mutual followers, which use EdgesItem.
     */
    @SerializedName("edge_media_collections")
    private EdgeMediaCollections edgeMediaCollections;

    @SerializedName("edge_mutual_followed_by")
    private EdgeMutualFollowedBy edgeMutualFollowedBy;

    /**
     * This wrapper carries both a count and a page_info cursor; nothing ties the parsed count to
     * how many edges came back in its list.
     */
    @SerializedName("edge_owner_to_timeline_media")
    private EdgeOwnerToTimelineMedia edgeOwnerToTimelineMedia;

    @SerializedName("edge_saved_media")
    private EdgeSavedMedia edgeSavedMedia;

    /**
     * Both URL keys are kept as Object, so a URL string must be checked and cast to String before
     * use.
     */
    @SerializedName("external_url")
    private Object externalUrl;

    @SerializedName("external_url_linkshimmed")
    private Object externalUrlLinkshimmed;

    /**
     * Kept as String: Gson's string reader also accepts a JSON number here and stores its digits
     * as text, so the value is never rounded through a floating-point type.
     */
    @SerializedName("fbid")
    private String fbid;

    @SerializedName("followed_by_viewer")
    private boolean followedByViewer;

    @SerializedName("follows_viewer")
    private boolean followsViewer;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("has_ar_effects")
    private boolean hasArEffects;

    @SerializedName("has_blocked_viewer")
    private boolean hasBlockedViewer;

    @SerializedName("has_channel")
    private boolean hasChannel;

    @SerializedName("has_clips")
    private boolean hasClips;

    @SerializedName("has_guides")
    private boolean hasGuides;

    @SerializedName("has_requested_viewer")
    private boolean hasRequestedViewer;

    @SerializedName("hide_like_and_view_counts")
    private boolean hideLikeAndViewCounts;

    /**
     * A missing or null key leaves 0; a number with a fractional part such as 1.5, or one outside
     * int range, makes Gson throw and fail the whole parse.
     */
    @SerializedName("highlight_reel_count")
    private int highlightReelCount;

    /**
     * Same String handling as fbid; no format or emptiness check is made.
     */
    @SerializedName("id")
    private String id;

    /**
     * For fields named with an is prefix the accessors become isIs... and setIs...; Gson sets the
     * fields directly, so these accessor names play no part in parsing.
     */
    @SerializedName("is_business_account")
    private boolean isBusinessAccount;

    @SerializedName("is_joined_recently")
    private boolean isJoinedRecently;

    @SerializedName("is_private")
    private boolean isPrivate;

    @SerializedName("is_professional_account")
    private boolean isProfessionalAccount;

    @SerializedName("is_verified")
    private boolean isVerified;

    @SerializedName("overall_category_name")
    private Object overallCategoryName;

    /**
     * The standard and HD picture URLs are separate keys; nothing here falls back from one to the
     * other when either is null.
     */
    @SerializedName("profile_pic_url")
    private String profilePicUrl;

    @SerializedName("profile_pic_url_hd")
    private String profilePicUrlHd;

    /**
     * Each element is a generic Gson value, a String for a JSON string; an empty JSON array yields
     * an empty list, while a missing key yields null.
     */
    @SerializedName("pronouns")
    private List<Object> pronouns;

    @SerializedName("requested_by_viewer")
    private boolean requestedByViewer;

    @SerializedName("restricted_by_viewer")
    private boolean restrictedByViewer;

    @SerializedName("should_show_category")
    private boolean shouldShowCategory;

    @SerializedName("should_show_public_contacts")
    private boolean shouldShowPublicContacts;

    @SerializedName("username")
    private String username;

    /**
     * Getters only return fields; none of them compute, default or copy a value.
     */
    public String getBiography() {
        return biography;
    }

    public Object getBusinessAddressJson() {
        return businessAddressJson;
    }

    public Object getBusinessCategoryName() {
        return businessCategoryName;
    }

    public Object getBusinessContactMethod() {
        return businessContactMethod;
    }

    public Object getBusinessEmail() {
        return businessEmail;
    }

    public Object getBusinessPhoneNumber() {
        return businessPhoneNumber;
    }

    public Object getCategoryEnum() {
        return categoryEnum;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Object getConnectedFbPage() {
        return connectedFbPage;
    }

    /**
     * Returns null when edge_felix_video_timeline was absent from the JSON.
     */
    public EdgeFelixVideoTimeline getEdgeFelixVideoTimeline() {
        return edgeFelixVideoTimeline;
    }

    public EdgeFollow getEdgeFollow() {
        return edgeFollow;
    }

    public EdgeFollowedBy getEdgeFollowedBy() {
        return edgeFollowedBy;
    }

    public EdgeMediaCollections getEdgeMediaCollections() {
        return edgeMediaCollections;
    }

    public EdgeMutualFollowedBy getEdgeMutualFollowedBy() {
        return edgeMutualFollowedBy;
    }

    public EdgeOwnerToTimelineMedia getEdgeOwnerToTimelineMedia() {
        return edgeOwnerToTimelineMedia;
    }

    public EdgeSavedMedia getEdgeSavedMedia() {
        return edgeSavedMedia;
    }

    public Object getExternalUrl() {
        return externalUrl;
    }

    public Object getExternalUrlLinkshimmed() {
        return externalUrlLinkshimmed;
    }

    public String getFbid() {
        return fbid;
    }

    public String getFullName() {
        return fullName;
    }

    public int getHighlightReelCount() {
        return highlightReelCount;
    }

    public String getId() {
        return id;
    }

    public Object getOverallCategoryName() {
        return overallCategoryName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getProfilePicUrlHd() {
        return profilePicUrlHd;
    }

    /**
     * Hands back the stored list itself, not a copy, so adding or removing elements through it
     * changes this object.
     */
    public List<Object> getPronouns() {
        return pronouns;
    }

    public String getUsername() {
        return username;
    }

    public boolean isBlockedByViewer() {
        return blockedByViewer;
    }

    public boolean isCountryBlock() {
        return countryBlock;
    }

    public boolean isFollowedByViewer() {
        return followedByViewer;
    }

    public boolean isFollowsViewer() {
        return followsViewer;
    }

    public boolean isHasArEffects() {
        return hasArEffects;
    }

    public boolean isHasBlockedViewer() {
        return hasBlockedViewer;
    }

    public boolean isHasChannel() {
        return hasChannel;
    }

    public boolean isHasClips() {
        return hasClips;
    }

    public boolean isHasGuides() {
        return hasGuides;
    }

    public boolean isHasRequestedViewer() {
        return hasRequestedViewer;
    }

    public boolean isHideLikeAndViewCounts() {
        return hideLikeAndViewCounts;
    }

    public boolean isIsBusinessAccount() {
        return isBusinessAccount;
    }

    public boolean isIsJoinedRecently() {
        return isJoinedRecently;
    }

    public boolean isIsPrivate() {
        return isPrivate;
    }

    public boolean isIsProfessionalAccount() {
        return isProfessionalAccount;
    }

    public boolean isIsVerified() {
        return isVerified;
    }

    public boolean isRequestedByViewer() {
        return requestedByViewer;
    }

    public boolean isRestrictedByViewer() {
        return restrictedByViewer;
    }

    public boolean isShouldShowCategory() {
        return shouldShowCategory;
    }

    public boolean isShouldShowPublicContacts() {
        return shouldShowPublicContacts;
    }

    /**
     * Setters assign without validation; null, empty strings and any int are stored as given, and
     * later getters return exactly that value.
     */
    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setBlockedByViewer(boolean blockedByViewer) {
        this.blockedByViewer = blockedByViewer;
    }

    public void setBusinessAddressJson(Object businessAddressJson) {
        this.businessAddressJson = businessAddressJson;
    }

    public void setBusinessCategoryName(Object businessCategoryName) {
        this.businessCategoryName = businessCategoryName;
    }

    public void setBusinessContactMethod(Object businessContactMethod) {
        this.businessContactMethod = businessContactMethod;
    }

    public void setBusinessEmail(Object businessEmail) {
        this.businessEmail = businessEmail;
    }

    public void setBusinessPhoneNumber(Object businessPhoneNumber) {
        this.businessPhoneNumber = businessPhoneNumber;
    }

    public void setCategoryEnum(Object categoryEnum) {
        this.categoryEnum = categoryEnum;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setConnectedFbPage(Object connectedFbPage) {
        this.connectedFbPage = connectedFbPage;
    }

    public void setCountryBlock(boolean countryBlock) {
        this.countryBlock = countryBlock;
    }

    /**
     * Replacing a wrapper swaps the whole nested object; the old wrapper's lists and counts are no
     * longer reachable from this user.
     */
    public void setEdgeFelixVideoTimeline(EdgeFelixVideoTimeline edgeFelixVideoTimeline) {
        this.edgeFelixVideoTimeline = edgeFelixVideoTimeline;
    }

    public void setEdgeFollow(EdgeFollow edgeFollow) {
        this.edgeFollow = edgeFollow;
    }

    public void setEdgeFollowedBy(EdgeFollowedBy edgeFollowedBy) {
        this.edgeFollowedBy = edgeFollowedBy;
    }

    public void setEdgeMediaCollections(EdgeMediaCollections edgeMediaCollections) {
        this.edgeMediaCollections = edgeMediaCollections;
    }

    public void setEdgeMutualFollowedBy(EdgeMutualFollowedBy edgeMutualFollowedBy) {
        this.edgeMutualFollowedBy = edgeMutualFollowedBy;
    }

    public void setEdgeOwnerToTimelineMedia(EdgeOwnerToTimelineMedia edgeOwnerToTimelineMedia) {
        this.edgeOwnerToTimelineMedia = edgeOwnerToTimelineMedia;
    }

    public void setEdgeSavedMedia(EdgeSavedMedia edgeSavedMedia) {
        this.edgeSavedMedia = edgeSavedMedia;
    }

    public void setExternalUrl(Object externalUrl) {
        this.externalUrl = externalUrl;
    }

    public void setExternalUrlLinkshimmed(Object externalUrlLinkshimmed) {
        this.externalUrlLinkshimmed = externalUrlLinkshimmed;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setFollowedByViewer(boolean followedByViewer) {
        this.followedByViewer = followedByViewer;
    }

    public void setFollowsViewer(boolean followsViewer) {
        this.followsViewer = followsViewer;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHasArEffects(boolean hasArEffects) {
        this.hasArEffects = hasArEffects;
    }

    public void setHasBlockedViewer(boolean hasBlockedViewer) {
        this.hasBlockedViewer = hasBlockedViewer;
    }

    public void setHasChannel(boolean hasChannel) {
        this.hasChannel = hasChannel;
    }

    public void setHasClips(boolean hasClips) {
        this.hasClips = hasClips;
    }

    public void setHasGuides(boolean hasGuides) {
        this.hasGuides = hasGuides;
    }

    public void setHasRequestedViewer(boolean hasRequestedViewer) {
        this.hasRequestedViewer = hasRequestedViewer;
    }

    public void setHideLikeAndViewCounts(boolean hideLikeAndViewCounts) {
        this.hideLikeAndViewCounts = hideLikeAndViewCounts;
    }

    /**
     * No range check is made here, so a negative count is accepted.
     */
    public void setHighlightReelCount(int highlightReelCount) {
        this.highlightReelCount = highlightReelCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsBusinessAccount(boolean isBusinessAccount) {
        this.isBusinessAccount = isBusinessAccount;
    }

    public void setIsJoinedRecently(boolean isJoinedRecently) {
        this.isJoinedRecently = isJoinedRecently;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setIsProfessionalAccount(boolean isProfessionalAccount) {
        this.isProfessionalAccount = isProfessionalAccount;
    }

    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public void setOverallCategoryName(Object overallCategoryName) {
        this.overallCategoryName = overallCategoryName;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setProfilePicUrlHd(String profilePicUrlHd) {
        this.profilePicUrlHd = profilePicUrlHd;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getPronouns.
     */
    public void setPronouns(List<Object> pronouns) {
        this.pronouns = pronouns;
    }

    public void setRequestedByViewer(boolean requestedByViewer) {
        this.requestedByViewer = requestedByViewer;
    }

    public void setRestrictedByViewer(boolean restrictedByViewer) {
        this.restrictedByViewer = restrictedByViewer;
    }

    public void setShouldShowCategory(boolean shouldShowCategory) {
        this.shouldShowCategory = shouldShowCategory;
    }

    public void setShouldShowPublicContacts(boolean shouldShowPublicContacts) {
        this.shouldShowPublicContacts = shouldShowPublicContacts;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
