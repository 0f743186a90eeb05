/*
 * Serves ViewPager pages built from a list of paths, creating one PreviewFragment per path through
 * PreviewFragment.newInstance. As a state pager adapter, it can destroy off-screen fragments and
 * recreate them from the same path.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import fragments.PreviewFragment;

public class PreviewFragmentAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> paths;

    public PreviewFragmentAdapter(FragmentManager fm, ArrayList<String> paths) {
        // With this behavior, only the page on screen is resumed; the other pages go no further
        // than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.paths = paths;
    }

    @Override
    public Fragment getItem(int position) {
        return PreviewFragment.newInstance(paths.get(position));
    }

    @Override
    public int getCount() {
        return paths.size();
    }
}
