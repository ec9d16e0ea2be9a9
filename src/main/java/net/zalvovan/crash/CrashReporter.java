package net.zalvovan.crash;

import android.content.Context;

import net.zalvovan.crash.impl.CrashReporterImpl;

/**
 * Public types and entry points of the crash-report SDK.
 */
public final class CrashReporter
{
  public interface OnCrashListener
  {
    void onCrash();
  }

  public static CrashReportConfiguration getConfiguration(Context context) {
    return CrashReporterImpl.getInstance().getConfiguration(context);
  }
}
