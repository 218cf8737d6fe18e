package chip;

import nodeinfo.AccessibilityAction;
import nodeinfo.NodeInfoCompat;
import touchhelper.VirtualViewHelper;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip owner, Chip host) {
        super(host);
        this.chip = owner;
    }

    // Virtual view 0 is the chip itself, 1 is its close icon.
    @Override
    public final void getVisibleVirtualViews(ArrayList list) {
        // Node 0 is always reported; the close icon node only when all three checks pass, so it
        // can't be reached while not shown.
        list.add(0);
        Rect rect = Chip.B;
        Chip chip = this.chip;
        if(chip.c()) {
            ChipStateDrawable chipDrawable = chip.e;
            if(chipDrawable != null && chipDrawable.closeIconVisible && chip.m != null) {
                list.add(1);
            }
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int i, NodeInfoCompat node) {
        AccessibilityNodeInfo accessibilityNodeInfo = node.info;
        Chip chip = this.chip;
        if(i == 1) {
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if(closeIconContentDescription != null) {
                accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
            } else {
                // With no chip text the format argument is empty, and trim drops any surrounding
                // whitespace the format then leaves.
                CharSequence charSequence = "";
                CharSequence text = chip.getText();
                int descriptionRes = 2131886270;
                if(!TextUtils.isEmpty(text)) {
                    charSequence = text;
                }
                accessibilityNodeInfo.setContentDescription(chip.getContext().getString(descriptionRes, new Object[] { charSequence }).trim());
            }
            accessibilityNodeInfo.setBoundsInParent(Chip.a(chip));
            node.addAction(AccessibilityAction.ACTION_CLICK);
            accessibilityNodeInfo.setEnabled(chip.isEnabled());
            // Reported as a Button so accessibility services announce the close icon as a
            // clickable control.
            node.setClassName(Button.class.getName());
            return;
        }
        accessibilityNodeInfo.setContentDescription("");
        accessibilityNodeInfo.setBoundsInParent(Chip.B);
    }

    @Override
    public final void onVirtualViewKeyboardFocusChanged(int i, boolean hasFocus) {
        Chip chip = this.chip;
        if(i == 1) {
            // Only the close icon changes the flag; focus moving on node 0 leaves it as is but
            // still re-applies the icon state.
            chip.r = hasFocus;
        }
        ChipStateDrawable chipDrawable = chip.e;
        boolean focused = chip.r;
        boolean stateChanged = false;
        if(chipDrawable.closeIcon != null) {
            // A focused close icon is drawn as pressed and enabled, so keyboard focus looks like
            // touch feedback.
            int[] state = focused ? new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled} : ChipStateDrawable.DEFAULT_STATE;
            if(chipDrawable.setCloseIconState(state)) {
                stateChanged = true;
            }
        }
        // Redraws only when the icon's state set actually changed.
        if(stateChanged) {
            chip.refreshDrawableState();
        }
    }
}
