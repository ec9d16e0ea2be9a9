/*
 * Sends SDK messages to android.util.Log under one shared tag, by default "CrashReporter", and
 * drops those below the set level, by default D.
 */
package net.zalvovan.crash.impl;

import android.util.Log;

/** android.util.Log with the SDK's tag and lowest level. */
final class CrashLog
{
  private static String tag = "CrashReporter";
  private static LogLevel level = LogLevel.D;

  static void setTag(String newTag) {
    tag = newTag;
  }

  static void setLevel(LogLevel newLevel) {
    level = newLevel;
  }

  static void debug(String message) {
    log(LogLevel.D, tag, message);
  }

  static void debug(String format, Throwable throwable, Object... args) {
    log(LogLevel.D, tag, String.format(format, args) + '\n' + Log.getStackTraceString(throwable));
  }

  static void info(String message) {
    log(LogLevel.I, tag, message);
  }

  /**
   * The given tag replaces the shared one, but the level check still applies.
   */
  static void info(String logTag, String message) {
    log(LogLevel.I, logTag, message);
  }

  static void warn(String message) {
    log(LogLevel.W, tag, message);
  }

  static void error(String message) {
    log(LogLevel.E, tag, message);
  }

  private static void log(LogLevel messageLevel, String logTag, String message) {
    // Compares by LogLevel declaration order: with level W, debug and info are dropped.
    if (messageLevel.compareTo(level) >= 0) {
      // Log.VERBOSE is 2, so D maps to 3, Log.DEBUG, and E maps to 6, Log.ERROR.
      Log.println(Log.VERBOSE + messageLevel.ordinal(), logTag, message);
    }
  }
}
