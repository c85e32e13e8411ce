/*
 * Drives the seller side through real activities: publishing a product from the sell form, the
 * seller's listings, a listing's page with edit, share and delete in its menu, and adding and
 * removing photos. Login state, user details and adverts live on the shared application object, so
 * tests log in through a main screen first, and later steps rely on what earlier ones stored.
 * Screens started for a result are opened from the captured intent, and their results are handed
 * back by hand with receiveResult.
 */
package com.calvolia.priceminister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvolia.priceminister.gui.LoginActivity;
import com.calvolia.priceminister.gui.MyAdPhotosPreviewActivity;
import com.calvolia.priceminister.gui.MyAdPreviewActivity;
import com.calvolia.priceminister.gui.MyAdsActivity;
import com.calvolia.priceminister.gui.SellYoursActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Selling: put a product on sale, my listings, a listing's page, its photos. */
@RunWith(RobolectricTestRunner.class)
public class SellingTest extends StubTestCase {

	/**
	 * Opens the form in mode 0 for the given product id, with the same extras the product page's
	 * sell button sets.
	 */
	private SellYoursActivity sellForm(String productId) {
		return Robolectric.buildActivity(SellYoursActivity.class,
				new Intent().putExtra("mode", 0).putExtra("productid", productId)).setup().get();
	}

