/*
 * Exercises EditPassport for an e-mail account. Each test signs in against the backend, opens
 * MyPassport, taps its edit button and builds EditPassport from the intent that was started. The
 * tests then check the backend's user record, and sometimes the local database, after a profile
 * save, a confirmed password change, the two settings toggles with their yes or no dialog, a photo
 * pick, capture, crop and upload, and sign-out. Settling after each screen and action lets replies
 * arrive before the assertions read their effects.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennolio.backend.Backend;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** EditPassport for a new e-mail account, opened from MyPassport's edit button. */
@RunWith(RobolectricTestRunner.class)
public class EditPassportTest {

	/**
	 * Set by open from signIn's result. Tests compare it with the local user row, the photo file
	 * name and HomeActivity.id.
	 */
	private String id;

	/**
	 * The backend is prepared before signIn so the session exists when MyPassport loads. The
	 * editor is built from MyPassport's started intent so it receives whatever extras MyPassport
	 * passes.
	 */
	private EditPassport open() throws Exception {
		TestSupport.backend();
		id = TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		MyPassport p = Robolectric.buildActivity(MyPassport.class).setup().get();
		TestSupport.settle();
		p.findViewById(R.id.edit).performClick();
		EditPassport e = Robolectric.buildActivity(EditPassport.class, shadowOf(p).getNextStartedActivity()).setup().get();
		TestSupport.settle();
		return e;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Read again on every call, so each assertion sees the record as it stands after the latest
	 * request.
	 */
	private static JSONObject user() {
		return Backend.user("ann@example.com");
	}

	/**
	 * Confirms the most recent alert, for example the toggle and sign-out questions.
	 */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void saveSendsNameCityAndStateAndKeepsTheSettings() throws Exception {
		EditPassport e = open();
		assertEquals("ann@example.com", text(e, R.id.editText1));
		assertEquals("Ann Lee", text(e, R.id.editText2));
		assertEquals("California", text(e, R.id.editText4));
		// The location toggle starts checked because the loaded setting is "1"; notifications load
		// as "0".
		assertTrue(((ToggleButton) e.findViewById(R.id.toggleBtn1)).isChecked());

		type(e, R.id.editText2, "Annabel Lee");
		type(e, R.id.editText3, "Portland");
		e.findViewById(R.id.editText4).performClick();
		// Item 1 of the state picker is Oregon, which the backend stores as state id "38".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Oregon", text(e, R.id.editText4));
		e.findViewById(R.id.saveBtn).performClick();
		TestSupport.settle();

		assertEquals("Annabel Lee", user().getString("name"));
		assertEquals("Portland", user().getString("city"));
		assertEquals("38", user().getString("state_id"));
		assertEquals("Annabel Lee", new DataBaseHelper(TestSupport.app()).getUserDetail(id).get(0).getName());
		assertTrue(Backend.plain().stream().noneMatch(p -> p.endsWith("/editprofile.php")));
		// the settings sent after the save are those loaded, not "off"
		assertEquals("1", user().getString("location_on"));
		// Passes only if the save did not reset the toggles to their unchecked values.
		assertEquals("0", user().getString("notifications_on"));
	}

	@Test
	public void passwordChangesOnlyWhenBothFieldsMatchAndItIsConfirmed() throws Exception {
		EditPassport e = open();
		// The password fields are shown for an e-mail account.
		assertEquals(View.VISIBLE, e.findViewById(R.id.editText5).getVisibility());
		type(e, R.id.editText5, "new-pass");
		type(e, R.id.editText6, "other");
		e.findViewById(R.id.saveBtn).performClick();
		// A mismatch shows a toast and clears the first field, so nothing is sent.
		assertEquals("Passwords do not match. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(e, R.id.editText5));

		type(e, R.id.editText5, "new-pass");
		type(e, R.id.editText6, "new-pass");
		e.findViewById(R.id.saveBtn).performClick();
		// The confirmation dialog reuses the ids galleryPic and takePhoto: galleryPic declines,
		// clearing the repeat field and leaving "secret" on the server, while takePhoto confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.galleryPic).performClick();
		assertEquals("", text(e, R.id.editText6));
		TestSupport.settle();
		assertEquals("secret", user().getString("passwd"));

		type(e, R.id.editText5, "new-pass");
		type(e, R.id.editText6, "new-pass");
		e.findViewById(R.id.saveBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
		TestSupport.settle();
		assertEquals("new-pass", user().getString("passwd"));
		// A confirmed change updates both the server and the local credentials row.
		assertEquals("new-pass", new DataBaseHelper(TestSupport.app()).getUserCredentials().get(0).getPassword());

		// "Ann" has 3 characters, fewer than 8, so the save is refused and the server keeps the
		// earlier name.
		type(e, R.id.editText2, "Ann");
		e.findViewById(R.id.saveBtn).performClick();
		assertEquals("Full Name should be at least 8 characters. Please try again.", ShadowToast.getTextOfLatestToast());
		TestSupport.settle();
		assertEquals("Ann Lee", user().getString("name"));
	}

	@Test
	public void togglesSendBothSettings() throws Exception {
		EditPassport e = open();
		// Confirming either toggle sends both settings. Turning notifications on keeps location at
		// "1", and turning location off then keeps notifications at "1".
		e.findViewById(R.id.toggleBtn2).performClick();
		yes();
		TestSupport.settle();
		assertEquals("1", user().getString("notifications_on"));
		assertEquals("1", user().getString("location_on"));
		e.findViewById(R.id.toggleBtn1).performClick();
		yes();
		TestSupport.settle();
		assertEquals("0", user().getString("location_on"));
		assertEquals("1", user().getString("notifications_on"));
	}

	@Test
	public void answeringNoPutsTheToggleBack() throws Exception {
		EditPassport e = open();
		ToggleButton location = (ToggleButton) e.findViewById(R.id.toggleBtn1);
		ToggleButton notifications = (ToggleButton) e.findViewById(R.id.toggleBtn2);
		location.performClick();
		// Answering no re-checks location and leaves notifications unchecked; the server keeps "1"
		// and "0".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.settle();
		assertTrue(location.isChecked());
		notifications.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.settle();
		assertFalse(notifications.isChecked());
		assertEquals("1", user().getString("location_on"));
		assertEquals("0", user().getString("notifications_on"));

		// Only a confirmed change clears the toggle and sends "0".
		location.performClick();
		yes();
		TestSupport.settle();
		assertFalse(location.isChecked());
		assertEquals("0", user().getString("location_on"));
	}

	@Test
	public void photoIsTakenCroppedUploadedAndShownInThePassport() throws Exception {
		EditPassport e = open();
		TestSupport.cropApp(e);

		e.findViewById(R.id.addPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.galleryPic).performClick();
		Intent gallery = shadowOf(e).getNextStartedActivityForResult().intent;
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "vines.jpg");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// A real MediaStore entry supplies a content Uri. Picking it must lead to a crop request
		// on that same Uri.
		Uri picked = e.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(e).getNextStartedActivityForResult().intent.getData());

		e.findViewById(R.id.addPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera result carries no data; the crop works on the Uri the camera intent held in
		// EXTRA_OUTPUT, and asks for a 256-pixel output.
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(e).getNextStartedActivityForResult();
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
		assertEquals(256, crop.intent.getIntExtra("outputX", 0));

		Bitmap photo = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The cropped bitmap comes back in the "data" extra. It is saved under the name built
		// below, uploaded and set as the passport photo.
		shadowOf(e).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		TestSupport.settle();
		// For an id of "7" the name would be "7_User7_Image.png".
		String file = id + "_User" + id + "_Image.png";
		assertEquals("Photo uploaded successfully", ShadowToast.getTextOfLatestToast());
		assertNotNull(Backend.upload(file));
		assertEquals(file, user().getString("passport_photo"));
		assertTrue(new File(e.getFilesDir(), file).exists());

		// Back explicitly starts MyPassport. Built from that intent it shows the very bitmap just
		// cropped (assertSame). A MyPassport built without the intent has to load the saved file,
		// whose center pixel must still read as red.
		e.onBackPressed();
		Intent back = shadowOf(e).getNextStartedActivity();
		assertEquals(MyPassport.class.getName(), back.getComponent().getClassName());
		MyPassport p = Robolectric.buildActivity(MyPassport.class, back).setup().get();
		TestSupport.settle();
		assertSame(photo, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.image)).getDrawable()).getBitmap());
		p = Robolectric.buildActivity(MyPassport.class).setup().get();
		TestSupport.settle();
		int px = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.image)).getDrawable()).getBitmap().getPixel(128, 128);
		assertTrue(Color.red(px) > 200 && Color.green(px) < 50);
	}

	@Test
	public void signOutResetsTheSessionOnlyWhenTheServerAgrees() throws Exception {
		EditPassport e = open();
		// A state id and one stored winery in state 5 make it visible later whether sign-out
		// cleared the local winery list.
		LocationSearch.stid = 5;
		DataBaseHelper db = new DataBaseHelper(TestSupport.app());
		db.AddWinery(1, "Pebblewick Vineyards", "", "", "Sonoma", 5, "", 0f, 0f, 0, 1, "", "", "", "", "", "", "", "", "",
				"1", "0");
		SessionManager session = new SessionManager(TestSupport.app());

		// With an id the server does not accept, sign-out changes nothing: no screen is started
		// and the session stays logged in.
		HomeActivity.id = "999";
		e.findViewById(R.id.signOut).performClick();
		yes();
		TestSupport.settle();
		assertNull(shadowOf(e).getNextStartedActivity());
		assertTrue(session.isLoggedIn());

		HomeActivity.id = id;
		e.findViewById(R.id.signOut).performClick();
		yes();
		TestSupport.settle();
		Intent login = shadowOf(e).getNextStartedActivity();
		assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(e.isFinishing());
		assertFalse(session.isLoggedIn());
		// A successful sign-out removes the state's local wineries and marks the server record as
		// logged out.
		assertTrue(db.getAllWineries(5).isEmpty());
		assertEquals("0", user().getString("logged_in"));

		// Opening the editor while offline raises the no-connection alert during setup.
		TestSupport.offline();
		Robolectric.buildActivity(EditPassport.class).setup();
		assertEquals("No Connection ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
