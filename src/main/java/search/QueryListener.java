/*
 * Searches the visible results page for the submitted text; typing alone searches nothing.
 */
package search;

import android.webkit.WebView;

import androidx.appcompat.widget.SearchView;

import com.calradex.iczubak.calradex.R;
import com.calradex.iczubak.calradex.ResultsOpener;

public final class QueryListener implements SearchView.OnQueryTextListener {
    public final ResultsOpener activity;

    public QueryListener(ResultsOpener activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // With no tabs there is no page to search.
        if (this.activity.selectedFragment != null) {
            WebView webView = this.activity.selectedFragment.getView().findViewById(R.id.webview);
            // findAllAsync highlights every match in the WebView and reports the counts later, so
            // this method returns before the search finishes.
            webView.findAllAsync(query);
        }
        // false lets the SearchView hide the keyboard so the matches show.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }
}
