package com.priberen.amldonkey.utils;

/**
 * Callback interface for Tailer: init before tailing starts, then line, rotation, missing-file and
 * exception events while the file is read.
 */
public interface TailerListener
{

	/**
	 * Called by the tailer before it starts tailing.
	 * 
	 * @param tailer
	 *            The tailer
	 */
	public void init(Tailer tailer);

	/**
	 * Called by the tailer when the file is not found.
	 */
	public void fileNotFound();

	/**
	 * Called by the tailer when a file rotation is detected.
	 */
	public void fileRotated();

	/**
	 * Handles a line from a Tailer.
	 * 
	 * @param line
	 *            The line of text to be processed
	 */
	public void handle(String line);

	/**
	 * Handles an Exception.
	 */
	public void handle(Exception ex);
}
