package com.priberen.amldonkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void unpacksAndShowsTheLog() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Extractor.waitExtraction();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (String[] m : Maps.MAPS) assertTrue(m[0], new File(files, m[0]).isFile());
        assertTrue(new File(files, "mldonkey").canExecute());
        for (String[] l : LibFilesLinks.LINKS) assertTrue(l[0], Files.isSymbolicLink(new File(files, l[0]).toPath()) && new File(files, l[0]).exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.log).getVisibility());
        assertEquals("unconfigured", a.getTitle().toString());
        a.finish();
    }
}
