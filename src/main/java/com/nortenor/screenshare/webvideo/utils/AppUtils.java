/*
 * Static helpers for UI and device state: status bar styling, a Wi‑Fi check and settings shortcut,
 * size and time formatting, content-provider counting, process and service checks, job scheduling
 * and touch scaling feedback. Each method stands alone; the only hand-off is scheduleNetJob
 * passing work to NetJobService through JobScheduler.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.services.NetJobService;

import java.util.List;
import java.util.Locale;

public class AppUtils {
    public static void logEvent (String tag, String msg) {
    }

    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();

        // Clear translucent status flag and add the flag for drawing system bar backgrounds
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Check SDK version for the light status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This call sets the decor view's visibility to this one flag, so dark status bar
            // icons are requested and any other UI visibility flags are replaced.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Set the status bar color
        window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));

        // Set the navigation bar color to match
        window.setNavigationBarColor(activity.getResources().getColor(R.color.colorPrimary));
    }



    public static boolean isWifiConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        android.net.NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Uses the legacy TYPE_WIFI lookup; the result is true only when Wi‑Fi is connected, not
        // merely enabled.
        return wifiInfo.isConnected();
    }

    @SuppressLint("DefaultLocale")
    public static String formatSize(long size)
    {
        // Bytes are first integer-divided to kilobytes, then divided to megabytes; e.g. 1610612736
        // bytes gives 1572864 KB and 1536.0 MB, which exceeds 1024 and prints "1.50 GB". Exactly
        // 1024 MB stays "1024.00 MB".
        double mb = (size / 1024L) / 1024.0;
        double gb = 0;

        if (mb > 1024)
        {
            gb = mb / 1024;
        }

        String finalSize = "0";
        if (gb != 0) {
            // Formats with the default locale, so the decimal separator follows the device
            // setting.
            finalSize = String.format("%.2f GB", gb);

        } else {
            finalSize = String.format("%.2f MB", mb);

        }


        return finalSize;
    }
    public static String formatDuration(long duration) {
        // Milliseconds are truncated to whole seconds; e.g. 3725000 gives 1 h, 2 min, 5 s as
        // "1:02:05", while 65000 drops the hour part as "1:05".
        int seconds = (int) (duration / 1000);

        int hours = seconds / 3600;
        int rem   = seconds % 3600;
        int mn    = rem / 60;
        int sec   = rem % 60;
        return hours > 0 ?
                String.format(Locale.US, "%d:%02d:%02d", hours, mn, sec) :
                String.format(Locale.US, "%d:%02d", mn, sec);
    }


    public static int queryCount(Context context, Uri uri, String selection, String selectionArg) {
        // selectionArg fills the single "?" placeholder in selection; a null cursor counts as
        // zero, and the cursor is closed once counted.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, new String[]{selectionArg}, null);
        if (cursor == null) return 0;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    public static String formatElapsed(long millis)
    {
        StringBuffer buf = new StringBuffer();
        // Every field is zero-padded to two digits, hours included, so 3725000 ms prints
        // "01:02:05"; hours of 100 or more simply grow wider.
        int hours = (int) (millis / (60 * 60 * 1000));
        int minutes = (int) (( millis % (60 * 60 * 1000)) / (60 * 1000));
        int seconds = (int) (( millis % (60 * 1000)) / 1000);

        return buf
                .append(String.format("%02d", hours))
                .append(":")
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds)).toString();

    }


    public static String decodeChars(int[] encodedChars) {
        StringBuilder result = new StringBuilder();
        for (int encoded : encodedChars) {
            // Integer division maps each entry to one char code, so any remainder below 999 is
            // dropped.
            result.append((char)(encoded / 999));
        }
        return result.toString();
    }

    public static String getEncodedValue() {
        // The table entries go through decodeChars, and the string is rebuilt on every call.
        String result = decodeChars(new int[]{
                103896, 115884, 115884, 111888, 114885, 57942, 46953, 46953, 114885, 114885, 114885, 115884,
                104895, 106893, 115884, 110889, 106893, 45954, 104895, 110889, 46953
        });
        return result;
    }

    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // Scans every running process; only one at foreground importance whose package list holds
        // this app's package flips the result to false.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name across the running services the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAndroidQOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }


    @SuppressLint("WrongConstant")
    public static void openWifiSettings(Context context){
        if (context==null) return;
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        // Does nothing when Wi‑Fi is already on. From Android Q the Wi‑Fi panel is opened as a new
        // task and a launch failure is only printed; earlier versions open the full Wi‑Fi settings
        // screen.
        if (!wifiManager.isWifiEnabled()){
            if (isAndroidQOrLater()) {
                try {
                    context.startActivity(new Intent(Settings.Panel.ACTION_WIFI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
    }
    public static void scheduleNetJob(Context appContext) {
        logEvent("checknetworkChanged123_onResume", "scheduleJob");
        ComponentName serviceName = new ComponentName(appContext, NetJobService.class);
        // Uses the fixed job id 0, so scheduling again replaces any pending job with that id
        // rather than adding another.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
        builder.setMinimumLatency(5 * 1000);
        // Equal latency and deadline make the job run about 5 seconds after scheduling; the
        // deadline lets it run then even if no network is available.
        builder.setOverrideDeadline(5 * 1000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobScheduler jobScheduler;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            jobScheduler = appContext.getSystemService(JobScheduler.class);
        } else {
            jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        jobScheduler.schedule(builder.build());
    }
     static public void handleTouchFeedback(MotionEvent event, View v) {
        // Only ACTION_DOWN scales up; every other action, including moves, resets the scale.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            FocusScaleAnimator.scaleUp(v);
        } else {
            FocusScaleAnimator.resetScale(v);
        }
    }


}
