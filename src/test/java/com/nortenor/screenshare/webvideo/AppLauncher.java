/*
 * Boots the app in Robolectric and follows it until it settles. launch resolves and starts the
 * launcher activity, runUntilHandOver pumps the main looper until a dialog shows or a new activity
 * is requested, and startNext builds that activity. visibleTexts and writePng then report what is
 * on screen. AppStartTest and CastJobsTest reuse these static methods.
 */
package com.nortenor.screenshare.webvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way Android's launcher does, with Robolectric as the host: resolves the
 * MAIN/LAUNCHER activity through the PackageManager, starts it, runs the main looper until the
 * splash has handed over (to a dialog of its own, or to the next activity, which the host then
 * starts), and prints the screen now showing with its visible texts; target/launcher.png shows it.
 * Run it with: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The dialog check comes first: a showing dialog is on top, so its window is the one
        // listed and drawn.
        Activity showing = runUntilHandOver(launch());
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogOnTop = dialog != null && dialog.isShowing();
        View window = (dialogOnTop ? dialog.getWindow() : showing.getWindow()).getDecorView();
        System.out.println("Showing: " + showing.getClass().getName() + (dialogOnTop ? " (dialog on top)" : ""));
        for (String text : visibleTexts(window)) {
            System.out.println("  " + text);
        }
        writePng(window, new File("target/launcher.png"));
    }

    /** Resolves the launcher activity from the manifest and starts it. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        // Takes the first match; an app with no launcher activity makes get(0) throw.
        String name = found.get(0).activityInfo.name;
        intent.setClassName(context, name);
        // setup() runs create, start, post-create, resume and visible, so the activity returned is
        // already resumed.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Runs the main looper (letting background work finish) until the activity shows a dialog or
     * starts another activity, which is then started as the host would; returns the activity now
     * showing.
     */
    public static Activity runUntilHandOver(Activity activity) throws InterruptedException {
        // At most 400 rounds with a 50 ms sleep each, roughly 20 s of real time, before the same
        // activity is returned.
        for (int i = 0; i < 400; i++) {
            // Runs every task queued on the main looper; the sleep below gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // When both happen in the same round, the dialog wins over a started activity.
            if (dialog != null && dialog.isShowing()) {
                return activity;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return startNext(next);
            }
            Thread.sleep(50);
        }
        return activity;
    }

    public static Activity startNext(Intent next) {
        try {
            // The intent must name an explicit component; a class missing from the classpath
            // becomes IllegalStateException.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The walk is depth-first with each parent before its children, so texts follow layout
        // order; empty TextViews are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void writePng(View view, File file) throws Exception {
        // A window that was never laid out has zero size and would make createBitmap throw, so it
        // is laid out at 1080 by 1920 px first.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getPath());
    }
}
