/*
 * The widget library's floatingDialog, as an app uses it. Run it with
 *   mvn -q process-test-classes exec:exec -Dexample=WidgetsExample
 */
package com.priberen.amldonkey.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import os.priberen.widgets.dialogs.floatingDialog;

/**
 * Builds a floatingDialog with a title, a three-item list whose last item is disabled and a cancel
 * button, then reads the list back from the dialog and clicks its first item.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsExample {
    @Test
    public void pickFromAList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        floatingDialog d = new floatingDialog(activity);
        d.setTitle("Share with");
        d.setItems(new CharSequence[] { "MLDonkey", "Browser", "Mail" },
                (dialog, which) -> System.out.println("Picked item " + which));
        // Index 2 is "Mail"; the loop below marks it "(disabled)" from what the adapter's
        // isEnabled reports.
        d.setItemEnabled(2, false);
        d.setNegativeButton(android.R.string.cancel, null);
        d.show();

        ListView items = d.getItems();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            System.out.println(items.getAdapter().getItem(i) + (items.getAdapter().isEnabled(i) ? "" : " (disabled)"));
        // A click at position 0 reaches the items listener with which = 0; the next line shows
        // whether the dialog stays open after it.
        shadowOf(items).performItemClick(0);
        System.out.println("Dialog still showing: " + d.isShowing());
    }
}
