package app.web;

import com.calradex.iczubak.calradex.ResultsOpener;

public final class PageChangeListener implements L0.e_2 {

    public final ResultsOpener resultsOpener;

    public PageChangeListener(ResultsOpener resultsOpener) {
        this.resultsOpener = resultsOpener;
    }

    @Override
    public final void a(int state) {}

    @Override
    public final void b(int position) {
        ResultsOpener fragment = resultsOpener;
        fragment.selectedFragment = (androidx.fragment.app.p_2) fragment.pagerAdapter.fragments.get(position);
    }

    @Override
    public final void c(int position, float positionOffset) {}

}
