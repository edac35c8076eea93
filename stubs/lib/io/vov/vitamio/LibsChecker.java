/*
 * Stand-in for the Vitamio player library, which no registry serves: only the members the app
 * calls. There are no native decoders to check, so the check passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
