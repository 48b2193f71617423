package net.mivorio.dev9576.app166775;

/**
 * Stand-in for the analytics service of the app (not available here).
 * LifecycleHooks passes the pages' lifecycle to it; it does nothing.
 */
public class AnalyticsHelper {

	static void onActivityResumed() {
	}

	static void onBackPressed() {
	}

	static void reset() {
	}

	static void pause() {
	}

	static void stop() {
	}

	static void start() {
	}
}
