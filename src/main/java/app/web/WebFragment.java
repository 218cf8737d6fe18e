/*
 * Shows one result URL in its own WebView. The URL is read from the fragment arguments in
 * onCreate, before onCreateView loads it.
 */
package app.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.calradex.iczubak.calradex.R;

public class WebFragment extends Fragment {

    public String url;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // 'nolp.html' is the value the bridge script stores for a result with no link; such a page
        // shows a static message instead of loading.
        if ("nolp.html".equals(url)) {
            webView.loadData("<html><body><h1>No landing page found</h1></body></html>", "text/html", null);
        } else {
            // The script marks inline contextual results by putting a leading 0 on their URL; that
            // marker is removed before loading.
            webView.loadUrl(this.url.replaceAll("^0", ""));
        }
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a URL string; with none, url is null and onCreateView's load
        // throws.
        this.url = getArguments().getString("URL");
    }

}
