/*
 * Checks the app's start in two tests. The first checks that the main screen waits on the
 * unpacking, then shows the log with every map file, the executable and the library links in place
 * and the views laid out. The second checks that a second unpacking request starts no second
 * thread, and that pausing the screen doesn't wait for a stalled unpacking. Both tests clear the
 * static unpacking flag and call MainApp.onCreate again, so the start work runs anew in the same
 * application.
 */
package com.priberen.amldonkey;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.priberen.amldonkey.utils.Extractor;
import com.priberen.amldonkey.utils.extractor.LibFilesLinks;
import com.priberen.amldonkey.utils.extractor.Maps;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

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
        // Once the lock is released the unpacking can finish; the screen is done when the log
        // shows and the progress bar doesn't.
        AppCase.waitUntil(() -> a.findViewById(R.id.log).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.progress).getVisibility() != View.VISIBLE, 10000);

        File files = app.getFilesDir();
        for (String[] m : Maps.MAPS) assertTrue(m[0], new File(files, m[0]).isFile());
        assertTrue(new File(files, "mldonkey").canExecute());
        for (String[] l : LibFilesLinks.LINKS) {
            File link = new File(files, l[0]);
            // Each entry is {link, target}, and the link must be a symlink whose resolved path is
            // the target's.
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
        // The slot's height in pixels is 50 dip times the density, rounded: 50 at density 1, 75 at
        // density 1.5.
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

    /** Threads of which a frame runs the given method. */
    private static long threadsIn(String className, String method) {
        // A class prefix of Extractor.class.getName() + "$" matches any inner or anonymous class
        // of Extractor, such as a Runnable declared inside it.
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
                .anyMatch(f -> f.getClassName().startsWith(className) && f.getMethodName().equals(method))).count();
    }

    @Test
    public void unpacksOnceAndTheScreenPausesWhileItRuns() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        // Lets the unpacking started with the application finish first, so that only the one
        // started below is counted.
        Extractor.waitExtraction();
        AppCase.forgetUnpacking();
        // A pipe in place of an unpacked file keeps the unpacking reading it until the test writes to it
        File pipe = new File(app.getFilesDir(), Maps.MAPS[0][0]);
        pipe.delete();
        // Opening a FIFO for reading blocks until a writer opens it, and this is what stalls the
        // unpacking.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        Files.write(new File(app.getCacheDir(), "amldonkey.log").toPath(), "a line\nanother\n".getBytes());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mldonkey_dir", app.getCacheDir().getPath()).commit();
        Thread release = new Thread(() -> {
            try {
                Thread.sleep(3000);
                // Opening for writing frees the stalled reader, and closing gives it end of file;
                // the last assertion expects a regular file at that path once the unpacking is
                // over.
                FileOutputStream writer = new FileOutputStream(pipe);
                pipe.delete();
                writer.close();
            } catch (Exception e) { }
        });
        try {
            app.onCreate();
            Extractor.extract(app);
            AppCase.waitUntil(() -> threadsIn(Extractor.class.getName() + "$", "run") > 0, 5000);
            Thread.sleep(300);
            // onCreate and extract each asked for an unpacking; the 300 ms leaves time for a
            // second thread to appear, and exactly one must be running.
            assertEquals(1, threadsIn(Extractor.class.getName() + "$", "run"));

            // The tailer has read the line and waits for the unpacking: pausing doesn't wait for it
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            // A thread in handle of a MainActivity inner class means the tailer is passing on log
            // lines.
            AppCase.waitUntil(() -> threadsIn("com.priberen.amldonkey.MainActivity$", "handle") > 0, 5000);
            long paused = System.currentTimeMillis();
            release.start();
            c.pause();
            // release holds the pipe for 3 s, so a pause that takes under 2 s shows the screen
            // didn't wait for the unpacking.
            assertTrue(System.currentTimeMillis() - paused < 2000);
            c.stop().destroy();
        } finally {
            // If the test failed before release started, it is started here anyway, so the blocked
            // unpacking ends and waitExtraction can return.
            if (release.getState() == Thread.State.NEW) release.start();
            release.join();
            Extractor.waitExtraction();
        }
        assertTrue(pipe.isFile());
    }
}
