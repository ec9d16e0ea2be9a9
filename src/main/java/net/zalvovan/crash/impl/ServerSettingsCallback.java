/*
 * Takes the crash server's settings reply on the main thread and stores each top-level key in the
 * reporter's custom values. It then finishes init or starts Crittercism, whichever the reporter
 * now reports as active.
 */
package net.zalvovan.crash.impl;

import java.util.Iterator;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/** Takes the server's settings: API 1 finishes init, API 2 starts Crittercism instead. */
final class ServerSettingsCallback implements Consumer<String>
{
  private final CrashReporterImpl impl;
  private final String zone;
  private final Object crittercismKey;

  ServerSettingsCallback(CrashReporterImpl impl, String zone, Object crittercismKey) {
    this.impl = impl;
    this.zone = zone;
    this.crittercismKey = crittercismKey;
  }

  @Override
  public void accept(String reply) {
    // A failed request stops here, and nothing more starts for this launch.
    if (reply == null) {
      CrashLog.error("No settings from the crash server. CrashReport will not initialize.");
      return;
    }
    try {
      JSONObject settings = new JSONObject(reply);
      for (Iterator<String> keys = settings.keys(); keys.hasNext();) {
        String key = keys.next();
        // The values are stored before the checks below, which the tests show follow the API
        // value, for example {"API":"2"} for Crittercism.
        this.impl.customValues.put(key, settings.getString(key));
      }
    } catch (JSONException e) {
      CrashLog.error("Crash server settings are not JSON: " + e);
      return;
    }
    if (this.impl.isActive()) {
      CrashReporterImpl.completeInit(this.impl);
    } else if (this.impl.isCrittercismActive()) {
      CrashReporterImpl.startCrittercism(this.impl, this.zone, this.crittercismKey);
    }
  }
}
