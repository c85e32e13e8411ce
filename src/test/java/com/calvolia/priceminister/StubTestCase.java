package com.calvolia.priceminister;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.WebServiceStub;

/**
 * Starts the web-service stand-in with its data afresh for each test, on the address that the
 * app's settings name, and lets the app's background tasks and animations run to their end.
 */
public abstract class StubTestCase {

	protected WebServiceStub stub;

	@Before
	public void startStub() throws Exception {
		stub = new WebServiceStub(WebServiceStub.DEFAULT_PORT);
		// The reminder manager is a singleton of the process; each test has an application of its own.
		java.lang.reflect.Field instance = com.calvolia.priceminister.reminder.ReminderManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		API.setLocale(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	public static com.calvolia.priceminister.util.PriceMinisterApplication app() {
		return com.calvolia.priceminister.util.PriceMinisterApplication.getInstance();
	}

	/** Builds the activity that the intent names, checking that it names the one expected. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Fetches a page of the stand-in as the app does. */
	public static String get(String url) {
		return new HttpRetriever().retrieve(url);
	}

	/** The text of the app's last pop-up message, once one is shown. */
	public static android.widget.TextView lastMessage() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txtMsg);
	}

	/** Logs in through the app's own task, as the log-in screen does. */
	public static void logIn(Activity activity, String login, String password) {
		com.calvolia.priceminister.util.PriceMinisterApplication app = app();
		app.setUserInfo(null);
		new com.calvolia.priceminister.util.LoginAccountTask(activity, null, password, false, false).execute(API.getNewSalesUrl(login, password));
		waitFor(() -> app.isLoggedOn() && app.getUserName().equals(login) && app.getUserInfo() != null);
	}

	/** Presses a button of the dialog shown last. */
	public static void pressDialogButton(int which) {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the given one started, once it has started one. */
	public static Intent nextStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	public static Intent nextStartedByApp() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
