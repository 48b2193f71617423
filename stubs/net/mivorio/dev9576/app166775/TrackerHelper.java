package net.mivorio.dev9576.app166775;

/**
 * Stand-in for the tracker of the app's ad and analytics services (not available here).
 * LifecycleHooks passes the pages' lifecycle to it; it does nothing.
 */
public class TrackerHelper {

	static void clearState() {
	}

	static void onActivityResumed() {
	}

	static void reset() {
	}

	static void stop() {
	}

	static void start() {
	}
}