	/**
	 * Setting the price text alone must enable the publish button once the main looper has run its
	 * posted work. If the form still refuses the price, the assertion stops the test before the
	 * click.
	 */
	private static void publish(SellYoursActivity form, String price) {
		((EditText) form.findViewById(R.id.txtPrice)).setText(price);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.findViewById(R.id.btnPublish).isEnabled());
		form.findViewById(R.id.btnPublish).performClick();
	}

	@Test
	public void sellingAProductTellsAFirstListingFromANewOne() {
		// A main screen is built first because logging in later needs one. While logged out,
		// publishing starts the login screen instead of listing the product.
		PriceMinisterAndroidActivity home = Robolectric.buildActivity(PriceMinisterAndroidActivity.class).setup().get();
		SellYoursActivity form = sellForm("1004");
		publish(form, "12,5");
		assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		// Logged in as newseller, the condition spinner has four entries with "Like new"
		// preselected, and "12,5" with a comma is accepted as a price. The first sale returns to
		// the main screen with isFirstSale 1; a later one for another product returns 0.
		logIn(home, "newseller", "new-pwd");
		form = sellForm("1004");
		Spinner conditions = form.findViewById(R.id.spnCondition);
		assertEquals(4, conditions.getCount());
		assertEquals("Like new", conditions.getSelectedItem());
		publish(form, "12,5");
		Intent main = nextStarted(form);
		assertEquals(PriceMinisterAndroidActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("isFirstSale", -1));

		form = sellForm("1003");
		publish(form, "20");
		assertEquals(0, nextStarted(form).getIntExtra("isFirstSale", -1));
	}

	@Test
	public void refusedListingShowsTheErrorDialog() {
		logIn(Robolectric.buildActivity(PriceMinisterAndroidActivity.class).setup().get(), "newseller", "new-pwd");
		SellYoursActivity form = sellForm("9999");
		publish(form, "5");
		// ProgressDialog is itself an AlertDialog, so the wait excludes it. Only the error dialog
		// that follows can match, and it carries the service's message while the form stays open.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertEquals("Unknown product: 9999", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
	}

	/**
	 * Logs in on a fresh main screen, clicks the listings button and opens the listings screen
	 * from the intent it started.
	 */
	private MyAdsActivity myListings(String login, String password) {
		PriceMinisterAndroidActivity home = Robolectric.buildActivity(PriceMinisterAndroidActivity.class).setup().get();
		logIn(home, login, password);
		home.findViewById(R.id.btnMyListings).performClick();
		return open(MyAdsActivity.class, nextStarted(home));
	}

	@Test
	public void myListingsShowTheSellersListingsOrNothing() {
		MyAdsActivity ads = myListings("alice", "alice-pwd");
		assertEquals(2, ads.getListAdapter().getCount());
		View row = ads.getListAdapter().getView(1, null, ads.getListView());
		assertEquals("The Prince of Tides", ((TextView) row.findViewById(R.id.tvHeadline)).getText().toString());
		assertEquals("Like new", ((TextView) row.findViewById(R.id.tvQuality)).getText().toString());

		// Logging out first makes the next login run again as newseller. Once that seller's
		// adverts are stored and the looper is idle, no listings screen has been started.
		app().setLoggedOn(false);
		PriceMinisterAndroidActivity home = Robolectric.buildActivity(PriceMinisterAndroidActivity.class).setup().get();
		logIn(home, "newseller", "new-pwd");
		home.findViewById(R.id.btnMyListings).performClick();
		waitFor(() -> app().getMyAdverts() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Kept so the delete step can hand the listings screen the very intent that started the
	 * listing page.
	 */
	private Intent previewIntent;

	/**
	 * A click on the row starts the listing page. The controller is returned so callers can reach
	 * the activity.
	 */
	private ActivityController<MyAdPreviewActivity> listingPage(MyAdsActivity ads, int position) {
		shadowOf(ads.getListView()).performItemClick(position);
		previewIntent = shadowOf(ads).getNextStartedActivity();
		return Robolectric.buildActivity(MyAdPreviewActivity.class, previewIntent).setup();
	}

	@Test
	public void listingPageEditsSharesAndDeletesTheListing() {
		MyAdsActivity ads = myListings("alice", "alice-pwd");
		MyAdPreviewActivity page = listingPage(ads, 0).get();
		assertEquals("7.50 €", ((TextView) page.findViewById(R.id.tvPrice)).getText().toString());
		assertEquals("New", ((TextView) page.findViewById(R.id.tvState)).getText().toString());

		// Menu item 8 starts the form with mode 1. It is opened once with the user details
		// cleared, to show that the price "7.50" is still filled in, and again after they are
		// restored.
		shadowOf(page).clickMenuItem(8);
		Intent editIntent = shadowOf(page).getNextStartedActivity();
		assertEquals(1, editIntent.getIntExtra("mode", -1));
		// Before the account's details are cached, the form still opens on the listing.
		com.calvolia.priceminister.quicksale.UserInfoResponse info = app().getUserInfo();
		app().setUserInfo(null);
		assertEquals("7.50", ((EditText) open(SellYoursActivity.class, editIntent).findViewById(R.id.txtPrice)).getText().toString());
		app().setUserInfo(info);
		SellYoursActivity edit = open(SellYoursActivity.class, editIntent);
		assertEquals("7.50", ((EditText) edit.findViewById(R.id.txtPrice)).getText().toString());
		// Publishing 8.05 finishes the form with RESULT_OK. Handing that result to the page makes
		// it reload and show "8.05 €".
		publish(edit, "8.05");
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(page).receiveResult(editIntent, Activity.RESULT_OK, null);
		TextView price = page.findViewById(R.id.tvPrice);
		waitFor(() -> price.getText().toString().equals("8.05 €"));

		// Menu item 10 starts an intent whose "url" is the Twitter share URL. It is built from the
		// encoded my_ad text plus a space, followed by the product's address on the local server.
		shadowOf(page).clickMenuItem(10);
		String share = shadowOf(page).getNextStartedActivity().getStringExtra("url");
		assertEquals(API.getTwitterShareUrl(API.encodeURL(page.getString(R.string.my_ad) + " ") + "http://localhost:8181/product/1001"), share);

		// Menu item 12 asks for confirmation. After the positive button, the page finishes with
		// "adremoved" set, and passing that result to the listings screen drops its count from 2
		// to 1.
		shadowOf(page).clickMenuItem(12);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(page::isFinishing);
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("adremoved", false));
		shadowOf(ads).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		waitFor(() -> ads.getListAdapter().getCount() == 1);
	}

	/** Chooses a photo source in the screen's add-photo dialog and answers the intent it starts. */
	private static Intent photoSource(Activity screen, int choice) {
		shadowOf(screen).clickMenuItem(9);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Choice 0 starts camera capture and choice 1 the image library, as the assertions in the
		// photo test show.
		shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(choice);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void photoFromTheCameraIsAddedThenDeletedFromTheGallery() throws Exception {
		MyAdsActivity ads = myListings("alice", "alice-pwd");
		MyAdPreviewActivity page = listingPage(ads, 0).get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.llNoPhoto).getVisibility());
		// The library lists the user's own pictures, on external storage.
		assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoSource(page, 1).getData());

		Intent camera = photoSource(page, 0);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs: the test writes an 8×8 JPEG itself to the EXTRA_OUTPUT path the page
		// chose, then answers OK with an empty intent. The page must therefore find the photo by
		// that path, not in the result data.
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Gallery gallery = page.findViewById(R.id.imgGallery);
		waitFor(() -> gallery.getVisibility() == View.VISIBLE && gallery.getAdapter() != null && gallery.getAdapter().getCount() == 1);

		// Clicking the single photo starts the photos screen, whose "images" extra lists one file.
		gallery.performItemClick(null, 0, 0);
		Intent photosIntent = shadowOf(page).getNextStartedActivity();
		MyAdPhotosPreviewActivity photos = open(MyAdPhotosPreviewActivity.class, photosIntent);
		assertEquals(1, photosIntent.getStringArrayExtra("images").length);
		assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoSource(photos, 1).getData());
		// A photo taken from this screen goes back to the listing's page, as the library's does.
		MyAdPhotosPreviewActivity taking = open(MyAdPhotosPreviewActivity.class, photosIntent);
		Intent secondCamera = photoSource(taking, 0);
		shadowOf(taking).receiveResult(secondCamera, Activity.RESULT_OK, new Intent());
		assertTrue(taking.isFinishing());
		assertEquals(((android.net.Uri) secondCamera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath(),
				shadowOf(taking).getResultIntent().getStringExtra("filename"));
		// Menu item 13 deletes after confirmation. Passing the photos screen's result to the page
		// brings back the no-photo placeholder.
		shadowOf(photos).clickMenuItem(13);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(photos::isFinishing);
		shadowOf(page).receiveResult(photosIntent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		waitFor(() -> page.findViewById(R.id.llNoPhoto).getVisibility() == View.VISIBLE);
	}
}
