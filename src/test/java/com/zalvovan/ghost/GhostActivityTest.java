/*
 * Robolectric tests of GhostActivity as seen from outside: its launch and its purchase-broadcast
 * receiver, NMSS detection and cert values, Google Play Games calls, Facebook app events and its
 * crash trigger. Calls toward Unity are checked as "(singleton) ServiceManager.Method(args)" lines
 * logged under the Unity tag.
 */
package com.zalvovan.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.zalvovan.GooglePlus;
import net.zalvovan.crash.impl.CrashReporterImpl;
import net.zalvovan.crash.impl.CrashTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GhostActivityTest
{
	/** Unity's messages whose method is the given one. */
	private static List<String> unity(String method)
	{
		// Matches on ".Method(" so that one Unity method's lines are counted apart from the
		// others.
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).filter(msg -> msg.contains("." + method + "(")).collect(Collectors.toList());
	}

	private static void promote(Application app)
	{
		app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		// Runs the main looper so that the broadcast reaches the receiver before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherIntentRunsTheActivityAndItsStorePromotionReceiver() throws Exception
	{
		CrashTestSupport.restart("{\"API\":\"1\"}");
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.zalvovan.ghost");
		assertEquals(GhostActivity.class.getName(), launch.getComponent().getClassName());

		ActivityController<GhostActivity> controller = Robolectric.buildActivity(GhostActivity.class, launch).setup();
		// Waits, because the reporter becomes the default uncaught-exception handler only after
		// setup returns.
		CrashTestSupport.await(() -> Thread.getDefaultUncaughtExceptionHandler() == CrashReporterImpl.getInstance());
		promote(app);
		assertEquals(Arrays.asList("(singleton) ServiceManager.RestoreTransactionsViaIAP()"), unity("RestoreTransactionsViaIAP"));

		controller.pause().resume().pause().stop().destroy();
		promote(app);
		// After destroy, a second broadcast adds no message, so the receiver has gone with the
		// activity.
		assertEquals(1, unity("RestoreTransactionsViaIAP").size());
	}

	@Test
	public void nmssDetectionReachesUnityAndCertValuesFollowTheKey()
	{
		GhostActivity activity = CrashTestSupport.launch();
		activity.DetectApkIntgError(true, false);
		// The detection code given to the callback reaches Unity unchanged.
		activity.NmssDetectCallBack.onDetectNotify(1014, "speed hack");
		assertEquals(Arrays.asList("(singleton) ServiceManager.SetNmssDetectCode(1014)"), unity("SetNmssDetectCode"));

		activity.RunSecurity("player-7");
		assertNotNull(activity.GetCertValue("login"));
		// The cert values depend on the purpose string: after RunSecurity, "login" and "shop" must
		// give different values.
		assertNotEquals(activity.GetCertValue("login"), activity.GetCertValue("shop"));
	}

	@Test
	public void gamesServicesWorkAfterSignIn()
	{
		GhostActivity activity = CrashTestSupport.launch();
		activity.SyncLeaderBoardScore("board");
		// Before sign-in there is no client, and the sync sends Unity nothing, as the final list
		// below confirms.
		assertNull(GooglePlus.getGoogleAPIClient());

		GooglePlus.signIn(activity);
		activity.UnlockAchievement("first_ghost");
		activity.ShowAchievements();
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GhostActivity.REQUEST_ACHIEVEMENTS, shown.requestCode);
		// The achievements screen is started for a result and carries the unlocked ids.
		assertEquals(Arrays.asList("first_ghost"), shown.intent.getStringArrayListExtra("unlocked"));

		activity.SumitLeaderBoardScore("board", 120);
		activity.SumitLeaderBoardScore("board", 80);
		activity.SyncLeaderBoardScore("board");
		activity.SyncLeaderBoardScore("unplayed");
		// Of 120 followed by 80, the sync reports 120, not the later 80, and a board with no score
		// reports nothing.
		assertEquals(Arrays.asList("(singleton) ServiceManager.LeaderBoardScoreCallback(120)"), unity("LeaderBoardScoreCallback"));

		activity.ShowLeaderBoard("board");
		shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GhostActivity.REQUEST_LEADERBOARD, shown.requestCode);
		// The leaderboard screen gets its own request code and carries the board id.
		assertEquals("board", shown.intent.getStringExtra("leaderboard_id"));
	}

	@Test
	public void signOutFromEitherGamesScreenOnly()
	{
		GhostActivity activity = CrashTestSupport.launch();
		activity.onActivityResult(GhostActivity.REQUEST_ACHIEVEMENTS, 10001, null);
		activity.onActivityResult(GhostActivity.REQUEST_LEADERBOARD, 10001, null);
		activity.onActivityResult(GhostActivity.REQUEST_LEADERBOARD, Activity.RESULT_OK, null);
		activity.onActivityResult(3, 10001, null);
		// Only result 10001 on one of the two games request codes signs out; RESULT_OK and request
		// 3 add nothing, which leaves a count of 2.
		assertEquals(2, unity("SignOutFromLeaderBoard").size());
	}

	@Test
	public void facebookEventsAreLoggedWithJsonParametersAsStrings()
	{
		GhostActivity activity = CrashTestSupport.launch();
		activity.FacebookAppEventLog("tutorial_done");
		activity.FacebookAppEventLogWithParameter("level_up", "{\"lvl\":3}");
		// A parameter string that is not JSON logs no event.
		activity.FacebookAppEventLogWithParameter("not_json", "lvl=3");
		List<String> events = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream().map(log -> log.msg).collect(Collectors.toList());
		assertEquals(2, events.size());
		assertTrue(events.get(0).contains("\"_eventName\":\"tutorial_done\""));
		// The numeric lvl 3 is logged as the string "3".
		assertTrue(events.get(1).contains("\"_eventName\":\"level_up\"") && events.get(1).contains("\"lvl\":\"3\""));
	}

	@Test
	public void letItCrashThrowsArithmeticException()
	{
		// The crash trigger throws on the calling thread, so the caller sees the
		// ArithmeticException directly.
		assertThrows(ArithmeticException.class, CrashTestSupport.launch()::LetItCrash);
	}
}
