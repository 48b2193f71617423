package net.mivorio.dev9576.app166775;

import android.app.Activity;

/**
 * Stand-in for the per-page set-up of the app's ad and analytics services (not available here).
 * Every page calls it at the end of onCreate; it does nothing.
 */
public final class PageInitializer {

	private PageInitializer() {
	}

	public static void initialize(Activity activity) {
	}
}
