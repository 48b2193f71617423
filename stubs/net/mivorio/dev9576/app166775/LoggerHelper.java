package net.mivorio.dev9576.app166775;

/**
 * Stand-in for the event logger of the app's ad and analytics services (not available here).
 * LifecycleHooks passes the pages' lifecycle to it; it does nothing.
 */
public class LoggerHelper {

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
