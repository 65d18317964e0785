/*
 * Copies the bundled raw resources into the app's files directory on one background thread, then
 * marks the mldonkey binary executable and creates any missing links. extract starts that thread
 * only when none is running and none has finished. waitExtraction joins it, and hasBeenExtracted
 * reads the completion flag; all three coordinate through the class lock. A mapped file is
 * recopied only when its MD5 digest differs from the expected value, so files already in place are
 * left alone. Helpers also look up the running binary's process id and compare two streams byte by
 * byte.
 */
package com.priberen.amldonkey.utils;

import android.content.Context;

import com.priberen.amldonkey.AMLdonkeyManager;
import com.priberen.amldonkey.utils.extractor.LibFilesLinks;
import com.priberen.amldonkey.utils.extractor.Maps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Extractor {

    public final static String MLNET = "mlnet";
    public final static String LD_NAME = "mldonkey";

    private final static boolean CHECK_FILES = true;
    private final static int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Non-null only while an extraction runs; it is cleared in the same locked block that sets
     * extracted.
     */
    private volatile static Thread extractionThread;
    private final static String LOG_TAG = Extractor.class.getName();
    /**
     * Set once, when the worker finishes; every read in this class also goes through the class
     * lock.
     */
    private volatile static boolean extracted = false;

    /**
     * Extract all files from the read only storage of the package to internal or external storage
     */
    public static void extract(final Context ctx) {
        synchronized (Extractor.class) {
            // Repeated calls while extraction is still running leave it to the running thread.
            if( ! extracted && extractionThread == null ) {
                extractionThread = new Thread() {
                    public void run() {
                        // Order matters: chmod in checkExecutables must act on the binary after
                        // checkFiles has copied it, and links are made last.
                        checkFiles(ctx);
                        checkExecutables(ctx);
                        checkLinks(ctx);

                        // Setting the flag and dropping the thread together under the lock means
                        // extract and waitExtraction never see a finished run that still looks as
                        // if it is running.
                        synchronized (Extractor.class) {
                            extracted = true;
                            extractionThread = null;
                        }
                    }
                };
                extractionThread.start();
            }
        }
    }

    public static void waitExtraction() {
        Thread t;
        synchronized (Extractor.class) {
            if( extracted ) return;
            // The thread is read under the lock but joined outside it, because the worker's final
            // block takes the same lock and joining while holding it would deadlock.
            t = extractionThread;
        }

        try {
            t.join();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the flag is restored so the caller can tell.
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public static boolean hasBeenExtracted() {
        synchronized (Extractor.class) {
            return extracted;
        }
    }

    private static void checkFiles(Context ctx) {
        // Each MAPS row holds the real file name, the raw resource name and the expected MD5 hex
        // sum, in that order.
        for (int i = 0; i < Maps.MAPS.length; i++) {
            check(ctx, Maps.MAPS[i][0], Maps.MAPS[i][1], Maps.MAPS[i][2]);
        }

    }

    private static void checkLinks(Context ctx) {
        for (int i = 0; i < LibFilesLinks.LINKS.length; i++) {
            // Column 1 is the link target and column 0 is the link name resolved under the files
            // directory, so the arguments are swapped relative to the row order.
            checkLink(ctx, LibFilesLinks.LINKS[i][1], LibFilesLinks.LINKS[i][0]);
        }
    }

    private static void checkLink(Context ctx, String tgt_ln, String src_ln) {
        File f = AMLdonkeyManager.getFilesFile(ctx, src_ln);
        // An existing entry at the link path is left as is, so repeated extractions do not
        // recreate links.
        if (!f.exists()) {
            Commands.ln(tgt_ln, f.getAbsolutePath());
        }
    }

    private static void checkExecutables(Context ctx) {
        File f = AMLdonkeyManager.getFilesFile(ctx, LD_NAME);
        // Octal 0700 gives the owner read, write and execute, and gives nobody else any
        // permission.
        Commands.chmod(f.getAbsolutePath(), 0700);
    }

    private static void check(Context ctx, String real_name, String raw_name, String md5sum) {
        File f = new File(AMLdonkeyManager.getFilesFilePath(ctx) + real_name);
        // getMd5File returns null for a missing or unreadable file, and equalsIgnoreCase(null) is
        // false, so such a file is copied; ignoring case lets lowercase expected sums match
        // getHex's uppercase output.
        if (!md5sum.equalsIgnoreCase(Unpacker.getMd5File(f))) {
            copy(ctx, real_name, raw_name);
        }
    }

    private static InputStream getRawIStream(Context ctx, String raw_name) {
        // The resource is found by name at run time, so raw names in MAPS must match the packaged
        // raw resource names.
        int id = ctx.getResources().getIdentifier(raw_name, "raw", ctx.getPackageName());
        return ctx.getResources().openRawResource(id);
    }

    private static void copy(Context ctx, String real_name, String raw_name) {
        try {
            OutputStream out;
            // A slash after the first character marks a subpath such as "lib/x.so", whose parent
            // directories are created under the files directory; other names are written directly
            // through openFileOutput.
            if (real_name.indexOf('/') > 0) {
                File f = new File(AMLdonkeyManager.getFilesFilePath(ctx) + real_name);
                File dir = f.getParentFile();
                if (!dir.isDirectory())
                    dir.mkdirs();
                out = new FileOutputStream(f);
            } else {
                out = ctx.openFileOutput(real_name, Context.MODE_PRIVATE);
            }
            InputStream in = getRawIStream(ctx, raw_name);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static long getMldonkeyPid(Context ctx) {
        File f = AMLdonkeyManager.getFilesFile(ctx, LD_NAME);
        return Commands.runningMldonkeyPid(f.getAbsolutePath());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        // read returns -1 at end of stream, and only the bytes actually read are written.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Returns false at the first differing byte or when input2 is longer: for "ab" against "abc"
     * the loop ends, then input2 yields 'c' instead of -1. Wrapping the streams makes the
     * single-byte reads cheap, and the caller keeps ownership of the streams.
     */
    public static boolean contentEquals(InputStream input1, InputStream input2) throws IOException
    {
        boolean result = false;


        if (!(input1 instanceof BufferedInputStream)) {
            input1 = new BufferedInputStream(input1);
        }
        if (!(input2 instanceof BufferedInputStream)) {
            input2 = new BufferedInputStream(input2);
        }

        int ch = input1.read();
        while (-1 != ch) {
            int ch2 = input2.read();
            if (ch != ch2) { return result; }
            ch = input1.read();
        }

        int ch2 = input2.read();
        if (ch2 == -1) {
            result = true;
        }

        return result;
    }
}
