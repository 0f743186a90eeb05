/*
 * Data holder that Gson fills from a JSON object, matching each field to the key in its
 * @SerializedName; callers then read or overwrite the values through the getters and setters.
 * Almost every value is kept as raw JSON text, so flags, times and durations arrive as strings and
 * any parsing is left to the caller. Only format, quality and license are lists. toString prints
 * all sixteen fields, which makes the object easy to log in one line.
 */
package com.nortenor.screenshare.webvideo.model.yns;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YnsModel {


    /**
     * Any key missing from the JSON leaves its field null, so every getter here can return null.
     */
    @SerializedName("preview")
    private String preview;

    @SerializedName("copyright")
    private String copyright;

    @SerializedName("responseTime")
    private String responseTime;

    /**
     * Gson builds each element as a FormatItem. The getter returns this same list reference, so
     * changing the returned list changes this object too.
     */
    @SerializedName("format")
    private List<FormatItem> format;

    @SerializedName("description")
    private String description;

    @SerializedName("title")
    private String title;

    /**
     * The value is stored as a String even though it is read through an is-style getter, so
     * callers must interpret the text themselves.
     */
    @SerializedName("needProxy")
    private String needProxy;

    @SerializedName("url")
    private String url;

    /**
     * Quality and license are plain string lists that the getters pass back as the stored
     * reference.
     */
    @SerializedName("quality")
    private List<String> quality;

    @SerializedName("duration")
    private String duration;

    @SerializedName("license")
    private List<String> license;

    @SerializedName("isProtected")
    private String isProtected;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("audioOnly")
    private String audioOnly;

    @SerializedName("thumbnails")
    private String thumbnails;

    /**
     * Status is held as text and returned by isStatus(), not by a get-style getter.
     */
    @SerializedName("status")
    private String status;

    public String getCopyright() {
        return copyright;
    }

    /**
     * Returns the raw string, not a boolean, and returns null when the key was absent.
     */
    public String isAudioOnly(){
        return audioOnly;
    }

    public String isNeedProxy(){
        return needProxy;
    }

    /**
     * Despite the is prefix, this returns the status text exactly as received.
     */
    public String isStatus(){
        return status;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public List<FormatItem> getFormat() {
        return format;
    }

    public String getIsProtected() {
        return isProtected;
    }

    public List<String> getQuality() {
        return quality;
    }

    public void setAudioOnly(String audioOnly){
        this.audioOnly = audioOnly;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getLicense() {
        return license;
    }

    public void setNeedProxy(String needProxy){
        this.needProxy = needProxy;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormat(List<FormatItem> format) {
        this.format = format;
    }

    public void setIsProtected(String isProtected) {
        this.isProtected = isProtected;
    }

    public void setQuality(List<String> quality) {
        this.quality = quality;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLicense(List<String> license) {
        this.license = license;
    }


    /**
     * Each list is printed through its own toString inside the quotes, and a null field shows as
     * the word null.
     */
    @Override
    public String toString() {
        return
                "YnsModel{" +
                        "preview = '" + preview + '\'' +
                        ",copyright = '" + copyright + '\'' +
                        ",responseTime = '" + responseTime + '\'' +
                        ",format = '" + format + '\'' +
                        ",description = '" + description + '\'' +
                        ",title = '" + title + '\'' +
                        ",needProxy = '" + needProxy + '\'' +
                        ",url = '" + url + '\'' +
                        ",quality = '" + quality + '\'' +
                        ",duration = '" + duration + '\'' +
                        ",license = '" + license + '\'' +
                        ",isProtected = '" + isProtected + '\'' +
                        ",subtitle = '" + subtitle + '\'' +
                        ",audioOnly = '" + audioOnly + '\'' +
                        ",thumbnails = '" + thumbnails + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public String getPreview() {
        return preview;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public String getUrl() {
        return url;
    }
}
