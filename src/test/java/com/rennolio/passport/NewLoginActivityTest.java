/*
 * Tests the sign-in screen: email sign-in with the remember box, rejected and offline sign-ins,
 * creating a passport, Facebook and Google sign-in, and the lock screen and forgot-password links.
 * setUp reseeds the backend and database and clears the static user id before each test.
 * assertSignedIn checks every effect of a good sign-in against the backend id for the email:
 * HomeActivity started, the screen finishing, the SessionManager session, HomeActivity.id and the
 * local user row. Failed sign-ins are checked by the absence of those same effects. The
 * registration form lives on the sign-in screen itself and is filled there.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rennolio.backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

	/**
	 * Local database helper built in setUp, used to check the user row written by a sign-in.
	 */
	DataBaseHelper db;

	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
		db = TestSupport.database();
		// Cleared so a test only passes if the sign-in itself sets the id again.
		HomeActivity.id = null;
	}

	private NewLoginActivity open() {
		return Robolectric.buildActivity(NewLoginActivity.class).setup().get();
	}

	private void type(NewLoginActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Fills the form, sets the remember box, clicks sign in, and settles so the backend reply has
	 * been handled before the caller checks anything.
	 */
	private NewLoginActivity signIn(String email, String password, boolean remember) throws Exception {
		NewLoginActivity screen = open();
		type(screen, R.id.emailId, email);
		type(screen, R.id.password, password);
		((CheckBox) screen.findViewById(R.id.rememberCheck)).setChecked(remember);
		screen.findViewById(R.id.signBtn).performClick();
		TestSupport.settle();
		return screen;
	}

	/** The screen opened HomeActivity for the user with this email, known as the other screens read it. */
	private void assertSignedIn(NewLoginActivity screen, String email) throws Exception {
		// This consumes the started intent, so a second call for the same screen would find none.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		String id = Backend.user(email).getString("user_id");
		SessionManager session = new SessionManager(TestSupport.app());
		assertTrue(session.isLoggedIn());
		assertEquals(email, session.getUserDetails().get("email"));
		assertEquals(id, session.getUserDetails().get("id"));
		assertEquals(id, HomeActivity.id);
		assertEquals(id, db.getUserID(email));
	}

	@Test
	public void signInWithEmailOpensHomeAndRemembersTheUser() throws Exception {
		// With remember ticked, a reopened screen is prefilled with email and password and keeps
		// the box ticked. Signing in again unticked clears that, so the next screen's email is
		// empty.
		assertSignedIn(signIn("olive@example.com", "olive-pass", true), "olive@example.com");

		NewLoginActivity again = open();
		assertEquals("olive@example.com", ((TextView) again.findViewById(R.id.emailId)).getText().toString());
		assertEquals("olive-pass", ((TextView) again.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.rememberCheck)).isChecked());

		signIn("olive@example.com", "olive-pass", false);
		assertEquals("", ((TextView) open().findViewById(R.id.emailId)).getText().toString());
	}

	@Test
	public void emptyWrongOrOfflineSignInStays() throws Exception {
		// An empty password gets a prompt toast. A wrong password leaves no started activity, no
		// finishing, no session and no local row. Offline shows the dialog and starts nothing.
		NewLoginActivity screen = signIn("olive@example.com", "", false);
		assertEquals("Please enter your email address and password.", ShadowToast.getTextOfLatestToast());

		screen = signIn("olive@example.com", "wrong", false);
		assertEquals("Incorrect email or password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
		assertFalse(new SessionManager(TestSupport.app()).isLoggedIn());
		assertNull(db.getUserID("olive@example.com"));

		TestSupport.offline();
		screen = signIn("olive@example.com", "olive-pass", false);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Connection ?", shadowOf(alert).getTitle().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void createPassportThenSignInWithIt() throws Exception {
		// Register opens LockScreen, but the form fields below are found on this screen and typed
		// here.
		NewLoginActivity screen = open();
		screen.findViewById(R.id.register).performClick();
		Intent lock = shadowOf(screen).getNextStartedActivity();
		assertEquals(LockScreen.class.getName(), lock.getComponent().getClassName());

		type(screen, R.id.edit_email, "nora@example.com");
		type(screen, R.id.edit_name, "Nora Vale");
		type(screen, R.id.edit_city, "Salem");
		type(screen, R.id.edit_pswd, "nora-pass");
		type(screen, R.id.edit_confirmpswd, "nora-pass");
		// The state is still empty, so submit asks for all the fields.
		screen.findViewById(R.id.submitBtn).performClick();
		assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());

		// The state field opens a picker with two entries; clicking index 1 puts "Oregon" in the
		// field.
		screen.findViewById(R.id.edit_state).performClick();
		AlertDialog states = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("State List", shadowOf(states).getTitle().toString());
		ListAdapter items = states.getListView().getAdapter();
		assertEquals(2, items.getCount()); // Washington is "soon"
		assertEquals("Oregon", items.getItem(1));
		shadowOf(states).clickOnItem(1);
		assertEquals("Oregon", ((TextView) screen.findViewById(R.id.edit_state)).getText().toString());

		// A mismatched confirmation is rejected with a toast, and no backend user exists
		// afterwards.
		type(screen, R.id.edit_confirmpswd, "other");
		screen.findViewById(R.id.submitBtn).performClick();
		assertEquals("Passwords do not match. Please try again.", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.user("nora@example.com"));

		type(screen, R.id.edit_pswd, "nora-pass");
		type(screen, R.id.edit_confirmpswd, "nora-pass");
		screen.findViewById(R.id.submitBtn).performClick();
		TestSupport.settle();
		assertSignedIn(screen, "nora@example.com");
		// Registration stores the name, city and the picked state's id on the backend. The local
		// row takes the backend's certified flag and leaves the registration date null.
		JSONObject user = Backend.user("nora@example.com");
		assertEquals("Nora Vale", user.getString("name"));
		assertEquals("Salem", user.getString("city"));
		assertEquals("38", user.getString("state_id"));
		// the local row has the new passport's own flag, and no made-up dates
		GetterSetter row = db.getUserDetail(user.getString("user_id")).get(0);
		assertEquals("0", row.getIsCertified());
		assertNull(row.getRegDate());

		// Logging out and signing in with the new credentials proves the new account works on its
		// own.
		new SessionManager(TestSupport.app()).logoutUser();
		assertSignedIn(signIn("nora@example.com", "nora-pass", false), "nora@example.com");
		// the password and the profile went over TLS only
		assertTrue(Backend.plain().stream().noneMatch(p -> p.endsWith("/register.php") || p.endsWith("/login.php")));
	}

	@Test
	public void facebookAndGoogleSignIn() throws Exception {
		// Each social button signs in a fixed account with no typed input. The backend keeps its
		// fb_id or google_id with the user.
		NewLoginActivity screen = open();
		screen.findViewById(R.id.fbSignIn).performClick();
		TestSupport.settle();
		assertSignedIn(screen, "fiona@example.com");
		assertEquals("100001", Backend.user("fiona@example.com").getString("fb_id"));
		assertEquals("Fiona Banks", Backend.user("fiona@example.com").getString("name"));

		screen = open();
		screen.findViewById(R.id.btn_sign_in).performClick();
		TestSupport.settle();
		assertSignedIn(screen, "gina@example.com");
		assertEquals("200002", Backend.user("gina@example.com").getString("google_id"));
	}

	@Test
	public void lockScreenAndForgotPasswordOpenFromSignIn() throws Exception {
		// Forgot password opens ForgotPassword. On the lock screen, email opens a chooser wrapping
		// a SEND intent to the support address, terms and privacy open view intents with fixed
		// pages, and cross finishes it.
		NewLoginActivity screen = open();
		screen.findViewById(R.id.forgotpassword).performClick();
		assertEquals(ForgotPassword.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen.findViewById(R.id.register).performClick();
		LockScreen lock = Robolectric.buildActivity(LockScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		lock.findViewById(R.id.email).performClick();
		Intent chooser = shadowOf(lock).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@vineyard-guide.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		lock.findViewById(R.id.termsofUse).performClick();
		assertEquals("http://www.vineyard-guide.example/terms", shadowOf(lock).getNextStartedActivity().getDataString());
		lock.findViewById(R.id.privacyPolicy).performClick();
		assertEquals("http://www.vineyard-guide.example/privacy", shadowOf(lock).getNextStartedActivity().getDataString());
		lock.findViewById(R.id.cross).performClick();
		assertTrue(lock.isFinishing());
	}
}
