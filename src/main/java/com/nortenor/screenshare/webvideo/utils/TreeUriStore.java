/*
 * Reads two saved tree-URI strings from the private "videodownload-welcome" preferences, returning
 * an empty string for a key that has never been written.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TreeUriStore {


    int index = 0;

    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public TreeUriStore(Context context) {
        this.context = context;
        // The preferences are opened once here, and both getters read from this instance.
        prefs = context.getSharedPreferences("videodownload-welcome", Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    public String getWaTreeUri(Context context) {
        return prefs.getString("wa_tree_uri", "");
    }

    public String getWbTreeUri(Context context) {
        return prefs.getString("wb_tree_uri", "");
    }

}
