/*
 * Applies the user agent picked in a dialog to the web view, and reloads the page unless a task is
 * active.
 */
package app.web;

import android.content.DialogInterface;

import com.calradex.iczubak.calradex.MainActivity;

public final class UserAgentClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public UserAgentClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is used directly as an index into USER_AGENTS, so the dialog's items must follow
        // that array's order.
        this.activity.userAgentIndex = which;
        this.activity.webView.getSettings().setUserAgentString(MainActivity.USER_AGENTS[this.activity.userAgentIndex]);
        if(!this.activity.taskActive) {
            this.activity.webView.reload();
        }
    }
}
