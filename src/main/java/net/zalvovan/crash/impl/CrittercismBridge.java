package net.zalvovan.crash.impl;

import java.lang.reflect.Method;

/** Reaches the Crittercism SDK by reflection, so that the app runs without it. */
final class CrittercismBridge
{
  /**
   * The Crittercism 5.0.6 call for each op code that CrashReporterImpl passes. 5.0.6 has no user
   * key, custom tag or session tag: the user key is its user name, and both tags are breadcrumbs.
   */
  private static final String[] CALLS = { "initialize", "didCrashOnLastLoad", "logHandledException", "leaveBreadcrumb", "logNetworkRequest", "setUsername", "setMetadata", "getOptOutStatus", "setOptOutStatus", "leaveBreadcrumb", "setUsername", "leaveBreadcrumb", "getTransactionValue", "setTransactionValue", "updateLocation" };

  static boolean isAvailable() {
    try {
      Class.forName(ReporterSdk.CRITTERCISM.className);
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  static Object createDefaultConfig() {
    try {
      return Class.forName(ReporterSdk.CRITTERCISM.className + "Config").getConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }

  /** Returns what the call returns; null when it fails. */
  static Object invoke(int op, Object[] args, ReporterSdk sdk) {
    try {
      for (Method method : Class.forName(sdk.className).getMethods()) {
        if (method.getName().equals(CALLS[op]) && (method.getParameterTypes().length == args.length)) {
          return method.invoke(null, args);
        }
      }
    } catch (ReflectiveOperationException | IllegalArgumentException e) {
      CrashLog.error("Crittercism call " + CALLS[op] + " failed: " + e);
    }
    return null;
  }
}
