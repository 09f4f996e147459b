/*
 * Starts the launcher activity, an Invoker, with a Google account, the Play Store as installer and
 * the AdWhirl network order tapjoyBanner then adWhirlGeneric. It then checks how Invoker reads
 * user details and places and rotates ads. The Tapjoy tests follow a banner from arrival through
 * Unity's show, fade-out and removal, and through AdWhirl's custom event, where a failed request
 * rolls over to the next network.
 */
package com.alvolia.plugins;

import static com.alvolia.rcchampions.UnityHostExample.settle;
import static com.alvolia.rcchampions.UnityHostExample.startLauncherActivity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvolia.plugin.tapjoy.TapjoyFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InvokerTest
{
	private Invoker invoker;

	@Before
	public void start() throws Exception
	{
		// The networks AdWhirl tries, in this order, for every test here.
		System.setProperty("adwhirl.networks", "tapjoyBanner,adWhirlGeneric");
		TapjoyFacade.EnableLogging(true);
		// The part of the account name before @ is expected back as the user name, matched
		// case-sensitively.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("racer@example.com", "com.google"));
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.alvolia.rcchampions", "com.android.vending");
		invoker = (Invoker) startLauncherActivity();
	}

	private static long logged(String tag, String message)
	{
		// Counts log lines with exactly this tag and message.
		return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
	}

	@Test
	public void startReadsCountryUserNameAndInstaller()
	{
		assertSame(invoker, Invoker.getInvoker());
		assertEquals("USA", invoker.getLocaleCountryCode());
		assertEquals("racer", invoker.getUserName());
		assertEquals("com.android.vending", invoker.getInstallationSource());
		assertTrue(invoker.hasAccountName("racer"));
		assertFalse(invoker.hasAccountName("Racer"));
	}

	@Test
	public void adWhirlRotationRunsTheOrderOnTheWindow() throws Exception
	{
		// Location 1 and format 0: a 320x50 dp banner at the bottom.
		invoker.adWhirlInit("key", 1, 0);
		settle();

		AdWhirlLayoutEx layout = invoker.getAdWhirlLayout();
		assertSame(invoker.findViewById(android.R.id.content), layout.getParent());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
		// The 50 dp of format 0 turned into pixels and truncated, as the layout does.
		assertEquals((int) (50 * invoker.getResources().getDisplayMetrics().density), params.height);
		// tapjoyBanner before tapJoyInit rolls over to the next network
		assertEquals(1, logged("AdWhirl SDK", "In adWhirlGeneric()"));
	}

	@Test
	public void tapjoyBannerIsShownRemovedAndFadedOutByUnity() throws Exception
	{
		invoker.tapJoyInit("app", "secret");
		invoker.tapjoyBanner();
		settle();
		TapjoyConnectHandler tapjoy = invoker.getTapjoyConnectHandler();
		View banner = tapjoy.getBannerAdView();
		// An arrived banner is held but not added to any view until Unity shows it.
		assertNull(banner.getParent());

		// The overlay is expected to carry x and y as padding and the banner to take the width.
		tapjoy.showBanner(10, 20, 320, 50);
		settle();
		ViewGroup overlay = (ViewGroup) banner.getParent();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertNotNull(overlay.getAnimation());
		assertEquals(10, overlay.getPaddingLeft());
		assertEquals(20, overlay.getPaddingTop());
		assertEquals(320, banner.getLayoutParams().width);

		// Fading hides the overlay but keeps the banner in it; only removal detaches it.
		tapjoy.fadeOutBanner();
		settle();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertSame(overlay, banner.getParent());

		tapjoy.removeBanner();
		settle();
		assertNull(banner.getParent());
	}

	@Test
	public void fadeOutDoesNothingUntilABannerIsShown() throws Exception
	{
		invoker.tapJoyInit("app", "secret");
		ViewGroup content = invoker.findViewById(android.R.id.content);
		// tapJoyInit is expected to add its overlay as the content view's last child.
		View overlay = content.getChildAt(content.getChildCount() - 1);

		invoker.getTapjoyConnectHandler().fadeOutBanner();
		settle();
		// With no banner shown, a fade leaves the overlay visible and without animation.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertNull(overlay.getAnimation());
	}

	@Test
	public void tapjoyBannerArrivingInAdWhirlTakesTheSlotUntilTheNextRotation() throws Exception
	{
		invoker.tapJoyInit("app", "secret");
		invoker.adWhirlInit("key", 0, 0);
		settle();

		AdWhirlLayoutEx layout = invoker.getAdWhirlLayout();
		View banner = invoker.getTapjoyConnectHandler().getBannerAdView();
		// The banner sits in a wrapper inside the AdWhirl layout, and the generic network is never
		// reached because Tapjoy filled the slot.
		assertSame(layout, banner.getParent().getParent());
		assertEquals(0, logged("AdWhirl SDK", "In adWhirlGeneric()"));

		// Thirty seconds of main-looper time, enough for AdWhirl's next rotation to fetch a new
		// Tapjoy banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		View nextBanner = invoker.getTapjoyConnectHandler().getBannerAdView();
		assertNotSame(banner, nextBanner);
		assertSame(layout, nextBanner.getParent().getParent());
	}

	@Test
	public void failedTapjoyBannerRollsOverInAdWhirl() throws Exception
	{
		invoker.tapJoyInit("app", "secret");
		invoker.adWhirlInit("key", 0, 0);
		settle();

		// Answered as if Tapjoy had no fill; handler message 1 makes Invoker log and roll over.
		invoker.getTapjoyConnectHandler().getDisplayAdResponseFailed("No fill");
		settle();
		assertEquals(1, logged("AlvoLia_Invoker", "Tapjoy banner request failed. Rollover to next Ad."));
		// The tapjoyBanner custom event is expected twice by the time the rollover has run.
		assertEquals(2, logged("AdWhirl SDK", "Custom event: tapjoyBanner"));
	}

	@Test
	public void videoAdsAreLoggedForEachInit() throws Exception
	{
		invoker.tapJoyInit("app", "secret");
		// A second init, this time through TapjoyFacade with video ads on; each init is expected
		// to log VIDEO READY once.
		TapjoyFacade.Init(invoker, "app", "secret", true);
		settle();
		assertEquals(2, logged("TapjoyFacade", "VIDEO READY"));
	}
}
