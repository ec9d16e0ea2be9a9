/*
 * Holds the game code, package name and version name that fillReport puts in every report.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.pm.PackageManager;

/** The game and app that reports come from. */
enum ClientInfo
{
  INSTANCE;

  String gameCode;
  String packageName;
  String appVersion;

  void setGameCode(String gameCode) {
    this.gameCode = gameCode;
  }

  void init(Context context) {
    this.packageName = context.getPackageName();
    try {
      this.appVersion = context.getPackageManager().getPackageInfo(this.packageName, 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // A failed lookup records an empty version instead of leaving a stale or null one.
      this.appVersion = "";
    }
  }
}
