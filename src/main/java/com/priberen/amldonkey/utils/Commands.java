/*
 * Native calls from the amldonkey library, which the static initializer loads before any of them
 * can run.
 */
package com.priberen.amldonkey.utils;

public class Commands {
    public static native int chmod(String path, int mode);

    public static native int ln(String linkname, String newlink);

    public static native long runningMldonkeyPid(String path_filename);

    public static native int kill(long pid, int sig);


    static {
        System.loadLibrary("amldonkey");
    }
}
