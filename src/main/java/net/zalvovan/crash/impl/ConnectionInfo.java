/*
 * Names the current network for reports and the startup log, using the ConnectivityManager that
 * init caches.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectionInfo
{
  private static ConnectivityManager manager;

  static void init(Context context) {
    manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  /** The connected network's type name, such as "WIFI", or "NONE". */
  static String current() {
    // Before init the manager is null, so the answer is "NONE", the same as for a network that is
    // not connected.
    NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
    return ((info == null) || !info.isConnected()) ? "NONE" : info.getTypeName();
  }
}
