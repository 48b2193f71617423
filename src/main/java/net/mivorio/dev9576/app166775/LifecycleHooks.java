/*
 * Static facade that forwards lifecycle events to the static methods of TrackerHelper,
 * SettingsStore, LoggerHelper and AnalyticsHelper. Each method calls a fixed subset of these in a
 * fixed order. Resume, start and stop reach all four, clearState reaches only tracker and
 * settings, and pause and back-press reach only logger and analytics. Every status query returns
 * false whatever its input.
 */
package net.mivorio.dev9576.app166775;

import android.app.Activity;

public final class LifecycleHooks {
  /**
   * Created once at class load; the methods below call static members of these classes rather than
   * these instances.
   */
  private static SettingsStore settings = new SettingsStore();
  private static TrackerHelper tracker = new TrackerHelper();
  private static LoggerHelper logger = new LoggerHelper();
  private static AnalyticsHelper analytics = new AnalyticsHelper();

  static void clearState() {
    TrackerHelper.clearState();
    SettingsStore.clearState();
  }

  static void onActivityResumed(Activity activity) {
    TrackerHelper.onActivityResumed();
    SettingsStore.onActivityResumed();
    LoggerHelper.onActivityResumed();
    AnalyticsHelper.onActivityResumed();
  }

  public static boolean isReady() {
    return false;
  }

  public static boolean isEnabled() {
    Dependencies dependencies = Registry.dependencies;
    return false;
  }

  /**
   * Calling this query writes false to SettingsStore, so it disables settings as a side effect.
   */
  public static boolean isDisabled() {
    SettingsStore.setEnabled(false);
    SwipeDirection direction = SwipeDirection.NONE;
    SettingsStore.setEnabled(false);
    Dependencies dependencies = Registry.dependencies;
    return false;
  }

  /**
   * The flag reaches SettingsStore, but the return value does not reflect it.
   */
  public static boolean setEnabled(boolean enabled) {
    SettingsStore.setEnabled(enabled);
    Dependencies dependencies = Registry.dependencies;
    return false;
  }

  static void onBackPressed(Activity activity) {
    LoggerHelper.onBackPressed();
    AnalyticsHelper.onBackPressed();
  }

  /**
   * Reset runs logger and analytics first, which is the reverse of the order start uses.
   */
  static void reset() {
    LoggerHelper.reset();
    AnalyticsHelper.reset();
    SettingsStore.reset();
    TrackerHelper.reset();
  }

  static void pause() {
    LoggerHelper.pause();
    AnalyticsHelper.pause();
  }

  static void stop() {
    TrackerHelper.stop();
    SettingsStore.stop();
    LoggerHelper.stop();
    AnalyticsHelper.stop();
  }

  static void start() {
    TrackerHelper.start();
    SettingsStore.start();
    LoggerHelper.start();
    AnalyticsHelper.start();
  }

  public static void release() {
  }

  static boolean isSuspended() {
    return false;
  }
}
