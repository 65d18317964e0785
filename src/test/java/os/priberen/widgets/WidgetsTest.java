/*
 * Tests floatingDialog and the DW controls under Robolectric on a plain Activity. The dialog tests
 * set buttons, items, title, icon or a custom view, then check which panels and spacers are
 * visible and which backgrounds are used. Clicks are reported through the shared record listener
 * into clicks. The last test checks, through drawable states, that each DW control's background or
 * button drawable changes when it is pressed, focused or checked.
 */
package os.priberen.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priberen.amldonkey.utils.Misc;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import os.priberen.widgets.dialogs.floatingDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new instance per test, so the activity and an empty clicks list are fresh in
     * every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> clicks = new ArrayList<>();
    private final DialogInterface.OnClickListener record = (d, which) -> clicks.add(which);

    /**
     * Works before show(), since the dialog's views are read right after construction.
     */
    private static int visibility(floatingDialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    @Test
    public void buttonsSpacersClicksAndDismissal() {
        floatingDialog d = new floatingDialog(activity);
        assertEquals(View.GONE, visibility(d, R.id.buttonPanel));
        // A single button is centred by both spacers, which hide again once a second button is
        // added.
        d.setPositiveButton("OK", record);
        assertEquals(View.VISIBLE, visibility(d, R.id.leftSpacer));
        assertEquals(View.VISIBLE, visibility(d, R.id.rightSpacer));
        d.setNegativeButton("Cancel", record);
        assertEquals(View.GONE, visibility(d, R.id.leftSpacer));
        assertEquals(View.GONE, visibility(d, R.id.rightSpacer));
        final int[] stays = { 0 };
        // The no-dismiss neutral button runs its View listener and leaves the dialog open. The
        // positive button reports BUTTON_POSITIVE and closes the dialog, and pressing it again
        // after dismissal adds nothing.
        d.setNeutralButtonNoDismiss(android.R.string.copy, v -> stays[0]++);
        d.setButtonEnabled(DialogInterface.BUTTON_NEGATIVE, false);
        assertFalse(d.findViewById(android.R.id.button2).isEnabled());
        d.show();

        d.findViewById(android.R.id.button3).performClick();
        assertEquals(1, stays[0]);
        assertTrue(d.isShowing());
        d.findViewById(android.R.id.button1).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(d.isShowing());
        d.findViewById(android.R.id.button1).performClick();
        assertEquals(1, clicks.size());
    }

    @Test
    public void itemsWithADisabledOne() {
        floatingDialog d = new floatingDialog(activity);
        d.setItemsLarge(new CharSequence[] { "One", "Two", "Three" }, record, new boolean[] { true, false, true });
        // The later setItemEnabled calls override the flags passed in: item 2 ends disabled and
        // item 1 enabled. Disabled rows draw dark gray and enabled rows light gray, and clicking
        // an item reports its index and closes the dialog.
        d.setItemEnabled(2, false);
        d.setItemEnabled(1, true);
        d.show();
        ListView items = d.getItems();
        assertEquals(View.VISIBLE, visibility(d, R.id.contentPanel));
        assertTrue(items.getAdapter().isEnabled(1));
        assertFalse(items.getAdapter().isEnabled(2));
        TextView row = (TextView) items.getAdapter().getView(2, null, items);
        assertEquals(Color.DKGRAY, row.getCurrentTextColor());
        assertEquals(Color.LTGRAY, ((TextView) items.getAdapter().getView(0, null, items)).getCurrentTextColor());
        shadowOf(items).performItemClick(1);
        assertEquals(List.of(1), clicks);
        assertFalse(d.isShowing());
    }

    @Test
    public void titleIconCustomViewAndMinimumSizes() {
        floatingDialog plain = new floatingDialog(activity);
        plain.setMessage("Text");
        plain.show();
        // With only a message the root background is rounded all round. The titled dialog below
        // gets the bottom-rounded background instead.
        assertEquals(R.drawable.dialog_floating_full_rounded,
                shadowOf(plain.findViewById(R.id.root_view).getBackground()).getCreatedFromResId());

        floatingDialog d = new floatingDialog(activity);
        d.setTitle("Title");
        d.setIcon(android.R.drawable.ic_dialog_info);
        View custom = new TextView(activity);
        d.setView(custom);
        // A minimum width of 100000 dip is capped at the screen width minus 40 dip, and the height
        // minimum of 300 leaves the root taller than 300.
        d.setMinimumWidthDip(100000);
        d.setMinimumHeight(300);
        d.show();
        assertEquals(View.VISIBLE, visibility(d, R.id.icon));
        assertSame(custom, ((android.view.ViewGroup) d.findViewById(R.id.customPanel)).getChildAt(0));
        assertEquals(R.drawable.dialog_floating_bottom_rounded,
                shadowOf(d.findViewById(R.id.root_view).getBackground()).getCreatedFromResId());
        int screenDip = Misc.getPixelToDip(activity, activity.getWindowManager().getDefaultDisplay().getWidth());
        assertEquals(Misc.getDipToPixel(activity, screenDip - 40), d.getMinWidthPX());
        assertTrue(d.findViewById(R.id.root_view).getMinimumHeight() > 300);
    }

    /** The drawable shown for the state, in a focused window. */
    private static Drawable current(Drawable d, int... state) {
        // Copies the states into an array one longer and puts state_window_focused last. setState
        // then selects the matching item, and getCurrent returns it.
        int[] all = java.util.Arrays.copyOf(state, state.length + 1);
        all[state.length] = android.R.attr.state_window_focused;
        d.setState(all);
        return d.getCurrent();
    }

    @Test
    public void controlsDrawTheirStates() {
        int pressed = android.R.attr.state_pressed, enabled = android.R.attr.state_enabled,
                checked = android.R.attr.state_checked, focused = android.R.attr.state_focused;
        // assertNotSame compares instances: enabled must draw differently from enabled and
        // pressed, and from no state at all.
        Drawable button = new DWButton(activity).getBackground();
        assertNotSame(current(button, enabled), current(button, enabled, pressed));
        assertNotSame(current(button, enabled), current(button));
        assertEquals(R.drawable.btn_default_holo_light, shadowOf(new DWImageButton(activity).getBackground()).getCreatedFromResId());
        Drawable text = new DWEditText(activity).getBackground();
        assertNotSame(current(text, enabled), current(text, enabled, focused));
        for (android.widget.CompoundButton c : new android.widget.CompoundButton[] { new DWCheckBox(activity), new DWRadioButton(activity) }) {
            Drawable mark = c.getButtonDrawable();
            // For both the checkbox and the radio button, checked must differ from unchecked, and
            // checked and enabled from checked alone.
            assertNotSame(current(mark, enabled), current(mark, enabled, checked));
            assertNotSame(current(mark, enabled, checked), current(mark, checked));
        }
    }
}
