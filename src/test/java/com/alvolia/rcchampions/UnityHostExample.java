package com.alvolia.rcchampions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example start: does the Unity host's part under Robolectric, which stands for Android. It
 * launches the manifest's launcher activity as Android does, binds the Play billing stand-in as an
 * installed Play Store would be, then reads Unity's calls from
 * standard input, one a line: a target (a class name for a static call, "activity" for the
 * running activity, "it" for the last value that a call returned), a method and its arguments
 * ("" is an empty string, "activity" the running activity where an Activity or Context is asked
 * for).
 * After each line it runs the main looper, answers a pending purchase screen as the stand-in's
 * would, and prints the return value, the log (what Unity would be sent is under the tag
 * UnitySendMessage) and any activity that the app started. Not a test:
 * surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(UnityHostExample.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Starts the manifest's launcher activity, as Android does when the app is opened. */
	public static Activity startLauncherActivity() throws ClassNotFoundException
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** Binds the Play billing stand-in for billing's intent, as an installed Play Store would be. */
	public static BillingServiceStandIn bindBillingStandIn()
	{
		Application application = RuntimeEnvironment.getApplication();
		BillingServiceStandIn service = new BillingServiceStandIn(application);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), service);
		return service;
	}

	/** Runs the main looper until what it and the workers have to do is done. */
	public static void settle() throws InterruptedException
	{
		for (int i = 0; i < 10; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** What Unity has been sent so far, as "gameObject.method(message)". */
	public static List<String> unityMessages()
	{
		List<String> messages = new ArrayList<>();
		ShadowLog.getLogsForTag(UnityPlayer.TAG).forEach(log -> messages.add(log.msg));
		return messages;
	}

	@Test
	public void run() throws Exception
	{
		bindBillingStandIn();
		Activity activity = startLauncherActivity();
		ShadowActivity.IntentSenderRequest answeredScreen = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		Object it = null;
		int logsPrinted = ShadowLog.getLogs().size();
		for (String line; (line = in.readLine()) != null; )
		{
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			try
			{
				Object target = words[0].equals("activity") ? activity : words[0].equals("it") ? it : null;
				Class<?> type = target != null ? target.getClass() : Class.forName(words[0]);
				Object returned = call(type, target, words[1], Arrays.copyOfRange(words, 2, words.length), activity);
				System.out.println("  returned: " + returned);
				it = returned != null ? returned : it;
			}
			catch (InvocationTargetException e)
			{
				System.out.println("  threw: " + e.getCause());
			}
			catch (Exception e)
			{
				System.out.println("  not called: " + e);
			}
			settle();
			ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
			if (screen != null && screen != answeredScreen)
			{
				answeredScreen = screen;
				System.out.println("  purchase screen answers resultCode " + BillingServiceStandIn.PURCHASE_SCREEN_RESULT);
				shadowOf(activity).callOnActivityResult(screen.requestCode, BillingServiceStandIn.PURCHASE_SCREEN_RESULT, null);
				settle();
			}
			List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
			for (; logsPrinted < logs.size(); logsPrinted++)
				System.out.println("  log " + logs.get(logsPrinted).tag + ": " + logs.get(logsPrinted).msg);
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
				System.out.println("  started: " + started);
		}
	}

	private static Object call(Class<?> type, Object target, String name, String[] words, Activity activity) throws Exception
	{
		for (Method method : type.getMethods())
		{
			Class<?>[] parameters = method.getParameterTypes();
			if (!method.getName().equals(name) || parameters.length != words.length)
				continue;
			Object[] arguments = new Object[words.length];
			for (int i = 0; i < words.length; i++)
				arguments[i] = convert(words[i], parameters[i], activity);
			return method.invoke(target, arguments);
		}
		throw new NoSuchMethodException(type.getName() + "." + name + " with " + words.length + " arguments");
	}

	private static Object convert(String word, Class<?> type, Activity activity)
	{
		if (type == int.class)
			return Integer.valueOf(word);
		if (type == long.class)
			return Long.valueOf(word);
		if (type == boolean.class)
			return Boolean.valueOf(word);
		if (word.equals("activity") && type.isInstance(activity))
			return activity;
		return word.equals("\"\"") ? "" : word;
	}
}
