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
        c.pause().stop().destroy();
    }
}
