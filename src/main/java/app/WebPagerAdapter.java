/*
 * Serves pages from two parallel lists, where the fragment and the title at one position belong
 * together, so callers must add to both in step. The count follows fragments alone, so a page
 * without a title throws when its title is asked for.
 */
package app;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class WebPagerAdapter extends FragmentPagerAdapter {
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public final ArrayList<String> titles = new ArrayList<>();

    public WebPagerAdapter(FragmentManager fragmentManager) {
        // With this behaviour only the page on screen reaches the resumed state; the other pages
        // stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
