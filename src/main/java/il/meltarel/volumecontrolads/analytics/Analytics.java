/*
 * Static analytics entry points. The event overload without a value forwards to the full overload
 * with value 0; that overload's body does nothing, and neither does the screen method's.
 * getAnalyticsTracker builds one shared Tracker the first time it is called. On that first build
 * it also installs an exception reporter as the default uncaught-exception handler.
 */
package il.meltarel.volumecontrolads.analytics;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Analytics
{
	private static final String TAG = "Analytics";

	/**
	 * Created on the first getAnalyticsTracker call and reused after that.
	 */
	private static Tracker analyticsTracker = null;

	private static Tracker getAnalyticsTracker(Context context)
	{
		if(analyticsTracker == null)
		{
			// Uses the application context, so the shared tracker keeps no reference to the
			// caller's activity.
			analyticsTracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker("UA-00000000-0");
			analyticsTracker.enableAdvertisingIdCollection(true);

			// Wraps the previous default handler, so an uncaught exception is reported and then
			// passed on to whatever handled it before.
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(analyticsTracker, Thread.getDefaultUncaughtExceptionHandler(), context);
			((ExceptionReporter)myHandler).setExceptionParser(new AnalyticsExceptionParser(context, null));
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}

		return analyticsTracker;
	}

	public static void sendAnalyticsScreen(Context context, String screenName)
	{
	}

	public static void sendAnalyticsEvent(Context context, String screenName, String category, String action, String label)
	{
		sendAnalyticsEvent(context, screenName, category, action, label, 0);
	}
	public static void sendAnalyticsEvent(Context context, String screenName, String category, String action, String label, int value)
	{
	}
}
