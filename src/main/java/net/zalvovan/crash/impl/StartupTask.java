package net.zalvovan.crash.impl;

/** Logs, off the main thread, which client the reporter has started for. */
final class StartupTask implements Runnable
{
  private final CrashReporterImpl impl;

  StartupTask(CrashReporterImpl impl) {
    this.impl = impl;
  }

  @Override
  public void run() {
    CrashLog.info("Started for " + this.impl.getGameCode() + ", " + ClientInfo.INSTANCE.packageName + " " + ClientInfo.INSTANCE.appVersion + ", connection " + ConnectionInfo.current());
  }
}
