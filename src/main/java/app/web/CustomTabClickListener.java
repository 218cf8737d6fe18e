/*
 * Handles a tap on a link row in the links drawer. It reads the row's URL from the link adapter
 * and opens it in a Custom Tab tied to the activity's session, with slide animations, an opaque
 * tinted toolbar, a visible title and a custom close icon. Rows whose URL contains "nolp.html" are
 * left unhandled.
 */
package app.web;

import links.LinkItem;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.calradex.iczubak.calradex.MainActivity;
import com.calradex.iczubak.calradex.R;

public final class CustomTabClickListener implements ExpandableListView.OnChildClickListener {
    public final MainActivity activity;

    public CustomTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    // Opens the clicked link in a custom tab.
    @Override
    public final boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // groupPosition and childPosition index straight into the adapter's groups and their item
        // lists, so they must match the list being shown.
        String url = ((LinkItem)this.activity.linkAdapter.groups[groupPosition].items.get(childPosition)).url;
        if(!url.contains("nolp.html")) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(this.activity.getCustomTabsSession());
            builder.setStartAnimations(this.activity, R.anim.slide_in_right, R.anim.slide_out_left);
            CustomTabsIntent tabIntent = builder.build();
            Intent intent = (Intent) tabIntent.intent;
            // ORing in 0xFF000000 sets the alpha byte, so the toolbar color is always fully opaque
            // whatever alpha the color resource holds.
            int toolbarColor = this.activity.getApplicationContext().getColor(2131099649) | 0xFF000000;
            BaseBundle bundle = new Bundle();
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
            intent.putExtras((Bundle) bundle);
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            intent.putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", BitmapFactory.decodeResource(this.activity.getResources(), 2131230883));
            intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", ActivityOptions.makeCustomAnimation(this.activity, R.anim.slide_in_left, R.anim.slide_out_right).toBundle());
            // A leading 0 marks an optional link; it is stripped here, so a stored value of "0"
            // followed by an address opens as just the address.
            Uri uri = Uri.parse(url.replaceAll("^0", ""));
            intent.setData(uri);
            // The builder's start animation bundle applies the slide-in pair set above; the exit
            // animation travels as an intent extra instead.
            this.activity.startActivity(intent, (Bundle) tabIntent.startAnimationBundle);
            return true;
        } else {
            // Returning false leaves the click unconsumed for a row that has no link.
            return false;
        }
    }
}
