/*
 * Exposes a chip's close icon to accessibility services as its own virtual view beside the chip
 * body. It reports which virtual views exist and fills in the close icon's description, bounds and
 * click action. It maps touches to a view by hit-testing the icon's touch bounds, and mirrors
 * keyboard focus on the icon as a pressed drawable state. Clicks on the icon are routed to the
 * chip's close icon handler.
 */
package chip;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import java.util.List;

public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
    private static final Rect EMPTY_BOUNDS = new Rect();
    private static final int[] DEFAULT_STATE = new int[] {android.R.attr.state_enabled};
    public final Chip chip;
    // Keyboard focus on the close icon (virtual view 1).
    private boolean closeIconFocused;

    /**
     * owner is the chip read for all state below; host is the view handed to ExploreByTouchHelper.
     */
    public ChipAccessibilityHelper(Chip owner, Chip host) {
        super(host);
        this.chip = owner;
    }

    // Virtual view 0 is the chip itself, 1 is its close icon.
    @Override
    public final void getVisibleVirtualViews(List virtualViewIds) {
        // Node 0 is always reported; the close icon node only when its two checks pass, so it
        // can't be reached while not shown.
        virtualViewIds.add(0);
        Chip chip = this.chip;
        if(chip.isCloseIconVisible()) {
            Drawable closeIcon = chip.getCloseIcon();
            if(closeIcon != null) {
                virtualViewIds.add(1);
            }
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfo accessibilityNodeInfo = node.unwrap();
        Chip chip = this.chip;
        if(virtualViewId == 1) {
            // An explicit close icon description wins. Otherwise a string resource is formatted
            // with the chip text, or with an empty string when there is no text, and the result is
            // trimmed.
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if(closeIconContentDescription != null) {
                accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence charSequence = "";
                CharSequence text = chip.getText();
                int descriptionRes = 2131886270;
                if(!TextUtils.isEmpty(text)) {
                    charSequence = text;
                }
                accessibilityNodeInfo.setContentDescription(chip.getContext().getString(descriptionRes, new Object[] { charSequence }).trim());
            }
            // Bounds come from the same touch bounds used for hit-testing, so the reported node
            // matches where taps land.
            accessibilityNodeInfo.setBoundsInParent(closeIconBounds(chip));
            node.addAction(AccessibilityActionCompat.ACTION_CLICK);
            accessibilityNodeInfo.setEnabled(chip.isEnabled());
            node.setClassName(Button.class.getName());
            return;
        }
        // Every id other than 1, the chip body included, gets an empty description and zero-size
        // bounds, so only the close icon carries a description of its own.
        accessibilityNodeInfo.setContentDescription("");
        accessibilityNodeInfo.setBoundsInParent(EMPTY_BOUNDS);
    }

    @Override
    public final void onVirtualViewKeyboardFocusChanged(int virtualViewId, boolean hasFocus) {
        Chip chip = this.chip;
        if(virtualViewId == 1) {
            // Only focus changes on the close icon update the flag; other ids still re-apply the
            // drawable state from the current flag.
            this.closeIconFocused = hasFocus;
        }
        ChipDrawable chipDrawable = chipDrawable();
        boolean focused = this.closeIconFocused;
        boolean stateChanged = false;
        if(chipDrawable.getCloseIcon() != null) {
            // Focused shows the icon as pressed and enabled; unfocused falls back to enabled only.
            int[] state = focused ? new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled} : DEFAULT_STATE;
            if(chipDrawable.setCloseIconState(state)) {
                stateChanged = true;
            }
        }
        // The chip is redrawn only when the drawable reports that its state actually changed.
        if(stateChanged) {
            chip.invalidate();
        }
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        // Coordinates are truncated to int before the test; any point outside the icon's bounds
        // maps to the chip body, id 0.
        return closeIconBounds(this.chip).contains((int) x, (int) y) ? 1 : 0;
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // Only a click on the close icon is handled, and its result is whatever
        // performCloseIconClick returns; any other id or action reports not handled.
        return virtualViewId == 1 && action == AccessibilityNodeInfoCompat.ACTION_CLICK && this.chip.performCloseIconClick();
    }

    private ChipDrawable chipDrawable() {
        return (ChipDrawable) this.chip.getChipDrawable();
    }

    // The close icon's touch area in the chip; empty while the icon is not shown.
    private static Rect closeIconBounds(Chip chip) {
        RectF bounds = new RectF();
        ((ChipDrawable) chip.getChipDrawable()).getCloseIconTouchBounds(bounds);
        // Each float edge is truncated toward zero by the int cast, e.g. 10.7 becomes 10.
        return new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }
}
