/*
 * Every method builds an intent and starts it from the caller's context; file shares go through
 * fileIntent, which grants the receiving app read access to the content Uri.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLConnection;

/**
 * Sharing the app, its store page and files.
 */
public final class ShareUtils {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Public and mutable: callers pass it as the share body, so changing it alters every later
     * share.
     */
    public static String shareText = "Cast web videos, photos and music to your TV: " + STORE_URL + "com.nortenor.screenshare.webvideo";

    private ShareUtils() {
    }

    public static void rateApp(Activity activity) {
        try {
            // Tries the store app's market: scheme first; when nothing handles it, falls back to
            // the web page for the same package id.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + activity.getPackageName())));
        }
    }

    /** The chooser reports the picked app to ChosenComponentReceiver. */
    public static void shareApp(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareText);
        // Request code 0 together with FLAG_UPDATE_CURRENT means every call reuses the same
        // PendingIntent.
        PendingIntent chosen = PendingIntent.getBroadcast(activity, 0, new Intent(activity, ChosenComponentReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        activity.startActivity(Intent.createChooser(send, null, chosen.getIntentSender()));
    }

    /** Also started from the application context, so the chooser opens in a new task. */
    public static void shareFile(Context context, String text, Uri uri, String path) {
        context.startActivity(Intent.createChooser(fileIntent(text, uri, path), null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void shareToWhatsApp(Context context, String text, Uri uri) {
        Intent send = fileIntent(text, uri, uri.getPath());
        // Pinned to one package. If that app is not installed, startActivity throws and the catch
        // falls back to the general chooser with the same Uri.
        send.setPackage("com.whatsapp");
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(send);
        } catch (ActivityNotFoundException e) {
            shareFile(context, text, uri, uri.getPath());
        }
    }

    private static Intent fileIntent(String text, Uri uri, String path) {
        Intent send = new Intent(Intent.ACTION_SEND);
        String type = path == null ? null : URLConnection.guessContentTypeFromName(path);
        send.setType(type == null ? "*/*" : type);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return send;
    }
}
