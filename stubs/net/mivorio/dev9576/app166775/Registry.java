package net.mivorio.dev9576.app166775;

/**
 * Stand-in for the registry of the app's ad and analytics services (not available here).
 * LifecycleHooks reads its dependencies and drops them; none are registered.
 */
public class Registry {

	static Dependencies dependencies;
}
