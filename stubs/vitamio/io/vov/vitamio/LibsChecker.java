/*
 * A plain stand-in for Vitamio's LibsChecker: Vitamio is a native player that no registry serves, so
 * this project hands playback on to Android's own classes and there are no native libraries to check.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/** Always true: the stand-in player needs nothing beyond Android itself. */
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
