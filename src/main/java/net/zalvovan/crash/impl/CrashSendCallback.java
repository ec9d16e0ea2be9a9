package net.zalvovan.crash.impl;

import java.util.function.Consumer;

/** A sent report is deleted and the next one sent; one that failed stays for the next start. */
final class CrashSendCallback implements Consumer<String>
{
  private final CrashReporterImpl impl;
  private final String fileName;

  CrashSendCallback(CrashReporterImpl impl, String fileName) {
    this.impl = impl;
    this.fileName = fileName;
  }

  @Override
  public void accept(String reply) {
    if (reply == null) {
      CrashLog.warn("Crash Report " + this.fileName + " not sent; kept for the next start");
      return;
    }
    CrashUtils.deleteFile(this.impl.crashContext, "/dump_current", this.fileName);
    this.impl.sendCrashReports();
  }
}
