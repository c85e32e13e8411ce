/*
 * Drives the account screens end to end under Robolectric against the replies served for the test
 * logins. Covered here: logging in from the home menu and at the next start, a refused password,
 * creating an account on the two pages of a view switcher, and the settings screen with logging
 * out. Work that runs off the UI thread is awaited with the inherited waitFor before anything is
 * asserted. Results are read from the application's logged-on state and user name, and from the
 * shared preferences where remembered credentials are kept.
 */
package com.calvolia.priceminister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calvolia.priceminister.gui.AccountInfoActivity;
import com.calvolia.priceminister.gui.CreateAccountActivity;
import com.calvolia.priceminister.gui.LoginActivity;
import com.calvolia.priceminister.gui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account: log in, create an account, the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StubTestCase {

	/**
	 * Opens the same preferences file the app writes, by the name API.SHAREDPREF_NAME, so
	 * assertions see exactly what the screens stored.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * While nobody is logged on, menu item 1 of the home screen starts the login screen; the
	 * assertion stops the test at once if it starts anything else, and the same intent builds the
	 * screen so it gets the same extras.
	 */
	private LoginActivity loginScreen() {
		PriceMinisterAndroidActivity home = Robolectric.buildActivity(PriceMinisterAndroidActivity.class).setup().get();
		shadowOf(home).clickMenuItem(1);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * The connect button stays disabled until both login and password are filled. With remember
	 * checked, the stored credentials are what the splash screen uses to log in again after only
	 * the in-memory state is cleared.
	 */
	@Test
	public void logInRemembersTheUserWhoIsThenLoggedInAtTheNextStart() {
		LoginActivity login = loginScreen();
		Button connect = login.findViewById(R.id.btnConnect);
		assertFalse(connect.isEnabled());
		type(login, R.id.txtLogin, "alice");
		assertFalse(connect.isEnabled());
		type(login, R.id.txtPassword, "alice-pwd");
		assertTrue(connect.isEnabled());
		login.findViewById(R.id.chkRemember).performClick();
		connect.performClick();
		// Log-in runs in the background, so the screen finishing is the sign it succeeded.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(app().isLoggedOn());
		assertEquals("alice", app().getUserName());
		waitFor(() -> app().getUserInfo() != null);
		assertEquals("PRO", app().getUserInfo().getUserType());

		// Only the in-memory session is cleared; the preferences keep the credentials, so a log-in
		// at the next start can only come from them.
		app().setLoggedOn(false);
		app().setUserInfo(null);
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		waitFor(() -> app().isLoggedOn());
		assertEquals("alice", app().getUserName());
		// The log-in then fetches the user's details; the test ends once they are in, not while the stand-in stops.
		waitFor(() -> app().getUserInfo() != null);
	}

	/**
	 * After a refusal the remember box is unchecked, the screen stays open and the stored user
	 * name is empty.
	 */
	@Test
	public void wrongPasswordIsRefusedAndForgetsTheCredentials() {
		LoginActivity login = loginScreen();
		type(login, R.id.txtLogin, "alice");
		type(login, R.id.txtPassword, "wrong");
		login.findViewById(R.id.chkRemember).performClick();
		login.findViewById(R.id.btnConnect).performClick();
		waitFor(() -> !((CheckBox) login.findViewById(R.id.chkRemember)).isChecked());
		assertFalse(login.isFinishing());
		assertFalse(app().isLoggedOn());
		// The empty default shows that no user name is stored.
		assertEquals("", prefs().getString(API.PREF_USERNAME, ""));

		login.findViewById(R.id.btnForgotPassword).performClick();
		Intent reset = shadowOf(login).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals(API.RESET_PWD_URL, reset.getStringExtra("url"));
		// The page's form, sent as the web view sends it, for a user's e-mail and for an unknown one.
		assertTrue(get(API.RESET_PWD_URL).contains("value=\"credentialsend\""));
		// Built as the web view would send the form, with the at sign percent-encoded as %40.
		String sent = get(API.ENV_HELP_URL + "user?action=credentialsend&email=alice%40example.com");
		assertTrue(sent, sent.contains("sent to alice@example.com"));
		String unknown = get(API.ENV_HELP_URL + "user?action=credentialsend&email=");
		assertTrue(unknown, unknown.contains("No account"));
	}

	/**
	 * The passwords first differ (pass1 against pass2), which keeps continue disabled until they
	 * match. On the second page, create stays disabled until the terms box is checked. Returns
	 * right after create is pressed, without waiting for the reply.
	 */
	private CreateAccountActivity fillAccount(LoginActivity login, String name, String email) {
		login.findViewById(R.id.btnCreateAccount).performClick();
		CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ViewSwitcher screens = create.findViewById(R.id.screenSwither);
		type(create, R.id.txtMail, email);
		type(create, R.id.txtLogin, name);
		type(create, R.id.txtPassword, "pass1");
		type(create, R.id.txtConfirmPassword, "pass2");
		type(create, R.id.txtSurname, "Le Gall");
		type(create, R.id.txtForename, "Marie Claire");
		assertFalse(create.findViewById(R.id.btnContinue).isEnabled());
		type(create, R.id.txtConfirmPassword, "pass1");
		assertTrue(create.findViewById(R.id.btnContinue).isEnabled());
		create.findViewById(R.id.btnContinue).performClick();
		// Child 1 of the switcher is the second page of the form.
		assertEquals(1, screens.getDisplayedChild());
		Button createButton = create.findViewById(R.id.btnCreateAccount);
		assertFalse(createButton.isEnabled());
		create.findViewById(R.id.chkAccept).performClick();
		createButton.performClick();
		return create;
	}

	/**
	 * The login screen started creation for a result, so the test hands the creation screen's
	 * result back itself; the login screen then logs the new user on.
	 */
	@Test
	public void newAccountIsCreatedThenLoggedIn() {
		LoginActivity login = loginScreen();
		CreateAccountActivity create = fillAccount(login, "dana", "dana@example.com");
		waitFor(create::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		waitFor(() -> app().isLoggedOn());
		assertEquals("dana", app().getUserName());
	}

	/**
	 * A taken login sends the form back to page 0 with an error text that starts with the refusal
	 * and contains the login followed by 1. A malformed e-mail then keeps continue from moving to
	 * the second page.
	 */
	@Test
	public void takenLoginOrBadAddressKeepsTheFormWithTheErrors() {
		LoginActivity login = loginScreen();
		CreateAccountActivity create = fillAccount(login, "alice", "dana@example.com");
		ViewSwitcher screens = create.findViewById(R.id.screenSwither);
		waitFor(() -> screens.getDisplayedChild() == 0);
		String errors = ((TextView) create.findViewById(R.id.tvErrors)).getText().toString();
		assertTrue(errors, errors.startsWith("This login is taken") && errors.contains("alice1"));
		assertFalse(create.isFinishing());

		type(create, R.id.txtMail, "not an address");
		create.findViewById(R.id.btnContinue).performClick();
		assertEquals(0, screens.getDisplayedChild());
	}

	/**
	 * logIn alone does not store credentials, so they are written by hand for the settings screen
	 * to show remember as checked.
	 */
	@Test
	public void settingsShowTheUserAndLogOutEndsTheSession() {
		PriceMinisterAndroidActivity home = Robolectric.buildActivity(PriceMinisterAndroidActivity.class).setup().get();
		logIn(home, "alice", "alice-pwd");
		prefs().edit().putString(API.PREF_USERNAME, "alice").putString(API.PREF_PASSWORD, "alice-pwd").commit();
		// Once logged on, the same menu item 1 opens the settings screen instead of the login
		// screen.
		shadowOf(home).clickMenuItem(1);
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(AccountInfoActivity.class.getName(), settings.getComponent().getClassName());
		// The controller is kept so the test can run pause, stop and destroy after the screen
		// finishes.
		org.robolectric.android.controller.ActivityController<AccountInfoActivity> controller = Robolectric.buildActivity(AccountInfoActivity.class, settings).setup();
		AccountInfoActivity account = controller.get();
		assertEquals("alice", ((EditText) account.findViewById(R.id.txtLogin)).getText().toString());
		assertTrue(((CheckBox) account.findViewById(R.id.chkRemember)).isChecked());
		assertEquals(account.getString(R.string.my_reminders) + " (0)", ((Button) account.findViewById(R.id.btnReminders)).getText().toString());

		// Menu item 2 finishes the screen; the session and stored credentials are checked only
		// after the lifecycle has run through destroy.
		shadowOf(account).clickMenuItem(2);
		assertTrue(account.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(app().isLoggedOn());
		assertEquals("", prefs().getString(API.PREF_USERNAME, ""));
		assertEquals("", prefs().getString(API.PREF_PASSWORD, ""));
	}
}
