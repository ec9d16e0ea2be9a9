package net.zalvovan.crash.impl;

/** The keys of a report's JSON map. */
enum ReportKey
{
  GAME_CODE, PACKAGE, APP_VERSION, DEVICE, OS_VERSION, CONNECTION, USER_KEY, TIME, MESSAGE, STACKTRACE, BREADCRUMBS, TAG, NDK_DUMPDATA, NDK_DUMPNAME
}
