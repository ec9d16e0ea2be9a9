/*
 * Turns each activity lifecycle callback into a system-event breadcrumb naming the activity and
 * the change, which BreadcrumbManager keeps for later reports.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Leaves a system-event breadcrumb for each activity lifecycle change. */
final class ActivityMonitor
  implements Application.ActivityLifecycleCallbacks
{
  /**
   * Neither constructor keeps its argument, so the monitor has no state.
   */
  ActivityMonitor(Activity activity) {}

  ActivityMonitor(Application application) {}

  private static void event(String change, Activity activity) {
    // getLocalClassName drops the app's package, and add prefixes the current milliseconds and the
    // type, giving text such as BREADCRUMB_SYSTEM_EVENT GhostActivity paused after the time.
    BreadcrumbManager.INSTANCE.add(activity.getLocalClassName() + " " + change, BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    event("created", activity);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    event("started", activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    event("resumed", activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    event("paused", activity);
  }

  @Override
  public void onActivityStopped(Activity activity) {
    event("stopped", activity);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    // Saving instance state is recorded as "saved".
    event("saved", activity);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    event("destroyed", activity);
  }
}
