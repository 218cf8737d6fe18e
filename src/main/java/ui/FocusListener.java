/*
 * Attached to the results screen's search box; it acts only on focus loss, and gaining focus does
 * nothing.
 */
package ui;

import android.view.View;

import com.calradex.iczubak.calradex.ResultsOpener;

public final class FocusListener implements View.OnFocusChangeListener {
    public final int index;
    public final ResultsOpener activity;

    public FocusListener(ResultsOpener activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The search box losing focus collapses it. The box is emptied first: iconifying a
        // SearchView that holds text only clears the text.
        if (!hasFocus) {
            // Passing false sets the text without submitting it, so QueryListener's submit does
            // not run for the empty query.
            this.activity.searchView.setQuery("", false);
            this.activity.searchView.setIconified(true);
        }
    }
}
