/*
 * Stores crash reports as JSON files under the app's files/nmscrash folder and exchanges data with
 * the crash server. fillReport builds a report map from ClientInfo, ConnectionInfo, the
 * configuration and BreadcrumbManager; writeReport and readReport move it to and from a file;
 * sendReport posts it. Each request goes through call, which runs the HTTP exchange on a new
 * BackgroundThread and posts the reply, or null on failure, to the main looper, so callbacks run
 * on the main thread.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report files and the crash server. A report is a JSON map in a file under files/nmscrash/DIR;
 * HTTP runs on a BackgroundThread and its callback on the main thread.
 */
final class CrashUtils
{
  static File folder(Context context, String dir) {
    // dir brings its own leading slash: "/dump_current" gives files/nmscrash/dump_current.
    return new File(context.getFilesDir(), "/nmscrash" + dir);
  }

  /** Never null: a missing or empty folder gives an empty array. */
  static String[] listFiles(Context context, String dir) {
    String[] files = folder(context, dir).list();
    // File.list returns null for a missing or unreadable folder, so callers can loop over the
    // result without a check.
    return (files == null) ? new String[0] : files;
  }

  static String readFile(File file) {
    try {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      return null;
    }
  }

  static void deleteFile(Context context, String dir, String fileName) {
    new File(folder(context, dir), fileName).delete();
  }

  static String newReportFileName() {
    // Names start with the time in milliseconds, so a string sort of same-length names puts older
    // reports first.
    return System.currentTimeMillis() + ".stacktrace";
  }

  static void writeReport(Context context, Map report, String dir, String fileName) throws IOException {
    Files.write(new File(folder(context, dir), fileName).toPath(), new JSONObject(report).toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Null when the file cannot be read as a JSON map. */
  static Map readReport(Context context, String dir, String fileName) {
    String text = readFile(new File(folder(context, dir), fileName));
    if (text == null) {
      return null;
    }
    try {
      JSONObject json = new JSONObject(text);
      Map report = new HashMap();
      // Only top-level keys are copied; a nested value such as BREADCRUMBS comes back as a
      // JSONArray, not a Java list.
      for (Iterator<String> keys = json.keys(); keys.hasNext();) {
        String key = keys.next();
        report.put(key, json.get(key));
      }
      return report;
    } catch (JSONException e) {
      // Text that is not a JSON object, such as the torn file in the tests, gives null instead of
      // throwing.
      return null;
    }
  }

  /** The message is the throwable's, or the given one when there is no throwable. */
  static void fillReport(Context context, Map report, CrashType type, Throwable throwable, String message) {
    report.put(ReportKey.GAME_CODE.name(), ClientInfo.INSTANCE.gameCode);
    report.put(ReportKey.PACKAGE.name(), ClientInfo.INSTANCE.packageName);
    report.put(ReportKey.APP_VERSION.name(), ClientInfo.INSTANCE.appVersion);
    report.put(ReportKey.DEVICE.name(), Build.MODEL);
    report.put(ReportKey.OS_VERSION.name(), Build.VERSION.RELEASE);
    report.put(ReportKey.CONNECTION.name(), ConnectionInfo.current());
    // Read when the report is filled, so a new user key affects only reports filled afterwards.
    report.put(ReportKey.USER_KEY.name(), CrashReporter.getConfiguration(context).getUserKey());
    report.put(ReportKey.TIME.name(), System.currentTimeMillis());
    // When there is a throwable, the message argument is ignored; when there is none, no
    // STACKTRACE is added here.
    if (throwable != null) {
      report.put(ReportKey.MESSAGE.name(), throwable.getMessage());
      report.put(ReportKey.STACKTRACE.name(), Log.getStackTraceString(throwable));
    } else {
      report.put(ReportKey.MESSAGE.name(), message);
    }
    // list returns a copy, so breadcrumbs added later do not reach this report.
    report.put(ReportKey.BREADCRUMBS.name(), BreadcrumbManager.INSTANCE.list());
  }

  static void requestSettings(Context context, String service, String serviceVersion, String gameCode, String zone, ServerSettingsCallback callback) {
    // Parameters s, v, g and z give /settings?service=s&version=v&gameCode=g&zone=z, encoded; call
    // puts the server URL in front, and the null body makes the request a GET.
    call(context, Uri.parse("/settings").buildUpon().appendQueryParameter("service", service).appendQueryParameter("version", serviceVersion)
      .appendQueryParameter("gameCode", gameCode).appendQueryParameter("zone", zone).build().toString(), null, callback);
  }

  static void sendReport(Context context, Map report, CrashSendCallback callback) {
    call(context, "/report", new JSONObject(report).toString(), callback);
  }

  static void initNetworkLog() {
    NetworkLogManager.INSTANCE.enabled = true;
  }

  /**
   * GET (body null) or POST to the crash server, off the calling thread; the callback gets the
   * reply on the main thread, or null when the request failed.
   */
  static void call(Context context, final String path, final String body, final Consumer<String> callback) {
    // Read on the calling thread. With no SERVER_URL meta-data it is null, so the URL becomes
    // "null/settings" and new URL throws MalformedURLException, which is an IOException, and the
    // callback gets null.
    final String serverUrl = CrashReporter.getConfiguration(context).getServerUrl();
    BackgroundThread thread = new BackgroundThread();
    thread.setTask(new Runnable() {
      @Override
      public void run() {
        String reply = null;
        try {
          reply = http(serverUrl + path, body);
        } catch (IOException e) {
          CrashLog.warn("Crash server request " + path + " failed: " + e);
        }
        final String result = reply;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            callback.accept(result);
          }
        });
      }
    });
    thread.start();
  }

  private static String http(String url, String body) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    try {
      if (body != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      // Integer division keeps only the status class: 200 and 204 pass, while 304, 404 and 500
      // throw.
      if (connection.getResponseCode() / 100 != 2) {
        throw new IOException("HTTP " + connection.getResponseCode());
      }
      try (InputStream in = connection.getInputStream()) {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    } finally {
      connection.disconnect();
    }
  }
}
