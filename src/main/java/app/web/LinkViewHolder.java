/*
 * Caches the label and address views of one link row for LinkAdapter's recycled rows.
 */
package app.web;

import android.widget.TextView;

public final class LinkViewHolder {
    public TextView labelView;
    public TextView linkView;
}
