/*
 * Starts Extractor.extract once, when the application process is created.
 */
package com.priberen.amldonkey;

import android.app.Application;

import com.priberen.amldonkey.utils.Extractor;

public class MainApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		Extractor.extract(this);
	}
}
