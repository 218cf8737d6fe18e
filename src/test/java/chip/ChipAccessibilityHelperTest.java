/*
 * Checks under Robolectric how the chip's accessibility helper exposes the close icon. The icon is
 * virtual view 1 beside the chip's own view 0, is described with the chip text, lies within the
 * chip, and is drawn pressed while keyboard focus sits on it. Each test gets a fresh chip under a
 * Material Components theme, which the chip needs for its styled attributes.
 */
package chip;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChipAccessibilityHelperTest {
    private final Chip chip = new Chip(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light));
    private final ChipAccessibilityHelper helper = new ChipAccessibilityHelper(chip, chip);

    @Test
    public void closeIconIsViewOneOnlyWhileShown() {
        List<Integer> ids = new ArrayList<>();
        helper.getVisibleVirtualViews(ids);
        chip.setCloseIconVisible(true);
        helper.getVisibleVirtualViews(ids);
        // The list is appended to, not cleared. The first call adds only 0; the second, with the
        // icon shown, adds 0 and 1.
        assertEquals(List.of(0, 0, 1), ids);
    }

    @Test
    public void closeIconNodeIsDescribedAndBoundedInTheChip() {
        chip.setText("Tag");
        chip.setCloseIconVisible(true);
        // Measuring with 0, 0 passes UNSPECIFIED for both sides, so the chip takes its wrap size.
        // It is then laid out and drawn at that size before the node is read.
        chip.measure(0, 0);
        chip.layout(0, 0, chip.getMeasuredWidth(), chip.getMeasuredHeight());
        chip.draw(new Canvas(Bitmap.createBitmap(chip.getWidth(), chip.getHeight(), Bitmap.Config.ARGB_8888)));
        AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.obtain();
        helper.onPopulateNodeForVirtualView(1, node);
        assertEquals(chip.getContext().getString(R.string.mtrl_chip_close_icon_content_description, "Tag"), node.getContentDescription());
        Rect bounds = new Rect();
        node.getBoundsInParent(bounds);
        // The icon sits at the chip's end edge, so its right bound equals the chip width, and it
        // has positive width and height.
        assertEquals(chip.getWidth(), bounds.right);
        assertTrue(bounds.left > 0 && bounds.bottom > bounds.top);
    }

    @Test
    public void focusedCloseIconIsDrawnPressed() {
        chip.setCloseIconVisible(true);
        ChipDrawable drawable = (ChipDrawable) chip.getChipDrawable();
        helper.onVirtualViewKeyboardFocusChanged(1, true);
        // View 0 losing focus must not undo the pressed state that focus on view 1 set; only view
        // 1 losing focus clears it.
        helper.onVirtualViewKeyboardFocusChanged(0, false);
        assertArrayEquals(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable.getCloseIconState());
        helper.onVirtualViewKeyboardFocusChanged(1, false);
        assertArrayEquals(new int[] {android.R.attr.state_enabled}, drawable.getCloseIconState());
    }
}
