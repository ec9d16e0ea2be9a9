/*
 * While CrashUtils.initNetworkLog has set the flag, records each network request as a JSON file in
 * /network and keeps only the newest networklog_count of them; flush posts them all to the crash
 * server and deletes them once it replies.
 */
package net.zalvovan.crash.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * While on (CrashUtils.initNetworkLog), each network request is a file in /network, and only the
 * newest networklog_count stay; flush posts them to the crash server and deletes them.
 */
enum NetworkLogManager
{
  INSTANCE;

  boolean enabled = false;
  private File dir;
  /**
   * Comes from the networklog_count setting and is -1 when that setting is absent; trim treats any
   * value below 0 as 0.
   */
  private int limit;
  private int sequence;

  void prepare() {
    CrashReporterImpl impl = CrashReporterImpl.getInstance();
    this.dir = CrashUtils.folder(impl.crashContext, "/network");
    if (this.enabled) {
      this.limit = Integer.parseInt(impl.getCustomValueOr("networklog_count", "-1"));
    }
  }

  /** Drops the entries that a smaller count leaves over. */
  void start() {
    if (this.enabled) {
      trim();
    }
  }

  synchronized void log(String protocol, String host, String path, String label, int statusCode, long queryDelayMillis, long totalDelayMillis, long readDelayMillis, Exception exception, String request, String response, String connection) {
    if (!this.enabled) {
      return;
    }
    try {
      JSONObject entry = new JSONObject().put("protocol", protocol).put("host", host).put("path", path).put("label", label).put("statusCode", statusCode)
        .put("queryDelay", queryDelayMillis).put("totalDelay", totalDelayMillis).put("readDelay", readDelayMillis).put("exception", String.valueOf(exception))
        .put("request", request).put("response", response).put("connection", connection);
      // For example, millisecond 1700000000000 and sequence 7 give 1700000000000-00007.log; the
      // sequence keeps apart entries written in the same millisecond and wraps after 99999.
      String fileName = String.format("%d-%05d.log", System.currentTimeMillis(), this.sequence++ % 100000);
      Files.write(new File(this.dir, fileName).toPath(), entry.toString().getBytes(StandardCharsets.UTF_8));
    } catch (JSONException | IOException e) {
      CrashLog.warn("Network log not written: " + e);
    }
    trim();
  }

  private synchronized void trim() {
    String[] files = sortedFiles();
    // Deletes from the oldest end: 7 files with limit 5 lose the first 2, and limit -1 gives
    // max(-1, 0) = 0, which deletes every file.
    for (int i = 0; i < files.length - Math.max(this.limit, 0); i++) {
      new File(this.dir, files[i]).delete();
    }
  }

  private String[] sortedFiles() {
    String[] files = this.dir.list();
    files = (files == null) ? new String[0] : files;
    Arrays.sort(files);
    return files;
  }

  void flush(final Consumer<String> callback) {
    final String[] files = sortedFiles();
    if (files.length == 0) {
      // With nothing to send, the callback is not called at all.
      return;
    }
    JSONArray entries = new JSONArray();
    for (String fileName : files) {
      String text = CrashUtils.readFile(new File(this.dir, fileName));
      try {
        // A file that cannot be read becomes new JSONObject(""), which throws, so that entry is
        // left out of the post.
        entries.put(new JSONObject(text == null ? "" : text));
      } catch (JSONException e) {
        CrashLog.warn("Network log " + fileName + " unreadable: " + e);
      }
    }
    CrashUtils.call(CrashReporterImpl.getInstance().crashContext, "/networklog", entries.toString(), new Consumer<String>() {
      @Override
      public void accept(String reply) {
        // A null reply keeps the files for a later flush; any reply deletes every listed file,
        // including ones left out as unreadable.
        if (reply != null) {
          for (String fileName : files) {
            new File(NetworkLogManager.this.dir, fileName).delete();
          }
        }
        if (callback != null) {
          callback.accept(reply);
        }
      }
    });
  }
}
