/*
 * Keeps the ResultsOpener's selectedFragment in step with the pager by storing the fragment at the
 * newly selected position; scroll callbacks are ignored.
 */
package app.web;

import androidx.viewpager.widget.ViewPager;

import com.calradex.iczubak.calradex.ResultsOpener;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final ResultsOpener resultsOpener;

    public PageChangeListener(ResultsOpener resultsOpener) {
        this.resultsOpener = resultsOpener;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageSelected(int position) {
        ResultsOpener opener = resultsOpener;
        // position indexes the adapter's fragments list directly, so that list must be in page
        // order.
        opener.selectedFragment = (androidx.fragment.app.Fragment) opener.pagerAdapter.fragments.get(position);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

}
