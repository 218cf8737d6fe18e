/*
 * Feeds the links drawer. Two fixed groups, titled "Left" and "Right", each hold a list of link
 * items. Child rows show those items with a short label and a trimmed address. Missing and
 * optional links are drawn gray with placeholder text, and the rest bold in one fixed color.
 * CustomTabClickListener reads the same groups to find a tapped URL, and AdapterNotifier triggers
 * redraws.
 */
package app.web;

import links.LinkItem;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calradex.iczubak.calradex.MainActivity;

public final class LinkAdapter extends BaseExpandableListAdapter {
    public final LayoutInflater inflater;
    public final ReportHolder[] groups;

    public LinkAdapter(MainActivity mainActivity) {
        this.inflater = (LayoutInflater) mainActivity.getSystemService("layout_inflater");
        // Group order is fixed: position 0 is "Left" and 1 is "Right", which getChildView relies
        // on for its L/R prefix.
        this.groups = new ReportHolder[]{new ReportHolder("Left"), new ReportHolder("Right")};
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return this.groups[groupPosition].items.get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // A holder is made only for a freshly inflated row and kept in its tag; recycled rows
        // reuse it.
        if(view == null) {
            view = this.inflater.inflate(2131492999, viewGroup, false);
            LinkViewHolder linkViewHolder = new LinkViewHolder();
            linkViewHolder.labelView = view.findViewById(2131296694);
            linkViewHolder.linkView = view.findViewById(2131296695);
            view.setTag(linkViewHolder);
        }
        LinkViewHolder viewHolder = (LinkViewHolder)view.getTag();
        // The label is the side letter plus a 1-based index, e.g. group 1, child 2 gives "R3".
        viewHolder.labelView.setText((groupPosition == 0 ? "L" : "R") + (childPosition + 1));
        String link = ((LinkItem)this.groups[groupPosition].items.get(childPosition)).url;
        // "nolp.html" marks a missing link, a leading 0 an optional one.
        if(link.contains("nolp.html") || link.matches("^0.*")) {
            viewHolder.labelView.setTypeface(Typeface.DEFAULT);
            viewHolder.labelView.setTextColor(Color.GRAY);
            viewHolder.linkView.setTypeface(Typeface.DEFAULT);
            viewHolder.linkView.setTextColor(Color.GRAY);
        } else {
            viewHolder.labelView.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.labelView.setTextColor(-16763956);
            viewHolder.linkView.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.linkView.setTextColor(-16763956);
        }
        viewHolder.linkView.setText(link.contains("nolp.html") ? "(No link)" : link.matches("^0.*") ? "(Not required)" : link.replaceAll("(?:^0)?(?:https?://)?(?:www\\.)?(.*)$", "$1"));
        return view;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return this.groups[groupPosition].items.size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups[groupPosition];
    }

    @Override
    public final int getGroupCount() {
        return this.groups.length;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if(view == null) {
            view = this.inflater.inflate(2131493004, viewGroup, false);
        }
        // The group row keeps no holder, so its title view is looked up on every bind.
        TextView groupView = view.findViewById(2131296782);
        groupView.setText(this.groups[groupPosition].title);
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
