/*
 * Reads the crash server URL, game code and zone from the app's manifest meta-data once, in the
 * constructor, and holds a user key that may change later; CrashUtils reads the URL and the user
 * key through CrashReporter.getConfiguration.
 */
package net.zalvovan.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The crash server URL, game code and zone from the manifest's meta-data, and the user key that
 * later reports carry.
 */
public final class CrashReportConfiguration
{
  private final String serverUrl;
  private final String gameCode;
  private final String zone;
  /**
   * Empty, not null, until setUserKey is called, so reports filled before then carry an empty
   * USER_KEY.
   */
  private String userKey = "";

  public CrashReportConfiguration(Context context) {
    Bundle metaData = null;
    try {
      metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    } catch (PackageManager.NameNotFoundException e) {
    }
    // An unknown package and an app without meta-data both end here, so all three values below
    // become null instead of throwing.
    if (metaData == null) {
      metaData = new Bundle();
    }
    this.serverUrl = metaData.getString("net.zalvovan.crash.SERVER_URL");
    this.gameCode = metaData.getString("net.zalvovan.crash.GAME_CODE");
    this.zone = metaData.getString("net.zalvovan.crash.ZONE");
  }

  public String getServerUrl() {
    return this.serverUrl;
  }

  public String getGameCode() {
    return this.gameCode;
  }

  public String getZone() {
    return this.zone;
  }

  public String getUserKey() {
    return this.userKey;
  }

  public void setUserKey(String userKey) {
    this.userKey = userKey;
  }
}
