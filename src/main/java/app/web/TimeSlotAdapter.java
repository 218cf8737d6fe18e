/*
 * Backs the expandable list of task time slots. Each child row shows a record's name, a duration
 * in hours and minutes, and a count, and rows whose name contains "A" are bold. Because
 * getChildView reads showTimeSpent on each bind, flipping it and calling notifyDataSetChanged
 * switches the duration source of every row at once. AdapterNotifier issues that call.
 */
package app.web;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calradex.iczubak.calradex.MainActivity;

/**
 * Three groups of task records; showTimeSpent picks spentSeconds when true and aetSeconds
 * when false.
 */
public final class TimeSlotAdapter extends BaseExpandableListAdapter {
    public final LayoutInflater inflater;
    public final ReportHolder[] groups;
    /**
     * Boxed flag that is unboxed on every bind, so setting it to null makes getChildView throw
     * NullPointerException.
     */
    public Boolean showTimeSpent;

    public TimeSlotAdapter(MainActivity mainActivity) {
        this.showTimeSpent = true;
        this.inflater = (LayoutInflater) mainActivity.getSystemService("layout_inflater");
        this.groups = new ReportHolder[]{new ReportHolder(), new ReportHolder(), new ReportHolder()};
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return this.groups[groupPosition].items.get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        if(view == null) {
            // As in the link list, the holder is made only for a fresh row and reused through the
            // tag afterwards.
            view = this.inflater.inflate(2131493005, viewGroup, false);
            ChildViewHolder childViewHolder = new ChildViewHolder();
            childViewHolder.nameView = view.findViewById(2131296781);
            childViewHolder.durationView = view.findViewById(2131296780);
            childViewHolder.countView = view.findViewById(2131296779);
            view.setTag(childViewHolder);
        }
        ChildViewHolder holder = (ChildViewHolder)view.getTag();
        String name = ((TaskRecord)this.groups[groupPosition].items.get(childPosition)).name;
        // The test is case-sensitive and matches "A" anywhere in the name.
        if(name.contains("A")) {
            holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.durationView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.countView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.nameView.setTypeface(Typeface.DEFAULT);
            holder.durationView.setTypeface(Typeface.DEFAULT);
            holder.countView.setTypeface(Typeface.DEFAULT);
        }
        holder.nameView.setText(name);
        TextView textView = holder.durationView;
        Object rawSeconds;
        if(this.showTimeSpent) {
            rawSeconds = ((TaskRecord)this.groups[groupPosition].items.get(childPosition)).spentSeconds;
        } else {
            rawSeconds = ((TaskRecord)this.groups[groupPosition].items.get(childPosition)).aetSeconds;
        }
        // The chosen field is cast to Long, so it must hold a Long; a null value throws
        // NullPointerException on unboxing.
        long value = ((Long)rawSeconds);
        // Only values that fit in an int are shown; anything outside int range throws
        // ArithmeticException instead of producing a label.
        if((double)(int) value == value) {
            // Rounds the seconds to whole minutes and shows them as "Xh Ym".
            int seconds = (int) value;
            // Adding 0.5 before floor rounds to the nearest minute. 90 s gives 1.5 + 0.5 = 2.0, so
            // 2 minutes; 20 s gives about 0.83, so 0 minutes.
            double rounded = seconds / 60.0f + 0.5;
            double totalMinutes = Math.floor(rounded);
            // The hour part appears once the rounded value reaches 60. For example, 3570 s gives
            // 59.5 + 0.5 = 60.0, so "1h ".
            StringBuilder label = new StringBuilder(rounded < 60.0 ? "" : (int) Math.floor((totalMinutes / 60.0)) + "h ");
            double minutes = totalMinutes % 60.0;
            // Zero leftover minutes add nothing, so 3570 s shows "1h " and 20 s shows an empty
            // label.
            label = label.append(minutes > 0.0 ? String.valueOf((int) minutes) + 'm' : "");
            textView.setText(label.toString());
            // The count is written only on the success path, after the duration.
            holder.countView.setText(String.valueOf(((TaskRecord)this.groups[groupPosition].items.get(childPosition)).count));
            return view;
        } else {
            throw new ArithmeticException();
        }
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
        // Task rows are not selectable, unlike link rows, so taps on them are not delivered as
        // child clicks.
        return false;
    }
}
