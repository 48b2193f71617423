package net.mivorio.dev9576.app166775;

/**
 * Stand-in for the settings store of the app's ad and analytics services (not available here).
 * LifecycleHooks passes the pages' lifecycle to it; it does nothing.
 */
public class SettingsStore {

	static void clearState() {
	}

	static void onActivityResumed() {
	}

	static void setEnabled(boolean enabled) {
	}

	static void reset() {
	}

	static void stop() {
	}

	static void start() {
	}
}
