/*
 * Checks TapjoyFacade's static calls by what they send Unity and what they log. Requests made
 * before Init has run on the main looper are dropped, tap points add up and refuse overspending, a
 * featured app stops being answered once shown its maximum times, and Tapjoy log lines follow
 * EnableLogging.
 */
package com.alvolia.plugin.tapjoy;

import static com.alvolia.rcchampions.UnityHostExample.settle;
import static com.alvolia.rcchampions.UnityHostExample.startLauncherActivity;
import static com.alvolia.rcchampions.UnityHostExample.unityMessages;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TapjoyFacadeTest
{
	private Activity activity;

	@Before
	public void start() throws Exception
	{
		// One facade per process: the flag would stay set from an earlier test
		java.lang.reflect.Field initDone = TapjoyFacade.class.getDeclaredField("initProcessCompleted");
		initDone.setAccessible(true);
		// The field is static, so the target object is null.
		initDone.setBoolean(null, false);
		// Off by default, so only the test that turns it on sees TapjoyConnect lines.
		TapjoyFacade.EnableLogging(false);
		activity = startLauncherActivity();
	}

	private void init() throws Exception
	{
		TapjoyFacade.Init(activity, "app", "secret", false);
		settle();
	}

	@Test
	public void requestsAreIgnoredUntilInitHasRunOnTheUiThread() throws Exception
	{
		// Init called from a thread other than the main one, as Unity calls it; until the looper
		// runs it has no visible effect.
		Thread unity = new Thread(() -> TapjoyFacade.Init(activity, "app", "secret", false));
		unity.start();
		unity.join();
		assertFalse(TapjoyFacade.IsInitCompleted());
		TapjoyFacade.RequestAwardTapPoints(10, "Points");
		TapjoyFacade.RequestFeaturedApp(1, "Featured");

		settle();
		assertTrue(TapjoyFacade.IsInitCompleted());
		// The award and featured requests made before init finished produced no message at all,
		// not even a failure.
		assertEquals(Arrays.asList(), unityMessages());
		TapjoyFacade.RequestGetTapPoints("Points");
		// A balance of 0 shows the earlier award of 10 was dropped, not queued.
		assertEquals(Arrays.asList("Points.notifiedSuccess(0)"), unityMessages());
	}

	@Test
	public void tapPointsAreAwardedSpentAndRead() throws Exception
	{
		init();
		TapjoyFacade.RequestAwardTapPoints(100, "Points");
		TapjoyFacade.RequestSpendTapPoints(30, "Points");
		TapjoyFacade.RequestSpendTapPoints(80, "Shop");
		TapjoyFacade.RequestGetTapPoints("Points");
		// 70 = 100 - 30; the spend of 80 is refused because it exceeds 70, and the balance stays
		// 70.
		assertEquals(Arrays.asList("Points.notifiedSuccess(100)", "Points.notifiedSuccess(70)",
				"Shop.notifiedFailed(Balance of 70 is too low to spend 80)", "Points.notifiedSuccess(70)"), unityMessages());
	}

	@Test
	public void featuredAppIsAnsweredUntilShownTheMaximumTimes() throws Exception
	{
		init();
		TapjoyFacade.RequestFeaturedApp(1, "Featured");
		TapjoyFacade.ShowFeaturedAppFullScreenAd();
		TapjoyFacade.RequestFeaturedApp(1, "Featured");
		// With a maximum of 1, one show ends the answers, and the second request fails giving the
		// count.
		assertEquals(Arrays.asList("Featured.notifiedSuccess()", "Featured.notifiedFailed(Featured app already shown 1 times)"),
				unityMessages());
	}

	@Test
	public void offersAndActionsReachTapjoyWhileLoggingIsEnabled() throws Exception
	{
		init();
		TapjoyFacade.EnableLogging(true);
		TapjoyFacade.ShowOffers();
		TapjoyFacade.EnablePaidAppWithActionID("paid-action");
		TapjoyFacade.ActionComplete("level-1");
		TapjoyFacade.EnableLogging(false);
		TapjoyFacade.ShowOffers();
		// The three lines come from the three calls made while logging was on, the action being
		// last; the ShowOffers after disabling adds none.
		assertEquals(3, ShadowLog.getLogsForTag("TapjoyConnect").size());
		assertEquals("Action complete: level-1", ShadowLog.getLogsForTag("TapjoyConnect").get(2).msg);
	}
}
