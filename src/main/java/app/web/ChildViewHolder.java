/*
 * Caches the three text views of one time slot row so TimeSlotAdapter need not look them up again
 * on each bind.
 */
package app.web;

import android.widget.TextView;

public final class ChildViewHolder {
    public TextView nameView;
    public TextView durationView;
    public TextView countView;
}
