/*
 * Checks the splash screen's start-up. The splash asks the service for the app's status, then
 * starts LaunchOutdatedActivity, whose close cross shows only when the service answers active; the
 * cross leads to the main screen and its help page. One test blocks AsyncTask's serial executor to
 * check that a status check queued behind a saved login starts the next screen just once, after
 * the queue is freed.
 */
package com.calvolia.priceminister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.calvolia.priceminister.gui.LaunchOutdatedActivity;
import com.calvolia.priceminister.gui.WebViewActivity;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the splash screen asks the service whether the app is active. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StubTestCase {

	/**
	 * Asserts that the splash moves on to LaunchOutdatedActivity whatever the answer, then opens
	 * that screen from the intent.
	 */
	private LaunchOutdatedActivity launchScreen() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(LaunchOutdatedActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LaunchOutdatedActivity.class, next).setup().get();
	}

	@Test
	public void activeAppShowsTheCrossThatOpensTheMainScreenAndItsHelp() {
		LaunchOutdatedActivity launch = launchScreen();
		View cross = launch.findViewById(R.id.launch_outdated_close_img);
		assertEquals(View.VISIBLE, cross.getVisibility());
		cross.performClick();
		Intent main = nextStarted(launch);
		assertEquals(PriceMinisterAndroidActivity.class.getName(), main.getComponent().getClassName());

		PriceMinisterAndroidActivity home = Robolectric.buildActivity(PriceMinisterAndroidActivity.class, main).setup().get();
		home.findViewById(R.id.linearLayoutMainFooter).performClick();
		Intent help = nextStarted(home);
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(API.ENV_HELP_URL + "help/m_faq/popup/true", help.getStringExtra("url"));
	}

	@Test
	public void statusCheckQueuedBehindASavedLoginOpensTheNextScreenOnce() throws Exception {
		// Saved credentials make the splash start a login as well as the status check.
		RuntimeEnvironment.getApplication().getSharedPreferences(API.SHAREDPREF_NAME, 0).edit()
				.putString(API.PREF_USERNAME, "alice").putString(API.PREF_PASSWORD, "alice-pwd").commit();
		// Holds the tasks' queue, as a slow log-in ahead of the status check does.
		CountDownLatch held = new CountDownLatch(1);
		// The blocking task takes the serial executor first, so tasks queued after it, the status
		// check among them, cannot run until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		Activity splash;
		try {
			splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			// Ten seconds of main-looper time pass while the queue is held, and the splash still
			// has not moved on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertNull(shadowOf(splash).getNextStartedActivity());
		} finally {
			// Done in finally so the executor is freed even if an assertion fails, and later tasks
			// are not left blocked.
			held.countDown();
		}
		assertEquals(LaunchOutdatedActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// The saved log-in ends with the user's details.
		waitFor(() -> app().getUserInfo() != null);
		// Once the login has stored the user's details, idling again must not start the launch
		// screen a second time.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void inactiveAppOrNoAnswerShowsNoCross() {
		stub.setSellerAppActive(false);
		assertEquals(View.GONE, launchScreen().findViewById(R.id.launch_outdated_close_img).getVisibility());

		// With the stub stopped, no answer comes, and the splash still moves on, showing no cross.
		stub.stop();
		assertEquals(View.GONE, launchScreen().findViewById(R.id.launch_outdated_close_img).getVisibility());
	}
}
