/*
 * Starts the app under Robolectric as a launcher would (MainApp, then MainActivity), waits for
 * the unpacking to end and prints what the main screen shows. Run it with
 *   mvn -q process-test-classes exec:exec
 */
package com.priberen.amldonkey.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.priberen.amldonkey.R;
import com.priberen.amldonkey.utils.Extractor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Follows the launcher's path to the main screen: it reads the activity class from the package's
 * launch intent instead of naming it, lets the unpacking end and the main looper catch up, then
 * prints the screen's state.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.priberen.amldonkey");
        // setup() takes the activity through create, start and resume with the launch intent, as a
        // launch from the home screen would.
        Activity main = (Activity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Extractor.waitExtraction();
        Thread.sleep(2000);
        // Robolectric runs what other threads post to the main looper only when it idles; the
        // pause before gives them time to post, so the printout shows the screen as it is after
        // unpacking.
        shadowOf(Looper.getMainLooper()).idle();

        File files = main.getFilesDir();
        System.out.println("Files folder: " + files + " (" + files.list().length + " entries)");
        // %08X prints all four bytes of the ARGB colour, alpha first, so opaque red shows as
        // #FFFF0000.
        System.out.println("Title: " + main.getTitle() + String.format(" (colour #%08X)", main.getTitleColor()));
        System.out.println("Log view " + (main.findViewById(R.id.log).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", text: \"" + ((TextView) main.findViewById(R.id.log)).getText() + "\"");
        for (int id : new int[] { R.id.fulllog, R.id.start_stop, R.id.browse, R.id.open })
            System.out.println("Button " + main.getResources().getResourceEntryName(id) + ": "
                    + (main.findViewById(id).isEnabled() ? "enabled" : "disabled"));
        main.finish();
    }
}
