package com.rennolio.passport;

import static com.rennolio.passport.WineryProfileTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.rennolio.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WineriesJournal and ImagePreview: the journal shown and saved, its photo uploaded, shown, deleted. */
@RunWith(RobolectricTestRunner.class)
public class WineriesJournalTest {

	/**
	 * Compares the resource id the star's drawable was created from, so tests can match rating_on
	 * or rating_off without reading pixels.
	 */
	static int rating(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Picks an option of the "add photo" dialog and returns the intent it starts. */
	static Intent addPhoto(WineriesJournal j, int option) throws Exception {
		// The add-photo dialog is the latest dialog shown; option is the id of a view inside it.
		j.findViewById(R.id.addPhoto).performClick();
		return tap(ShadowDialog.getLatestDialog(), option, j);
	}

	/**
	 * Returns the next activity a started after the tap, or null if it started none;
	 * getNextStartedActivity also removes that intent from the queue.
	 */
	static Intent tap(Dialog d, int id, Activity a) throws Exception {
		d.findViewById(id).performClick();
		TestSupport.settle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** The crop app returns a red photo; the journal uploads it and reloads. */
	static void crop(WineriesJournal j, Intent cropIntent) throws Exception {
		// Every pixel is red, so a check at (10, 10) on the shown photo expects red near 255 and
		// green near 0.
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// Delivers the result to the journal's onActivityResult as if the crop activity had
		// returned it.
		shadowOf(j).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		TestSupport.settle();
	}

	static void takePhoto(WineriesJournal j) throws Exception {
		// Must run before addPhoto, or the crop intent has no activity to resolve to and the media
		// provider is absent.
		TestSupport.cropApp(j);
		Intent camera = addPhoto(j, R.id.takePhoto);
		// The camera result carries an empty intent, so the journal has to crop the EXTRA_OUTPUT
		// Uri it supplied itself; the next assert checks that Uri becomes the crop data.
		shadowOf(j).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent cropIntent = shadowOf(j).getNextStartedActivity();
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropIntent.getData());
		crop(j, cropIntent);
	}

	@Test
	public void savedJournalIsShownAndChangesAreSaved() throws Exception {
		// In the seed data, user 1 already has a journal for winery 1: a red wine, notes and a
		// rating of 4.
		WineriesJournal j = open(WineriesJournal.class, winery(olive(), "1"));
		assertEquals("Pebblewick Vineyards", text(j, R.id.winery_name));
		assertEquals("Zinfandel", text(j, R.id.redEdit));
		assertEquals("Sat on the porch, great view.", text(j, R.id.notesEdit));
		assertEquals(R.drawable.rating_on, rating(j, R.id.rate4));
		assertEquals(R.drawable.rating_off, rating(j, R.id.rate5));
		assertEquals(View.INVISIBLE, j.findViewById(R.id.imagepreviw).getVisibility());

		// Tapping the second star sets the rating to 2. The saved record shows this, and it also
		// shows that fields left untouched keep their loaded values.
		j.findViewById(R.id.rate2).performClick();
		((EditText) j.findViewById(R.id.roseEdit)).setText("Grenache Rose");
		((EditText) j.findViewById(R.id.otherEdit1)).setText("Petite Sirah");
		click(j, R.id.save);
		JSONObject saved = Backend.journal("1", "1");
		assertEquals("2", saved.getString("rating"));
		assertEquals("Zinfandel", saved.getString("fav_red"));
		assertEquals("Grenache Rose", saved.getString("fav_blush"));
		assertEquals("Petite Sirah", saved.getString("tasted_other1"));
		assertEquals("Sat on the porch, great view.", saved.getString("winery_notes"));
	}

	@Test
	public void detailsOpensTheProfileOfTheWineryKind() throws Exception {
		DataBaseHelper db = olive();
		// Winery 1 leads to the auth profile and winery 3 to the plain one, each from the same
		// details button.
		Intent auth = click(open(WineriesJournal.class, winery(db, "1")), R.id.details_button);
		assertEquals(WineryAuthProfile.class.getName(), auth.getComponent().getClassName());
		Intent plain = click(open(WineriesJournal.class, winery(db, "3")), R.id.details_button);
		assertEquals(WineryProfile.class.getName(), plain.getComponent().getClassName());
	}

	@Test
	public void emptyOrOfflineJournalIsNotSaved() throws Exception {
		Intent in = winery(olive(), "3");
		WineriesJournal j = open(WineriesJournal.class, in);
		// With every field empty the save stops at the toast, so the backend still has no journal
		// for winery 3.
		click(j, R.id.save);
		assertEquals("Please fill in at least one field.", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.journal("1", "3"));

		// Offline stays in effect for the rest of the test. Even with notes filled in, the save
		// sends nothing.
		TestSupport.offline();
		j = open(WineriesJournal.class, in);
		assertEquals("No Connection ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		((EditText) j.findViewById(R.id.notesEdit)).setText("Quiet");
		click(j, R.id.save);
		assertNull(Backend.journal("1", "3"));
	}

	@Test
	public void photoTakenOrPickedIsCroppedUploadedAndShown() throws Exception {
		WineriesJournal j = open(WineriesJournal.class, winery(olive(), "3"));
		TestSupport.cropApp(j);
		// The gallery option starts a chooser; the pick intent sits in its EXTRA_INTENT.
		Intent gallery = addPhoto(j, R.id.galleryPic);
		Intent pick = gallery.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked Uri is returned as result data, and the journal passes it on as the crop data
		// with an output width of 256.
		shadowOf(j).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent cropIntent = shadowOf(j).getNextStartedActivity();
		assertEquals(picked, cropIntent.getData());
		assertEquals(256, cropIntent.getIntExtra("outputX", 0));
		crop(j, cropIntent);
		assertEquals("Photo uploaded successfully", ShadowToast.getTextOfLatestToast());
		// The file name follows user_Winery_wid: user 1 and winery 3 give 1_Winery_3.png. It is
		// stored under journal/, while the journal record keeps only the bare name.
		assertNotNull(Backend.upload("journal/1_Winery_3.png"));
		assertEquals("1_Winery_3.png", Backend.journal("1", "3").getString("winery_photo"));
		ImageView shown = (ImageView) j.findViewById(R.id.imagepreviw);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// A tolerance of 3 allows for colour shifts from scaling or encoding.
		int pixel = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10);
		assertEquals(255, Color.red(pixel), 3);
		assertEquals(0, Color.green(pixel), 3);
	}

	@Test
	public void journalTheServerRefusesLeavesNoProgressShowing() throws Exception {
		Intent in = winery(olive(), "3");
		// The server refuses user 999. The screen still shows the name from the intent extras, and
		// neither screen may leave its progress dialog showing.
		HomeActivity.id = "999";
		WineriesJournal j = open(WineriesJournal.class, in);
		assertEquals("Sorrel Knoll Cellars", text(j, R.id.winery_name));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		open(ImagePreview.class, in);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void previewShowsThePhotoAndDeletesIt() throws Exception {
		WineriesJournal j = open(WineriesJournal.class, winery(olive(), "3"));
		takePhoto(j);
		// Tapping the shown photo returns the intent that opens ImagePreview.
		Intent in = click(j, R.id.imagepreviw);
		ImagePreview p = open(ImagePreview.class, in);
		ImageView image = (ImageView) p.findViewById(R.id.image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// Close returns to the journal with wid 3 and finishes the preview.
		assertEquals("3", click(p, R.id.close).getStringExtra("wid"));
		assertTrue(p.isFinishing());

		// Two previews of the same photo are opened before the delete; the second one is used
		// afterwards.
		p = open(ImagePreview.class, in);
		ImagePreview stale = open(ImagePreview.class, in);
		p.findViewById(R.id.delete).performClick();
		// The delete is confirmed through the dialog view with id takePhoto.
		Intent back = tap(ShadowDialog.getLatestDialog(), R.id.takePhoto, p);
		assertEquals("Image Deleted Successfully", ShadowToast.getTextOfLatestToast());
		// After deletion the record's photo name is empty and the upload is gone. The returned
		// journal intent carries the same 21 extras the profiles pass.
		assertEquals("", Backend.journal("1", "3").getString("winery_photo"));
		assertNull(Backend.upload("journal/1_Winery_3.png"));
		assertEquals(WineriesJournal.class.getName(), back.getComponent().getClassName());
		assertEquals(21, back.getExtras().size());
		j = open(WineriesJournal.class, back);
		assertEquals(View.INVISIBLE, j.findViewById(R.id.imagepreviw).getVisibility());

		// a second preview of the photo, still open, cannot delete it again: the server refuses
		ShadowToast.reset();
		// Toasts were cleared just above, so a null latest toast shows this delete produced none,
		// even though tap still returns a started intent.
		stale.findViewById(R.id.delete).performClick();
		assertNotNull(tap(ShadowDialog.getLatestDialog(), R.id.takePhoto, stale));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
