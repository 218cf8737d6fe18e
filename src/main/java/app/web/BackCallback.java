/*
 * Intercepts back presses for MainActivity's WebView; the constructor's true enables it from the
 * start.
 */
package app.web;

import androidx.activity.OnBackPressedCallback;

import com.calradex.iczubak.calradex.MainActivity;

/**
 * Back first walks the WebView's history, like ResultsOpener.onBackPressed; without history it
 * leaves the activity as the default back does.
 */
public final class BackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (this.activity.webView.canGoBack()) {
            this.activity.webView.goBack();
            return;
        }
        // Disabling itself first lets the dispatcher call below skip this callback and reach the
        // default; otherwise that call would land back here.
        setEnabled(false);
        this.activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
