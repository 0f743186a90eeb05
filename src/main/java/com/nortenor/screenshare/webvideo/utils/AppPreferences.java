/*
 * Wraps a private SharedPreferences file named "power_bomb" that holds playback, install and
 * config flags. Each getter reads one key with a fixed default, and each setter writes through one
 * editor created in the constructor, then commits right away. Autoplay, media playing,
 * service-started-from-image, terms accepted and remote config each have a getter and setter on
 * the same key, so writes here are seen by the next read. The other keys are only read or only
 * written in this class.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    int pendingCount = 0;

    Context context;


    private String tag = AppPreferences.class.getSimpleName();

    SharedPreferences prefs;

    SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("power_bomb",
                Context.MODE_PRIVATE);
        // One editor serves every setter, and its staged changes are written out by the commit at
        // the end of each setter.
        this.editor = prefs.edit();

    }

    public int getAudioSortingType() {
        // Returns 3 until some code stores this key, since no setter for it exists here.
        return prefs.getInt("audio_sorting_type", 3);
    }

    public int getImageSlideShowDuration() {
        return prefs.getInt("image_slide_show_duration", 5);
    }

    public boolean isAutoplayOn() {
        return prefs.getBoolean("is_autoplay_on", false);

    }

    public boolean isFirstTimeInstall() {
        // Defaults to true, so a fresh install reads true until other code writes false to this
        // key.
        return prefs.getBoolean("KEY_FOR_INSTALL_APP_FIRST_TIME", true);
    }

    public boolean isMediaPlaying() {
        return prefs.getBoolean("is_media_playing", false);
    }

    public boolean isServiceStartedFromImage() {
        return prefs.getBoolean("is_service_started_from_image", false);
    }

    public boolean isTermsAccepted() {
        return prefs.getBoolean("KEY_FOR_ACCEPT_TERMS", false);
    }

    public int getCount() {
        // Reads 0 when the key was never stored.
        return prefs.getInt("KEY_FOR_COUNT", 0);
    }
    public int getAdPriority() {
        return prefs.getInt("ad_priority", 0);
    }

    public String getRemoteConfig() {
        // Returns an empty string when no config has been stored yet.
        return prefs.getString("KEY_REMOTE_CONFIG", "");
    }
    public void setAudioAlwaysInTv(boolean value) {
        editor.putBoolean("KEY_FOR_AUDIO_ALWAYS_IN_TV", value);
        // commit writes to disk synchronously and returns whether it succeeded, and that result is
        // dropped here.
        editor.commit();
    }

    public void setAutoplayOn(boolean value) {
        editor.putBoolean("is_autoplay_on", value);
        editor.commit();

    }

    public void setMediaPlaying(boolean value) {
        editor.putBoolean("is_media_playing", value);
        editor.commit();
    }

    public void setServiceStartedFromImage(boolean value) {
        editor.putBoolean("is_service_started_from_image", value);
        editor.commit();
    }


    public void setTermsAccepted(boolean value) {
        editor.putBoolean("KEY_FOR_ACCEPT_TERMS", value);
        editor.commit();
    }

    public void setVideoAlwaysInTv(boolean value) {
        editor.putBoolean("KEY_FOR_VIDEO_ALWAYS_IN_TV", value);
        editor.commit();
    }
    public void setRemoteConfig(String value) {
        editor.putString("KEY_REMOTE_CONFIG", value);
        editor.commit();
    }

}
