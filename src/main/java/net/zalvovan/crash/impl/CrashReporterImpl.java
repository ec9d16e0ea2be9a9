/*
 * Gathers crash reports from uncaught Java exceptions, handled exceptions, ANRs and native
 * crashes, writes each one as a report file under the app's files directory, and sends them
 * through CrashUtils. The first call to init records the context and game code and requests
 * settings with a ServerSettingsCallback. completeInit then creates the working folders, starts
 * the breadcrumb and network-log managers, replays the last native dump, installs this object as
 * the default uncaught-exception handler (chaining to the previous one), and sends pending
 * reports. The custom value "API" chooses the backend: 1 makes the built-in reporter active, and 2
 * sends calls through CrittercismBridge when that SDK is present. The handlingCrash flag is shared
 * by uncaughtException and reportAnr so that ANR reports stop once an uncaught crash is being
 * handled.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.crash.CrashReportConfiguration;
import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;

public final class CrashReporterImpl
  implements Thread.UncaughtExceptionHandler
{
  /**
   * The context from the first init call; completeInit and every report method read it, so they
   * all need init to have run first.
   */
  Context crashContext;
  /**
   * Set by processLastNativeDump when /dump_last holds any file at all, including
   * lastCrash.stacktrace written by earlier unchecked, ANR and native reports; hasCrashReports
   * returns it.
   */
  private boolean hasPreviousDump = false;
  private String gameCode;
  /**
   * The handler that was installed before completeInit replaced it; uncaughtException passes the
   * first crash on to it.
   */
  Thread.UncaughtExceptionHandler defaultHandler;
  /**
   * Set by the first uncaughtException and never cleared here, so later uncaught exceptions and
   * every later reportAnr call are skipped.
   */
  private AtomicBoolean handlingCrash = new AtomicBoolean(false);
  /**
   * The config object Crittercism gets when startCrittercism receives no key; init creates it only
   * if it is still null.
   */
  Object crittercismObject;
  private boolean crittercismEnabled = false;
  private CrashReportConfiguration configuration;
  /**
   * Read through getCustomValueOr; the "API" and "networklog_count" entries decide which backend
   * runs and whether network logging starts.
   */
  Map customValues = new HashMap();

  /**
   * Becomes true on the first init call, even when that call rejects an empty game code.
   */
  AtomicBoolean initialized = new AtomicBoolean(false);

  private Map crashTimes = new CrashTimeMap(this);

  /**
   * Synchronized view over crashTimes; reportException reads and writes it only through this view,
   * keyed by the message's hashCode with the report time in milliseconds as the value.
   */
  private Map syncCrashTimes = Collections.synchronizedMap(this.crashTimes);

  private CrashReporter.OnCrashListener crashListener = null;
  private CrashUploader uploader = null;

  private CrashReporterImpl() {}

  CrashReporterImpl(byte ignored) {
    this();
  }

  /**
   * All callers share the CrashReporterHolder instance, and init must run on it before isActive
   * can be true.
   */
  public static CrashReporterImpl getInstance()
  {
    return CrashReporterHolder.INSTANCE;
  }

  public static String getVersion()
  {
    return "v1.1.3";
  }

  public final String getGameCode() {
    return this.gameCode; } 
  /**
   * Created lazily with the first context passed in; contexts passed on later calls are ignored.
   */
  public final CrashReportConfiguration getConfiguration(Context context) { if (this.configuration == null) {
      this.configuration = new CrashReportConfiguration(context);
    }
    return this.configuration; } 
  /**
   * compareAndSet lets only the first call through, so a later call with a valid game code is
   * ignored even when the first one was rejected. Crittercism availability is checked before the
   * game code, so crittercismEnabled is set even when the code is empty.
   */
  public final void init(Context context, String gameCode, String zone, Object crittercismKey) {
    if (this.initialized.compareAndSet(false, true)) {
      this.crashContext = context;
      this.gameCode = gameCode;

      CrashLog.setTag("CrashReporter");
      CrashLog.setLevel(LogLevel.D);

      if (CrittercismBridge.isAvailable()) {
        if (this.crittercismObject == null) {
          this.crittercismObject = CrittercismBridge.createDefaultConfig();
        }
        this.crittercismEnabled = true;
        CrashLog.info("Crittercism SDK Imported");
      } else {
        this.crittercismEnabled = false;
        CrashLog.info("Crittercism SDK Not Imported");
      }

      if (TextUtils.isEmpty(gameCode)) {
        CrashLog.error("gameCode is invaild. check your gamecode. CrashReport will not initialize.");
      }
      else
      {
        ClientInfo.INSTANCE.setGameCode(gameCode);

        CrashLog.info("CrashReporter", "Crash Report SDK Version : v1.1.3");
        CrashLog.info("CrashReporter", "Crash Report Service : crashReport, Service Version : Android_v1.1.3, Zone : real");
        // zone and crittercismKey are not used here; they are handed to ServerSettingsCallback.
        CrashUtils.requestSettings(context, "crashReport", "Android_v1.1.3", gameCode, "real", new ServerSettingsCallback(this, zone, crittercismKey));
      }
    }
  }

  // Finishes setup once the server settings are available: prepares the
  // working directories, installs the handlers and sends pending reports.
  static void completeInit(CrashReporterImpl impl) {
    // The folders are checked in a chain: each one is created only if all the earlier ones exist,
    // so the first failure logs a warning and skips the rest. The return value of mkdirs is
    // ignored and exists() is checked again instead. The setup after the chain runs either way.
    Context context = impl.crashContext;
    File dumpCurrent = new File(context.getFilesDir(), "/nmscrash/dump_current");
    if (!dumpCurrent.exists()) {
      dumpCurrent.mkdirs();
    }
    if (!dumpCurrent.exists()) {
      CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling, /dump_current");
    } else {
      File dumpLast = new File(context.getFilesDir(), "/nmscrash/dump_last");
      if (!dumpLast.exists()) {
        dumpLast.mkdirs();
      }
      if (!dumpLast.exists()) {
        CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling, /dump_last");
      } else {
        File bcCurrent = new File(context.getFilesDir(), "/nmscrash/bc_current");
        if (!bcCurrent.exists()) {
          bcCurrent.mkdirs();
        }
        if (!bcCurrent.exists()) {
          CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling, /bc_current");
        } else {
          File bcLast = new File(context.getFilesDir(), "/nmscrash/bc_last");
          if (!bcLast.exists()) {
            bcLast.mkdirs();
          }
          if (!bcLast.exists()) {
            CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling, /bc_last");
          } else {
            File load = new File(context.getFilesDir(), "/nmscrash/load");
            if (!load.exists()) {
              load.mkdirs();
            }
            if (!load.exists()) {
              CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling, /load");
            } else {
              File network = new File(context.getFilesDir(), "/nmscrash/network");
              if (!network.exists()) {
                network.mkdirs();
              }
              if (!network.exists()) {
                CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling, /network");
              } else {
                File ndkCrashes = new File(context.getFilesDir(), "/nmscrash/ndk_crashes");
                if (!ndkCrashes.exists()) {
                  ndkCrashes.mkdirs();
                }
                if (!ndkCrashes.exists()) {
                  CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling, /ndk_crashes");
                } else {
                  File consoleCurrent = new File(context.getFilesDir(), "/nmscrash/console_current");
                  if (!consoleCurrent.exists()) {
                    consoleCurrent.mkdirs();
                  }
                  if (!consoleCurrent.exists()) {
                    CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling, /console_current");
                  } else {
                    File consoleLast = new File(context.getFilesDir(), "/nmscrash/console_last");
                    if (!consoleLast.exists()) {
                      consoleLast.mkdirs();
                    }
                    if (!consoleLast.exists()) {
                      CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling, /console_last");
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    BreadcrumbManager.INSTANCE.init(impl.crashContext);
    ClientInfo.INSTANCE.init(impl.crashContext);
    // Network logging is set up only when networklog_count parses to an integer other than -1.
    if (impl.isNetworkLogEnabled()) {
      CrashUtils.initNetworkLog();
    }
    ConnectionInfo.init(impl.crashContext);

    // StartupTask runs on its own BackgroundThread, so completeInit goes on without waiting for
    // it.
    BackgroundThread thread = new BackgroundThread();
    thread.setTask(new StartupTask(impl));
    thread.start();

    // Activity monitoring needs API level Jelly Bean or later and a context that is an Activity or
    // an Application; for an Activity, the callbacks are registered on its Application. Any other
    // context skips monitoring.
    if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
      if (impl.crashContext instanceof Activity) {
        ActivityMonitor monitor = new ActivityMonitor((Activity) impl.crashContext);
        ((Activity) impl.crashContext).getApplication().registerActivityLifecycleCallbacks(monitor);
      } else if (impl.crashContext instanceof Application) {
        ActivityMonitor monitor = new ActivityMonitor((Application) impl.crashContext);
        ((Application) impl.crashContext).registerActivityLifecycleCallbacks(monitor);
      } else {
        CrashLog.debug("context is not instance of Activity(Application). System Monitoring is not supported.");
      }
    } else {
      CrashLog.debug("API Level is less than 14. System Monitoring is not supported.");
    }

    // The previous run's native dump is read and reported before NDK crash support is installed.
    impl.processLastNativeDump();

    if (!CrashReportNDKSupport.getInstance().installAndLoadCrashReportNDK(impl.crashContext)) {
      CrashLog.info("NMCrash NDK Report install fail");
    }

    // The current handler must be saved before this object replaces it. If the two lines were
    // swapped, defaultHandler would point to this object and the original handler would never be
    // called.
    impl.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(impl);

    NetworkLogManager.INSTANCE.prepare();
    BreadcrumbManager.INSTANCE.start();
    NetworkLogManager.INSTANCE.start();
    NetworkLogManager.INSTANCE.flush(null);

    // Pending files in /dump_current are sent last, after the handlers are in place.
    impl.sendCrashReports();
    Log.i("CrashReporter", "CrashReport SDK Initialize Success!");
  }

  // Starts Crittercism, falling back to the default configuration object.
  static void startCrittercism(CrashReporterImpl impl, String zone, Object crittercismKey) {
    // When crittercismKey is not null, it takes the place of the stored config object as the third
    // argument.
    if (crittercismKey != null) {
      CrittercismBridge.invoke(0, new Object[] { impl.crashContext, zone, crittercismKey }, ReporterSdk.CRITTERCISM);
    } else {
      CrittercismBridge.invoke(0, new Object[] { impl.crashContext, zone, impl.crittercismObject }, ReporterSdk.CRITTERCISM);
    }
  }

  final void processLastNativeDump()
  {
    String[] files = CrashUtils.listFiles(this.crashContext, "/dump_last");

    // With no files, hasPreviousDump stays false and nothing is deleted.
    if ((files == null) || (files.length == 0)) {
      return;
    }
    Arrays.sort(files);

    this.hasPreviousDump = true;

    for (String fileName : files) {
      // Only the first file named native.stacktrace, in any letter case, is reported; the loop
      // stops after it.
      if (fileName.equalsIgnoreCase("native.stacktrace")) {
        File file = new File(this.crashContext.getFilesDir(), "/nmscrash//dump_last/" + fileName);

        String dump = CrashUtils.readFile(file);

        // An unreadable dump returns early and leaves every /dump_last file in place for the next
        // run.
        if (dump == null) {
          return;
        }
        String message = null;
        String[] stringLines = dump.split("\n");

        // For example, the first line "Native Crash Reason : SIGSEGV" loses its 22-character
        // prefix and gives "SIGSEGV". A dump of only "\n\n" splits into an empty array, because
        // trailing empty strings are removed, and gives "Segmentation fault".
        if ((stringLines != null) && (stringLines.length > 0))
        {
          // drop the "Native Crash Reason : " prefix
          if (stringLines[0].startsWith("Native Crash Reason : "))
            message = stringLines[0].substring(22).trim();
          else {
            message = stringLines[0].trim();
          }
        }
        else message = "Segmentation fault";

        StackTraceElement[] stackTraces = { new StackTraceElement("JNI", "", file.getPath(), 0) };

        Throwable ndk = new Throwable(message);

        ndk.setStackTrace(stackTraces);

        // NDK reports skip the duplicate check, are written only to /dump_current, and are sent
        // right away by reportException.
        reportException(ndk, CrashType.NDK, true);
        break;
      }
    }
    // After reporting, every file in /dump_last is deleted, lastCrash.stacktrace included.
    for (String fileName : files) {
      CrashUtils.deleteFile(this.crashContext, "/dump_last", fileName);
    }
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    CrashLog.debug("CrashReporterImpl.uncaughtException() Called: ");

    // Only the first uncaught exception in the process is handled; any later one returns without
    // reaching the default handler.
    if (this.handlingCrash.compareAndSet(false, true)) {
      // A JAVA_UNCHECKED report is written but not sent by reportException, so it is uploaded here
      // only through uploadPendingReports, and only when the uploader targets FILE.
      reportException(throwable, CrashType.JAVA_UNCHECKED, true);

      if (this.crashListener != null) {
        this.crashListener.onCrash();
      }
      uploadPendingReports();

      // Passes the crash on to the previous handler after the report has been written.
      if (this.defaultHandler != null)
        this.defaultHandler.uncaughtException(thread, throwable);
    }
  }

  public final void uploadPendingReports() {
    // Does nothing when no uploader is set or its target is not FILE.
    if ((this.uploader != null) && (UploadTarget.FILE == this.uploader.getTarget()))
      this.uploader.uploadNow();
  }

  /**
   * Returns true only when a report was written and then sent; it returns false when inactive, for
   * an empty or repeated handled message, when writing fails, and for JAVA_UNCHECKED.
   */
  public final synchronized boolean reportException(Throwable throwable, CrashType exType, boolean useWatcher)
  {
    boolean result = false;
    boolean isUsingNMCrash = isActive();

    CrashLog.debug("CrashReporterImpl.handleException() Called: isUsingNMCrash = " + isUsingNMCrash);

    if (!isUsingNMCrash)
    {
      CrashLog.debug("CrashReporterImpl.handleException() Skip...");
    }
    else {
      if (throwable != null) {
        CrashLog.debug("caught a " + throwable.getClass().getSimpleName() + " for " + this.crashContext.getPackageName(), throwable, new Object[0]);
      }

      Throwable pendingThrowable = throwable;

      CrashLog.debug("Building report");

      // From here on, UNITY_UNCHECKED is handled as UNITY_CHECKED, so it goes through the
      // duplicate check and is sent right away.
      if (exType == CrashType.UNITY_UNCHECKED) {
        exType = CrashType.UNITY_CHECKED;
      }

      if (exType == CrashType.JAVA_UNCHECKED)
        BreadcrumbManager.INSTANCE.add("CRASH", BreadcrumbType.BREADCRUMB_CRASH);
      else if ((exType == CrashType.JAVA_CHECKED) || (exType == CrashType.UNITY_CHECKED))
      {
        if (pendingThrowable != null) {
          BreadcrumbManager.INSTANCE.add(pendingThrowable.getMessage(), BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION);
        }

        // a handled exception with the same message is reported only once
        if (TextUtils.isEmpty(throwable.getMessage()))
          return result;
        // For example, logging "timeout" twice: the first call stores its hash and writes a
        // report, while the second still adds a breadcrumb but returns false before writing. Any
        // earlier message with the same hashCode also blocks a new one.
        if (this.syncCrashTimes.get(throwable.getMessage().hashCode()) != null) {
          return result;
        }

        this.syncCrashTimes.put(Integer.valueOf(throwable.getMessage().hashCode()), Long.valueOf(System.currentTimeMillis()));
      }

      Map stackMap = new HashMap();

      // The throwable is passed with a null message; reportAnr passes the reverse.
      CrashUtils.fillReport(this.crashContext, stackMap, exType, throwable, null);

      stackMap.put("type", CrashType.toCode(exType));

      // Only an exact java.lang.OutOfMemoryError, matched by canonical name, gets the VM
      // out-of-memory tag; subclasses have other names and do not match.
      if ((pendingThrowable != null) && pendingThrowable.getClass().getCanonicalName().equals("java.lang.OutOfMemoryError")) {
        stackMap.put(ReportKey.TAG.name(), Integer.toString(CrashTag.VM_OUT_OF_MEMORY.code));
      }

      String fileName = CrashUtils.newReportFileName();

      CrashLog.error("write file start");
      try
      {
        // Only the unchecked types also overwrite /dump_last/lastCrash.stacktrace, which sets
        // hasPreviousDump on the next start.
        if ((exType == CrashType.JAVA_UNCHECKED) || (exType == CrashType.UNITY_UNCHECKED)) {
          CrashUtils.writeReport(this.crashContext, stackMap, "/dump_current", fileName);
          CrashUtils.writeReport(this.crashContext, stackMap, "/dump_last", "lastCrash.stacktrace");
        }
        else
        {
          CrashUtils.writeReport(this.crashContext, stackMap, "/dump_current", fileName);
        }

      }
      catch (IOException e)
      {
        // A write failure returns false without sending anything.
        return result;
      }

      // JAVA_UNCHECKED is left to uncaughtException, which uploads it through
      // uploadPendingReports.
      if (exType != CrashType.JAVA_UNCHECKED) {
        sendCrashReports();
        result = true;
      }
    }
    return result;
  }

  public final synchronized boolean reportAnr(String message, CrashType exType, boolean useWatcher)
  {
    boolean result = false;
    boolean isUsingNMCrash = isActive();

    CrashLog.debug("CrashReporterImpl.handleException() Called: isUsingNMCrash = " + isUsingNMCrash);

    if (!isUsingNMCrash)
    {
      CrashLog.debug("CrashReporterImpl.handleException() Skip...");
    }
    else if (!this.handlingCrash.get()) {
      CrashLog.debug("Building report");

      BreadcrumbManager.INSTANCE.add("ANR_OCCURRED", BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);

      Map stackMap = new HashMap();

      CrashUtils.fillReport(this.crashContext, stackMap, exType, null, message);

      stackMap.put("type", CrashType.toCode(exType));

      String fileName = CrashUtils.newReportFileName();

      CrashLog.debug("write file start");
      try
      {
        CrashUtils.writeReport(this.crashContext, stackMap, "/dump_current", fileName);
        // ANR reports also overwrite lastCrash.stacktrace, and they are always sent once written.
        CrashUtils.writeReport(this.crashContext, stackMap, "/dump_last", "lastCrash.stacktrace");
      }
      catch (IOException e)
      {
        return false;
      }

      sendCrashReports();
      result = true;
    }

    return result;
  }

  public final void reportNativeCrash(String stackTrace, int memoryMB)
  {
    boolean isUsingNMCrash = isActive();

    CrashLog.debug("CrashReporterImpl.handleException() Called: isUsingNMCrash = " + isUsingNMCrash);

    if (!isUsingNMCrash)
    {
      CrashLog.debug("CrashReporterImpl.handleException() Skip...");
    }
    else {
      CrashLog.debug("Building report");
      BreadcrumbManager.INSTANCE.add("CRASH", BreadcrumbType.BREADCRUMB_CRASH);
      Map stackMap = new HashMap();

      CrashUtils.fillReport(this.crashContext, stackMap, CrashType.NDK, null, null);

      stackMap.put("type", CrashType.toCode(CrashType.NDK));

      // The last path segment becomes the dump name; for example, "/a/b/crash.dmp" gives
      // "crash.dmp". A string with no "/" is used whole.
      String[] pathSegments = stackTrace.split("/");
      String fileName = pathSegments[(pathSegments.length - 1)];

      stackMap.put(ReportKey.NDK_DUMPDATA.name(), stackTrace);
      stackMap.put(ReportKey.NDK_DUMPNAME.name(), fileName);

      // -1 means no memory figure; any other value, 0 included, tags the report as a native
      // out-of-memory crash.
      if (memoryMB != -1) {
        stackMap.put(ReportKey.TAG.name(), Integer.toString(CrashTag.NATIVE_OUT_OF_MEMORY.code));
      }
      try
      {
        CrashLog.debug("write file start");

        // The parameter is reused as the report file name, built as the current time in
        // milliseconds followed by ".stacktrace".
        stackTrace = System.currentTimeMillis() + ".stacktrace";

        CrashUtils.writeReport(this.crashContext, stackMap, "/dump_current", stackTrace);

        CrashUtils.writeReport(this.crashContext, stackMap, "/dump_last", "lastCrash.stacktrace");

        // sendCrashReports is not called here; only uploadPendingReports runs (for a FILE target),
        // and then the listener. An IOException skips both silently.
        uploadPendingReports();

        if (this.crashListener != null)
          this.crashListener.onCrash();
      }
      catch (IOException e)
      {
      }
    }
  }

  final void sendCrashReports() {
    // The loop repeats only to skip report files that cannot be read; each pass lists the folder
    // again.
    while (true)
    {
      CrashLog.debug("CrashReporterImpl.sendCrashReport() Called");

      if (!isActive()) {
        CrashLog.debug("CrashReporterImpl.sendCrashReport() is Skip...");
        return;
      }

      String[] files = CrashUtils.listFiles(this.crashContext, "/dump_current");

      // When /dump_current is empty, leftover NDK dump files are deleted and the method returns.
      if ((files == null) || (files.length == 0)) {
        CrashReportNDKSupport.getInstance().deletePreviousDumpFiles(this.crashContext);

        return;
      }

      Arrays.sort(files);

      // keep only the three newest reports
      if ((files != null) && (files.length > 3))
      {
        // With 5 files, start is 2: files[0] and files[1] are deleted and files[2..4] are kept.
        int length = files.length;
        int start = length - 3;

        for (int i = 0; i < start; i++) {
          CrashUtils.deleteFile(this.crashContext, "/dump_current", files[i]);
        }

        files = Arrays.copyOfRange(files, start, length);
      }

      // Only the first file in sorted order among those kept is sent on this call.
      String fileName = files[0];

      CrashLog.info("Sending Crash Report file : " + fileName);

      Map stackMap = CrashUtils.readReport(this.crashContext, "/dump_current", fileName);

      // A file that cannot be read is deleted, and the next pass tries the following one.
      if (stackMap == null)
      {
        CrashUtils.deleteFile(this.crashContext, "/dump_current", fileName);
      }
      else
      {
        // Exactly one report is handed to sendReport per call, together with a CrashSendCallback
        // that carries its file name.
        CrashUtils.sendReport(this.crashContext, stackMap, new CrashSendCallback(this, fileName));
        break;
      }
    }
  }

  /**
   * A missing key or an empty value returns the default; for example, "API" set to "" gives "-1".
   */
  public final String getCustomValueOr(String key, String defaultValue)
  {
    String result = defaultValue;

    if (this.customValues != null) {
      String customValue = (String)this.customValues.get(key);

      if (!TextUtils.isEmpty(customValue)) {
        result = customValue;
      }
    }
    return result;
  }

  /**
   * The built-in reporter is active only when API is 1 and init has run. Because API 2 is needed
   * for isCrittercismActive, at most one of the two is true at any moment.
   */
  public final boolean isActive()
  {
    boolean result = false;
    if ((1 == getApiCode()) && (this.initialized.get())) {
      result = true;
    }

    return result;
  }

  public final boolean isCrittercismActive()
  {
    boolean result = false;
    if ((getApiCode() == 2) && (this.crittercismEnabled)) {
      result = true;
    }

    return result;
  }

  /**
   * A missing, empty or non-numeric API value gives -1, which neither backend accepts.
   */
  public final int getApiCode()
  {
    int result = -1;
    String apiCode = getCustomValueOr("API", "-1");
    try {
      result = Integer.parseInt(apiCode);
    }
    catch (NumberFormatException e) {
    }
    return result;
  }

  /**
   * For example, "0" or "50" enables network logging, while "-1", "abc" or a missing key does not.
   */
  final boolean isNetworkLogEnabled() {
    boolean result = false;
    String logCount = getCustomValueOr("networklog_count", "-1");
    try {
      if (Integer.parseInt(logCount) != -1) {
        result = true;
      }
    }
    catch (NumberFormatException e)
    {
    }

    return result;
  }

  /**
   * Only the first uploader is kept and started; later calls are ignored.
   */
  public final void setUploader(CrashUploader uploder) {
    if (this.uploader == null) {
      this.uploader = uploder;
      this.uploader.start();
    }
  }

  /**
   * The key goes to the built-in configuration when that reporter is active, and to the bridge
   * when Crittercism is active.
   */
  public final void setUserKey2(String key) {
    boolean isUsingNMCrash = isActive();
    if ((this.crashContext != null) && (isUsingNMCrash)) {
      CrashReporter.getConfiguration(this.crashContext).setUserKey(key);
    }

    if (isCrittercismActive())
      CrittercismBridge.invoke(5, new Object[] { key }, ReporterSdk.CRITTERCISM);
  }

  /**
   * Uses hasPreviousDump for the built-in reporter and the bridge's Boolean result for
   * Crittercism; otherwise it returns false.
   */
  public final boolean hasCrashReports()
  {
    boolean result = false;

    if (isActive()) {
      result = this.hasPreviousDump;
    }
    else if (isCrittercismActive()) {
      result = ((Boolean)CrittercismBridge.invoke(1, new Object[0], ReporterSdk.CRITTERCISM)).booleanValue();
    }

    return result;
  }

  public final void setOnCrashListener(CrashReporter.OnCrashListener listener) {
    this.crashListener = listener;
  }
  /**
   * Handled exceptions go through reportException as JAVA_CHECKED, so a message that repeats is
   * reported only once.
   */
  public final synchronized void logException(Throwable throwable) {
    if (isActive()) {
      CrashReporterHolder.INSTANCE.reportException(throwable, CrashType.JAVA_CHECKED, true);
    }

    if (isCrittercismActive())
      CrittercismBridge.invoke(2, new Object[] { throwable }, ReporterSdk.CRITTERCISM);
  }

  /**
   * An empty breadcrumb is skipped by the built-in reporter but still passed to Crittercism.
   */
  public final void leaveBreadcrumb(String breadcrumb)
  {
    if ((isActive()) && (!TextUtils.isEmpty(breadcrumb))) {
      BreadcrumbManager.INSTANCE.add(breadcrumb, BreadcrumbType.BREADCRUMB_USER_DEFINED);
    }

    if (isCrittercismActive())
      CrittercismBridge.invoke(3, new Object[] { breadcrumb }, ReporterSdk.CRITTERCISM);
  }

  /**
   * url must not be null when either backend is active; both backends receive the delays in the
   * order query, total, read.
   */
  public final void logNetworkRequest(String label, URL url, long queryDelayMillis, long readDelayMillis, long totalDelayMillis, int statusCode, Exception exception)
  {
    if ((isActive()) && (this.initialized.get())) {
      NetworkLogManager.INSTANCE.log(url.getProtocol(), url.getHost(), url.getPath(), label, statusCode, queryDelayMillis, totalDelayMillis, readDelayMillis, exception, "", "", ConnectionInfo.current());
    }

    if (isCrittercismActive())
      CrittercismBridge.invoke(4, new Object[] { label, url, Long.valueOf(queryDelayMillis), Long.valueOf(totalDelayMillis), Long.valueOf(readDelayMillis), Integer.valueOf(statusCode), exception }, ReporterSdk.CRITTERCISM);
  }

  public final void setMetadata(JSONObject metaData)
  {
    // This method and every one after it act only when Crittercism is active. Results are cast
    // from the bridge's Object, and the defaults false or 0 are returned when it is inactive.
    if (isCrittercismActive())
      CrittercismBridge.invoke(6, new Object[] { metaData }, ReporterSdk.CRITTERCISM);
  }

  public final boolean isOptedOut()
  {
    boolean result = false;
    if (isCrittercismActive()) {
      result = ((Boolean)CrittercismBridge.invoke(7, new Object[0], ReporterSdk.CRITTERCISM)).booleanValue();
    }
    return result;
  }

  public final void setOptOut(boolean value)
  {
    if (isCrittercismActive())
      CrittercismBridge.invoke(8, new Object[] { Boolean.valueOf(value) }, ReporterSdk.CRITTERCISM);
  }

  public final void setCustomTag(String tag)
  {
    if (isCrittercismActive())
      CrittercismBridge.invoke(9, new Object[] { tag }, ReporterSdk.CRITTERCISM);
  }

  public final void setUserName(String userName)
  {
    if (isCrittercismActive())
      CrittercismBridge.invoke(10, new Object[] { userName }, ReporterSdk.CRITTERCISM);
  }

  public final void setSessionTag(String tag)
  {
    if (isCrittercismActive())
      CrittercismBridge.invoke(11, new Object[] { tag }, ReporterSdk.CRITTERCISM);
  }

  public final int getMetricValue(String name)
  {
    int result = 0;
    if (isCrittercismActive()) {
      result = ((Integer)CrittercismBridge.invoke(12, new Object[] { name }, ReporterSdk.CRITTERCISM)).intValue();
    }
    return result;
  }

  public final void setMetricValue(String name, int value)
  {
    if (isCrittercismActive())
      CrittercismBridge.invoke(13, new Object[] { name, Integer.valueOf(value) }, ReporterSdk.CRITTERCISM);
  }

  public final void setLocation(Location loc)
  {
    if (isCrittercismActive())
      CrittercismBridge.invoke(14, new Object[] { loc }, ReporterSdk.CRITTERCISM);
  }
}
