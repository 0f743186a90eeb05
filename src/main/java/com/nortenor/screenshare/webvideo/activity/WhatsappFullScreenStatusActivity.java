/*
 * Builds every page up front in onCreate from the serialized status list, then lets a ViewPager
 * show them through a state adapter that hands out those same fragment objects. Playback is
 * resumed from two places: onPageSelected for a newly shown page, and onResume for whichever page
 * is current once the pager has had a chance to lay out.
 */
package com.nortenor.screenshare.webvideo.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.model.ModelWhatsAppStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.ui.StatusVideoFragment;

/**
 * Shows the statuses it is started with, one StatusVideoFragment page each, starting at
 * EXTRA_POSITION. EXTRA_SOURCE is the pages' source (0: not saved yet, so they offer a download);
 * statuses are saved into savedFolder.
 */
public class WhatsappFullScreenStatusActivity extends AppCompatActivity {
    public static final String EXTRA_STATUSES = "statuses";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_SOURCE = "from";

    public File savedFolder;
    private ViewPager statusPager;
    private final List<StatusVideoFragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_status);
        // App-specific external storage, which needs no storage permission; getExternalFilesDir
        // returns null when that storage is unavailable.
        savedFolder = getExternalFilesDir("Statuses");
        int source = getIntent().getIntExtra(EXTRA_SOURCE, 0);
        // The extra is cast unchecked to a list, and pages keeps the intent's order, so page i
        // shows the i-th status.
        for (ModelWhatsAppStatus status : (ArrayList<ModelWhatsAppStatus>) getIntent().getSerializableExtra(EXTRA_STATUSES)) {
            pages.add(StatusVideoFragment.newInstance(source, status));
        }
        statusPager = findViewById(R.id.statusPager);
        // With this behavior only the page on screen reaches RESUMED; the neighbouring pages the
        // pager keeps ready stay at STARTED.
        statusPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // The page left behind pauses in its onPause; the page shown plays.
        statusPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pages.get(position).resumeVideo();
            }
        });
        // ViewPager clamps an out-of-range index, so position 7 with three statuses opens the
        // third page, and a negative one opens the first.
        statusPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted so that the first page exists when the screen opens.
        statusPager.post(() -> pages.get(statusPager.getCurrentItem()).resumeVideo());
    }
}
