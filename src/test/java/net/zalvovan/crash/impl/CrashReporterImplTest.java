/*
 * Tests the crash reporter end to end under Robolectric. They cover which settings replies
 * activate it and how uncaught crashes, handled exceptions, ANRs and native crashes become report
 * files and reach the server. They also cover which pending reports are sent at a start, the
 * network log and the Crittercism mode. Each start passes a settings JSON string, and received
 * collects what the server got on a path such as report or networklog.
 */
package net.zalvovan.crash.impl;

import static net.zalvovan.crash.impl.CrashTestSupport.await;
import static net.zalvovan.crash.impl.CrashTestSupport.launch;
import static net.zalvovan.crash.impl.CrashTestSupport.received;
import static net.zalvovan.crash.impl.CrashTestSupport.restart;
import static net.zalvovan.crash.impl.CrashTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.zalvovan.ghost.GhostActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterImplTest
{
  private final CrashReporterImpl impl = CrashReporterImpl.getInstance();

  private GhostActivity start(String settings) throws Exception {
    restart(settings);
    GhostActivity activity = launch();
    // A start counts as complete only once the reporter is the default uncaught-exception handler.
    await(() -> Thread.getDefaultUncaughtExceptionHandler() == impl);
    return activity;
  }

  private static File folder(Context context, String dir) {
    return CrashUtils.folder(context, dir);
  }

  private static List<JSONObject> reports() throws Exception {
    List<JSONObject> reports = new ArrayList<JSONObject>();
    for (String body : received("report")) {
      reports.add(new JSONObject(body));
    }
    return reports;
  }

  private static List<String> messages() throws Exception {
    List<String> messages = new ArrayList<String>();
    for (JSONObject report : reports()) {
      // Messages follow the order in which the server received the reports.
      messages.add(report.getString(ReportKey.MESSAGE.name()));
    }
    return messages;
  }

  @Test
  public void startsWithApi1AndAGameCodeOnly() throws Exception {
    GhostActivity activity = start("{\"API\":\"1\"}");
    assertTrue(impl.isActive());
    // API 1 makes the reporter active and creates the pending-report and native-dump folders.
    assertTrue(folder(activity, "/dump_current").isDirectory() && folder(activity, "/ndk_crashes").isDirectory());

    restart("{\"API\":\"1\"}");
    // An empty game code keeps the reporter inactive even with API 1.
    impl.init(activity, "", "zone", null);
    settle();
    assertFalse(impl.isActive());

    // A reply with no API value, or with a non-numeric one, gives API code -1 and no active mode.
    for (String settings : new String[] { "{}", "{\"API\":\"x\"}" }) {
      restart(settings);
      activity = launch();
      settle();
      assertEquals(-1, impl.getApiCode());
      assertFalse(impl.isActive());
      impl.logException(new IllegalStateException("inactive " + settings));
      // While the reporter is inactive, a handled exception writes no report file.
      assertEquals(0, CrashUtils.listFiles(activity, "/dump_current").length);
    }
  }

  @Test
  public void uncaughtCrashIsWrittenThenSentAtTheNextStart() throws Exception {
    final AtomicInteger previous = new AtomicInteger();
    final AtomicInteger listener = new AtomicInteger();
    // Installed before start, so the test can check that the reporter passes crashes on to the
    // handler it replaced.
    Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previous.incrementAndGet());
    final GhostActivity activity = start("{\"API\":\"1\"}");
    impl.setOnCrashListener(() -> listener.incrementAndGet());
    final AtomicInteger uploads = new AtomicInteger();
    impl.setUploader(new CrashUploader() {
      @Override
      public void start() {}

      @Override
      public UploadTarget getTarget() {
        return UploadTarget.FILE;
      }

      @Override
      public void uploadNow() {
        uploads.incrementAndGet();
      }
    });

    // The crash runs on its own thread, so its uncaught exception goes to the default handler
    // instead of failing the test; join waits until handling has finished.
    Thread game = new Thread(activity::LetItCrash);
    game.start();
    game.join();
    assertEquals(1, previous.get());
    assertEquals(1, listener.get());
    // One crash calls the earlier handler, the crash listener and the FILE uploader exactly once
    // each.
    assertEquals(1, uploads.get());
    assertEquals(1, CrashUtils.listFiles(activity, "/dump_current").length);
    assertTrue(new File(folder(activity, "/dump_last"), "lastCrash.stacktrace").exists());
    // In the crashing session the crash is only written, to /dump_current and to
    // lastCrash.stacktrace in /dump_last; nothing is sent.
    assertTrue(received("report").isEmpty());

    start("{\"API\":\"1\"}");
    // The next start sends the pending report and deletes its file once the server replies.
    await(() -> CrashUtils.listFiles(activity, "/dump_current").length == 0);
    assertEquals(1, reports().size());
    assertTrue(reports().get(0).getString(ReportKey.STACKTRACE.name()).contains("ArithmeticException"));
    assertTrue(impl.hasCrashReports());
  }

  @Test
  public void handledExceptionIsSentOnceWithBreadcrumbsAndUserKey() throws Exception {
    GhostActivity activity = start("{\"API\":\"1\"}");
    impl.leaveBreadcrumb("opened shop");
    impl.setUserKey2("user-42");
    impl.logException(new IllegalStateException("shop failed"));
    // Waiting for both the send and the delete means the first report is fully handled before the
    // next exceptions are logged.
    await(() -> received("report").size() == 1 && CrashUtils.listFiles(activity, "/dump_current").length == 0);
    // The same message again, an exception without a message and an OutOfMemoryError; the expected
    // messages below show that only the last of these is sent.
    impl.logException(new IllegalStateException("shop failed"));
    impl.logException(new IllegalStateException());
    impl.logException(new OutOfMemoryError("no room for the map"));
    await(() -> received("report").size() == 2);
    settle();

    List<JSONObject> reports = reports();
    assertEquals(Arrays.asList("shop failed", "no room for the map"), messages());
    assertEquals("user-42", reports.get(0).getString(ReportKey.USER_KEY.name()));
    assertTrue(reports.get(0).getString(ReportKey.BREADCRUMBS.name()).contains("BREADCRUMB_USER_DEFINED opened shop"));
    // Each handled exception also leaves a breadcrumb, which the second report shows.
    assertTrue(reports.get(1).getString(ReportKey.BREADCRUMBS.name()).contains("BREADCRUMB_HANDLED_EXCEPTION shop failed"));
    assertFalse(reports.get(0).has(ReportKey.TAG.name()));
    // Only the OutOfMemoryError report carries a TAG, with code "1".
    assertEquals("1", reports.get(1).getString(ReportKey.TAG.name()));
  }

  @Test
  public void anrAndNativeCrashesAreReported() throws Exception {
    GhostActivity activity = start("{\"API\":\"1\"}");
    impl.reportAnr("input dispatching timed out", CrashType.ANR, false);
    await(() -> received("report").size() == 1 && CrashUtils.listFiles(activity, "/dump_current").length == 0);
    assertEquals(Collections.singletonList("input dispatching timed out"), messages());
    // An ANR is sent right away and is also copied to lastCrash.stacktrace in /dump_last.
    assertTrue(CrashUtils.readFile(new File(folder(activity, "/dump_last"), "lastCrash.stacktrace")).contains("input dispatching timed out"));

    impl.reportNativeCrash("/data/dumps/9f1c.dmp", 512);
    String[] pending = CrashUtils.listFiles(activity, "/dump_current");
    Map report = CrashUtils.readReport(activity, "/dump_current", pending[0]);
    assertEquals("9f1c.dmp", report.get(ReportKey.NDK_DUMPNAME.name()));
    // The native report keeps only the dump's file name and carries TAG "2".
    assertEquals("2", report.get(ReportKey.TAG.name()));

    // A native crash text is left in /dump_last. The next start reports the words after "Native
    // Crash Reason : " as the message and then empties the folder.
    Files.write(new File(folder(activity, "/dump_last"), "native.stacktrace").toPath(), "Native Crash Reason : SIGSEGV at 0x0\n#00 pc 0001 libgame.so\n".getBytes("UTF-8"));
    start("{\"API\":\"1\"}");
    await(() -> CrashUtils.listFiles(activity, "/dump_current").length == 0);
    settle();
    assertTrue(messages().contains("SIGSEGV at 0x0"));
    assertEquals(0, CrashUtils.listFiles(activity, "/dump_last").length);
  }

  @Test
  public void onlyTheThreeNewestReadableReportsAreSentOldestFirst() throws Exception {
    GhostActivity activity = start("{\"API\":\"1\"}");
    for (int i = 0; i < 5; i++) {
      Map report = new HashMap();
      report.put(ReportKey.MESSAGE.name(), "report " + i);
      // The names are millisecond times ending in 0 to 4, so their sort order matches the report
      // numbers.
      CrashUtils.writeReport(activity, report, "/dump_current", (1700000000000L + i) + ".stacktrace");
    }
    // Report 2 is overwritten with text that is not JSON.
    Files.write(new File(folder(activity, "/dump_current"), "1700000000002.stacktrace").toPath(), "torn".getBytes("UTF-8"));
    start("{\"API\":\"1\"}");
    await(() -> CrashUtils.listFiles(activity, "/dump_current").length == 0);
    settle();
    // Only the three newest files, 2 to 4, are candidates. The unreadable report 2 is skipped, 3
    // and 4 are sent oldest first, and all five files are deleted.
    assertEquals(Arrays.asList("report 3", "report 4"), messages());
  }

  @Test
  public void networkRequestsReachTheServerAtTheNextStartWhenTheServerAsks() throws Exception {
    String settings = "{\"API\":\"1\",\"networklog_count\":\"5\"}";
    GhostActivity activity = start(settings);
    impl.logNetworkRequest("login", new URL("https://game.invalid/api/login"), 10, 30, 20, 200, null);
    // The entry logged in one session is posted at the next start, as a JSON array.
    start(settings);
    await(() -> received("networklog").size() == 1);
    JSONObject entry = new JSONArray(received("networklog").get(0)).getJSONObject(0);
    assertEquals("login", entry.getString("label"));
    assertEquals("/api/login", entry.getString("path"));

    // Without networklog_count, no entry stays in /network.
    start("{\"API\":\"1\"}");
    impl.logNetworkRequest("logout", new URL("https://game.invalid/api/logout"), 10, 30, 20, 200, null);
    assertEquals(0, CrashUtils.listFiles(activity, "/network").length);
  }

  @Test
  public void api2HandsEveryWrapperToCrittercism() throws Exception {
    restart("{\"API\":\"2\"}");
    GhostActivity activity = launch();
    // API 2 starts Crittercism instead of the reporter's own mode.
    await(() -> impl.isCrittercismActive());
    assertFalse(impl.isActive());

    // A metric is a value of a Crittercism transaction, which the game begins itself once
    // Crittercism has finished starting in the background.
    final Method beginTransaction = Class.forName("com.crittercism.app.Crittercism").getMethod("beginTransaction", String.class);
    await(() -> {
      beginTransaction.invoke(null, "gold");
      impl.setMetricValue("gold", 7);
      return impl.getMetricValue("gold") == 7;
    });
    impl.setOptOut(false);
    impl.setUserKey2("user-42");
    impl.setUserName("ghost");
    impl.setMetadata(new JSONObject().put("level", 3));
    impl.setCustomTag("vip");
    impl.setSessionTag("night");
    impl.leaveBreadcrumb("opened shop");
    impl.logException(new IllegalStateException("crittercism only"));
    impl.logNetworkRequest("GET", new URL("https://game.invalid/api/login"), 10, 30, 20, 200, null);
    impl.setLocation(new Location("gps"));
    impl.hasCrashReports();
    impl.isOptedOut();
    // Every wrapper call goes to Crittercism: no report file is written, and no "Crittercism call
    // ... failed" line is logged.
    assertEquals(0, CrashUtils.listFiles(activity, "/dump_current").length);
    assertTrue(ShadowLog.getLogsForTag("CrashReporter").stream().noneMatch(log -> log.msg.startsWith("Crittercism call")));
  }
}
