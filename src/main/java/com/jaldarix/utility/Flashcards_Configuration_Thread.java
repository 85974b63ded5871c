/*
 * Thread that downloads a plain-text configuration file from the URL in the app's string resources
 * and fills the static configuration map with its key==value lines. Other code reads that map
 * directly. It is null when the URL is malformed or reading fails.
 */
package com.jaldarix.utility;

import android.app.Activity;

import com.eltefen.flashcards.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class Flashcards_Configuration_Thread extends Thread {
	/**
	 * Replaced by a fresh map on each run before reading starts, so a reader during a run may see
	 * it partly filled.
	 */
	public static HashMap<String, String> configuration;

	public Flashcards_Configuration_Thread(Activity act) {

		activity = act;
	}

	private Activity activity;

	@Override
	public void run() {

		BufferedReader in = null;
		try {

			URL url = new URL(activity.getString(R.string.ConfigurationFileURL));
			configuration = new HashMap<String, String>();

			in = new BufferedReader(new InputStreamReader(
					url.openStream()));

			// Each non-empty line holds one "key==value" entry
			String line;
			while ((line = in.readLine()) != null) {

				try {
					if (!line.equals("")) {

						// Lines without "==" fail on keyValue[1] and are skipped; text after a second
						// "==" is dropped.
						String keyValue[] = line.split("==");
						configuration.put(keyValue[0], keyValue[1]);
					}
				} catch (Exception ee) {

				}

			}
			in.close();

		} catch (MalformedURLException e) {
			configuration = null;

		} catch (IOException e) {
			configuration = null;
			if (in != null) {
				// Close failures are ignored here because the map already reads as null.
				try { in.close(); } catch (IOException e1) { }
			}
		}

	}

}
