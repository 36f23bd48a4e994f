/*
 * Checks that ForgotPassword rejects an empty field with a toast. For any address, even one the
 * backend does not know, it hides the form and the send button and shows the same confirmation
 * text, so the screen does not reveal whether the account exists.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Test
	public void anyEmailGetsTheConfirmationEmptyFieldTheToast() throws Exception {
		TestSupport.backend();
		ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		screen.findViewById(R.id.sendpass).performClick();
		// No address has been typed yet, so nothing should be sent and only the toast appears.
		assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.emailId)).setText("nobody@example.com");
		screen.findViewById(R.id.sendpass).performClick();
		TestSupport.settle();
		// The layout change is only visible after settle, which lets the reply arrive.
		assertEquals(View.GONE, screen.findViewById(R.id.layout1).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.sendpass).getVisibility());
		assertEquals("Please check and then sign in again.",
				((TextView) screen.findViewById(R.id.text1)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.text)).getText().toString().startsWith("If Winery Passport recognizes"));
	}
}
