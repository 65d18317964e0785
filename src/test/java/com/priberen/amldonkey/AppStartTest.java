package com.priberen.amldonkey;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;

import com.priberen.amldonkey.utils.Extractor;
import com.priberen.amldonkey.utils.extractor.LibFilesLinks;
import com.priberen.amldonkey.utils.extractor.Maps;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void unpacksThenShowsTheLog() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        AppCase.forgetUnpacking();
        ActivityController<MainActivity> c;
        // Holding Extractor's lock keeps the unpacking from ending while the screen opens
        synchronized (Extractor.class) {
            app.onCreate();
            c = Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(app.getString(R.string.checking), c.get().getTitle().toString());
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.progress).getVisibility());
            assertEquals(View.GONE, c.get().findViewById(R.id.log).getVisibility());
            assertFalse(c.get().findViewById(R.id.open).isEnabled());
        }
        MainActivity a = c.get();
        AppCase.waitUntil(() -> a.findViewById(R.id.log).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.progress).getVisibility() != View.VISIBLE, 10000);

        File files = app.getFilesDir();
        for (String[] m : Maps.MAPS) assertTrue(m[0], new File(files, m[0]).isFile());
        assertTrue(new File(files, "mldonkey").canExecute());
        for (String[] l : LibFilesLinks.LINKS) {
            File link = new File(files, l[0]);
            assertTrue(l[0], Files.isSymbolicLink(link.toPath()) && link.getCanonicalFile().equals(new File(files, l[1]).getCanonicalFile()));
        }
        assertEquals("unconfigured", a.getTitle().toString());
        assertEquals(Color.RED, a.getTitleColor());
        assertTrue(a.findViewById(R.id.start_stop).isEnabled());

        // Laid out at the default screen: the 50 dip ad slot at the bottom, the buttons on it, the log above
        AppCase.idle();
        View ad = a.findViewById(R.id.adView), root = ad.getRootView();
        View buttons = a.findViewById(R.id.buttons), log = a.findViewById(R.id.logscroll);
        View parent = (View) ad.getParent();
        assertEquals(Math.round(50 * a.getResources().getDisplayMetrics().density), ad.getHeight());
        assertEquals(parent.getHeight(), ad.getBottom());
        assertEquals(ad.getTop(), buttons.getBottom());
        int[] at = new int[2];
        for (int id : new int[] {R.id.fulllog, R.id.start_stop, R.id.browse, R.id.open}) {
            View b = a.findViewById(id);
            b.getLocationInWindow(at);
            assertTrue(b.getHeight() > 0 && b.getWidth() > 0 && at[0] >= 0 && at[0] + b.getWidth() <= root.getWidth()
                    && at[1] >= 0 && at[1] + b.getHeight() <= root.getHeight());
        }
        assertEquals(0, log.getTop());
        assertEquals(buttons.getTop(), log.getBottom());
        c.pause().stop().destroy();
    }
}
