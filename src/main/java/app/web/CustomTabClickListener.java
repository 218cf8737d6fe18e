package app.web;

import links.LinkItem;
import tabs.IntentBundlePair;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.internal.firebase_auth_api.S_2;
import com.calradex.iczubak.calradex.MainActivity;

public final class CustomTabClickListener implements ExpandableListView.OnChildClickListener {
    public final MainActivity activity;

    public CustomTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    // Opens the clicked link in a custom tab.
    @Override
    public final boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        String url = ((LinkItem)this.activity.linkAdapter.groups[groupPosition].items.get(childPosition)).url;
        // Links marked "nolp.html" are not opened, and false leaves the click unconsumed.
        if(!url.contains("nolp.html")) {
            S_2 builder = new S_2(this.activity.getTabsSession());
            Intent intent = (Intent) builder.b;
            // The alpha byte is forced to full, so 0x00336699 becomes 0xFF336699.
            int toolbarColor = this.activity.getApplicationContext().getColor(2131099649) | 0xFF000000;
            BaseBundle bundle = new Bundle();
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
            builder.e = bundle;
            // 1 asks the tab to show the page title in the toolbar.
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            intent.putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", BitmapFactory.decodeResource(this.activity.getResources(), 2131230883));
            builder.d = ActivityOptions.makeCustomAnimation(this.activity, 2130772013, 2130772014);
            intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", ActivityOptions.makeCustomAnimation(this.activity, 2130772012, 2130772015).toBundle());
            IntentBundlePair tabIntent = builder.a();
            // The leading "0" that marks an optional link is stripped before parsing.
            Uri uri = Uri.parse(url.replaceAll("^0", ""));
            Intent intent2 = (Intent) tabIntent.first;
            intent2.setData(uri);
            this.activity.startActivity(intent2, (Bundle) tabIntent.second);
            return true;
        } else {
            return false;
        }
    }
}
