package net.zalvovan.crash.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalvovan.ghost.GhostActivity;

import crashserver.CrashServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;

/** Starts the app again against a fresh stand-in crash server on the manifest's port. */
public final class CrashTestSupport
{
  private static HttpServer server;
  private static File received;

  /** The server answers these settings, and the next activity's init starts the reporter again. */
  public static void restart(String settings) throws Exception {
    if (server != null) {
      server.stop(0);
    }
    received = Files.createTempDirectory("crash-server").toFile();
    server = CrashServer.start(18421, received, settings);
    CrashReporterImpl impl = CrashReporterImpl.getInstance();
    impl.initialized.set(false);
    impl.customValues.clear();
    NetworkLogManager.INSTANCE.enabled = false;
    Field handlingCrash = CrashReporterImpl.class.getDeclaredField("handlingCrash");
    handlingCrash.setAccessible(true);
    ((AtomicBoolean) handlingCrash.get(impl)).set(false);
  }

  public static GhostActivity launch() {
    return Robolectric.buildActivity(GhostActivity.class).setup().get();
  }

  /** Runs the main looper until the condition holds, for ten seconds at most. */
  public static void await(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 1000 && !condition.call(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(condition.call());
  }

  /** Gives requests in flight half a second to finish. */
  public static void settle() throws InterruptedException {
    for (int i = 0; i < 50; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** What the server has received at kind ("report" or "networklog"), oldest first. */
  public static List<String> received(String kind) throws Exception {
    List<String> bodies = new ArrayList<String>();
    String[] names = received.list();
    Arrays.sort(names);
    for (String name : names) {
      if (name.endsWith("-" + kind + ".json")) {
        bodies.add(new String(Files.readAllBytes(new File(received, name).toPath()), "UTF-8"));
      }
    }
    return bodies;
  }
}
