/*
 * Decides which navigations leave the WebView. Evaluation redirect links open in a custom tab,
 * intent URLs go to an installed app, and anything else loads in place. Both
 * shouldOverrideUrlLoading overloads go through handleUrl. Both shouldInterceptRequest overloads
 * watch for the task commit request and record the active task. onPageFinished keeps the last
 * loaded URL on the activity.
 */
package app.web;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.calradex.iczubak.calradex.MainActivity;
import com.calradex.iczubak.calradex.R;

import java.lang.ref.WeakReference;

public final class NavigationClient extends WebViewClient {

    public final MainActivity activity;
    /**
     * Held weakly, so the client does not keep the target alive. Once it has been collected, links
     * open through a plain view intent instead.
     */
    public final WeakReference activityRef;

    public NavigationClient(MainActivity activity, MainActivity target) {
        this.activity = activity;
        this.activityRef = new WeakReference(target);
    }

    /**
     * Returns true when the URL was dealt with here, which stops the WebView from loading it
     * itself.
     */
    public final boolean handleUrl(String url) {
        if (url.matches("https?://www\\.(?:google|raterhub)\\.com/evaluation/url\\?q=.*")) {
            Context mainContext = (Context) activityRef.get();
            if (mainContext != null) {
                CustomTabsSession session = activity.getCustomTabsSession();
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
                builder.setStartAnimations(mainContext, R.anim.slide_in_right, R.anim.slide_out_left);
                // The extras set on the built intent give the tab its toolbar colour, a visible
                // title, a back-arrow close icon and an exit animation.
                CustomTabsIntent tabIntent = builder.build();
                ((Intent) tabIntent.intent).putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", -26624);
                ((Intent) tabIntent.intent).putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                ((Intent) tabIntent.intent).putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON",
                        BitmapFactory.decodeResource(mainContext.getResources(), R.drawable.ic_arrow_back_24dp));
                ((Intent) tabIntent.intent).putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE",
                        ActivityOptions.makeCustomAnimation(mainContext, R.anim.slide_in_left, R.anim.slide_out_right).toBundle());
                ((Intent) tabIntent.intent).setData(Uri.parse(url));
                mainContext.startActivity((Intent) tabIntent.intent, (Bundle) tabIntent.startAnimationBundle);
            } else {
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
            return true;
        }
        if (url.startsWith("intent")) {
            try {
                Intent intent = Intent.parseUri(url, 1);
                // Adding the browsable category and clearing component and selector keep the URL
                // from naming the exact activity that receives it.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // Launches only when the named package has a launcher entry; otherwise a toast
                // says so. Any failure, including an unparsable URL, is printed, and the URL still
                // counts as handled.
                if (activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null)
                    activity.startActivity(intent);
                else
                    Toast.makeText(activity.getApplicationContext(), "App not installed", 0).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.lastPageUrl = url;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Runs for every resource request. A task is recorded only while one is active and its id
        // differs from lastTaskId. The request itself is passed on unchanged.
        if (request.getUrl().toString().contains("evaluation/rater/task/commit") && activity.taskActive
                && !activity.taskId.equals(activity.lastTaskId)) {
            activity.recordTask();
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Same check for the callback that supplies a plain URL string.
        if (url.contains("evaluation/rater/task/commit") && activity.taskActive && !activity.taskId.equals(activity.lastTaskId)) {
            activity.recordTask();
        }
        return super.shouldInterceptRequest(view, url);
    }

}
