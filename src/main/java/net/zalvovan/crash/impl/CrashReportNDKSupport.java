package net.zalvovan.crash.impl;

import android.content.Context;

final class CrashReportNDKSupport
{
  private static final CrashReportNDKSupport instance = new CrashReportNDKSupport();

  static CrashReportNDKSupport getInstance() {
    return instance;
  }

  /** Loads the native crash handler when the app ships it; false when it does not. */
  boolean installAndLoadCrashReportNDK(Context context) {
    try {
      System.loadLibrary("nmcrashndk");
      return true;
    } catch (UnsatisfiedLinkError e) {
      return false;
    }
  }

  void deletePreviousDumpFiles(Context context) {
    for (String fileName : CrashUtils.listFiles(context, "/ndk_crashes")) {
      CrashUtils.deleteFile(context, "/ndk_crashes", fileName);
    }
  }
}
