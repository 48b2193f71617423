package net.mivorio.dev9576.app166775;

/**
 * Stand-in for the dependency set of the app's ad and analytics services (not available here).
 * Only its type is used, by Registry and LifecycleHooks.
 */
public class Dependencies {
}
