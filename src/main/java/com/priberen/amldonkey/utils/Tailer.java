/*
 * Adapts commons-io's tailer to the app's own TailerListener. The constructor builds the library
 * tailer with an adapter that forwards every callback, and run and stop pass straight through, so
 * run keeps the calling thread until stop is called.
 */
package com.priberen.amldonkey.utils;

import java.io.File;
import java.time.Duration;

/**
 * Follows a file for a TailerListener, polling every delay ms, from run until stop. The reading is
 * handed on to commons-io's Tailer.
 */
public class Tailer implements Runnable {
    private final org.apache.commons.io.input.Tailer tailer;

    public Tailer(File file, final TailerListener listener, long delay) {
        // setStartThread(false) keeps the builder from starting a thread of its own; the owner
        // runs this Runnable on a thread it chooses.
        tailer = org.apache.commons.io.input.Tailer.builder()
                .setFile(file)
                .setDelayDuration(Duration.ofMillis(delay))
                .setStartThread(false)
                .setTailerListener(new org.apache.commons.io.input.TailerListener() {
                    // init hands the listener this wrapper, not the library's tailer.
                    public void init(org.apache.commons.io.input.Tailer t) { listener.init(Tailer.this); }
                    public void fileNotFound() { listener.fileNotFound(); }
                    public void fileRotated() { listener.fileRotated(); }
                    public void handle(String line) { listener.handle(line); }
                    public void handle(Exception ex) { listener.handle(ex); }
                })
                .get();
    }

    public void run() {
        tailer.run();
    }

    public void stop() {
        tailer.stop();
    }
}
