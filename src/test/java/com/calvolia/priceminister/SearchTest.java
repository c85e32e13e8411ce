/*
 * Drives the main screen's search end to end under Robolectric: keyword and barcode searches, the
 * result list's category and price filters, how list rows are reused, and the product page with
 * its offer tabs and sell button. Each test clicks real views, reads the intent the screen
 * started, opens the next activity from that intent and checks the shared application state
 * (app()) that the activities fill from service responses. The search helper builds a new main
 * screen on every call. The application object is the same within a test, so the product preview
 * and responses it holds are replaced by each later search.
 */
package com.calvolia.priceminister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.priceminister.gui.AdvertsListActivity;
import com.calvolia.priceminister.gui.BestOffersPreviewActivity;
import com.calvolia.priceminister.gui.CategoryDialogListActivity;
import com.calvolia.priceminister.gui.ProductListActivity;
import com.calvolia.priceminister.gui.ProductPreviewActivity;
import com.calvolia.priceminister.gui.SellYoursActivity;
import com.calvolia.priceminister.gui.WebViewActivity;
import com.calvolia.priceminister.product.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searches, run from the main screen with the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StubTestCase {

	/**
	 * Builds and sets up a fresh main screen, types the text into the keyword field and clicks
	 * search. The screen is returned so callers can read what it started.
	 */
	private PriceMinisterAndroidActivity search(String text) {
		PriceMinisterAndroidActivity home = Robolectric.buildActivity(PriceMinisterAndroidActivity.class).setup().get();
		((EditText) home.findViewById(R.id.txtKw)).setText(text);
		home.findViewById(R.id.searchBtn).performClick();
		return home;
	}

	/**
	 * Three hits for "prince" start the list with the keyword as the "kw" extra. The single hit
	 * for "little prince" is checked only through the product preview the search leaves on the
	 * application, not through the intent.
	 */
	@Test
	public void keywordSearchOpensTheListForSeveralHitsAndThePageForOne() {
		Intent list = nextStarted(search("prince"));
		assertEquals("prince", list.getStringExtra("kw"));
		ProductListActivity results = open(ProductListActivity.class, list);
		assertEquals(3, results.getListAdapter().getCount());

		nextStarted(search("little prince"));
		assertEquals("1001", app().getProductPreview().getProductId());
	}

	@Test
	public void keywordSearchWithoutHitsOrTextOpensNothing() {
		PriceMinisterAndroidActivity home = search("unicorn saddle");
		// The search finishes off the main thread, so the test waits until a response is stored.
		// Only then does it check that the product list is empty and that nothing was started.
		waitFor(() -> app().getProductSearchResponse() != null);
		assertEquals(0, app().getProductSearchResponse().getProductList().size());
		assertNull(shadowOf(home).getNextStartedActivity());
		// "No product found." closes by itself after its 3 seconds.
		TextView message = lastMessage();
		assertEquals(home.getString(R.string.search_no_results), message.getText().toString());
		assertTrue(message.isAttachedToWindow());
		waitFor(() -> !message.isAttachedToWindow());

		// With empty text, the main looper is idled so any work the click posted has run before
		// the test asserts that no activity was started.
		home = search("");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void barcodeFromTheFieldOrTheScannerLooksUpThenPricesTheProduct() {
		// A 13-digit code typed in the keyword field ends with product 1001 as the preview and an
		// offer total of "3". So both the product and its offer counts were fetched before the
		// next screen started.
		nextStarted(search("9782070612758"));
		Product product = app().getProductPreview();
		assertEquals("1001", product.getProductId());
		assertEquals("3", product.getOfferCount().getTotal());

		PriceMinisterAndroidActivity home = Robolectric.buildActivity(PriceMinisterAndroidActivity.class).setup().get();
		// The scan button must start an intent with the app's scan action. The test then returns a
		// result carrying a "SCAN_RESULT" extra itself, and the main screen carries on with that
		// code to product 1002.
		home.findViewById(R.id.btnScanBarcode).performClick();
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals(API.PRICEMINISTER_SCAN_INTENT, scan.getAction());
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0553268880"));
		nextStarted(home);
		assertEquals("1002", app().getProductPreview().getProductId());
	}

	@Test
	public void resultListNarrowsByCategoryAndFilterAndClearsBack() {
		ProductListActivity results = open(ProductListActivity.class, nextStarted(search("prince")));
		// Row 0 is built straight through the adapter with no view to reuse, so the headline and
		// the "3.20 €" price formatting are checked on a fresh row.
		View row = results.getListAdapter().getView(0, null, results.getListView());
		assertEquals("The Little Prince", ((TextView) row.findViewById(R.id.tvHeadline)).getText().toString());
		assertEquals("3.20 €", ((TextView) row.findViewById(R.id.tvBestPrice)).getText().toString());

		// With no category chosen, the sort button starts the chooser for a result. The chooser
		// lists two categories, and picking the first sets RESULT_OK and stores "Books" as the
		// selected category on the application.
		results.findViewById(R.id.btnSort).performClick();
		CategoryDialogListActivity categories = open(CategoryDialogListActivity.class, shadowOf(results).getNextStartedActivityForResult().intent);
		ListView list = categories.getListView();
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
		assertEquals("Books", app().getSelectedCategory().getLabel());

		// The chooser's result is handed to the list by hand with null data, which works because
		// the choice is read from the application. The list searches again within the category:
		// the count drops from 3 to 2, and the bar's first child shows the label.
		shadowOf(results).receiveResult(new Intent(results, CategoryDialogListActivity.class), Activity.RESULT_OK, null);
		waitFor(() -> results.getListAdapter().getCount() == 2);
		LinearLayout bar = results.findViewById(R.id.filterBarContainer);
		assertEquals("Books", ((TextView) bar.getChildAt(0)).getText().toString());

		// With a category chosen, the sort button offers the price filter instead.
		results.findViewById(R.id.btnSort).performClick();
		// Item 0 of the sort dialog starts the chooser again, now listing filter values, the first
		// being "Under 10€".
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(0);
		CategoryDialogListActivity values = open(CategoryDialogListActivity.class, shadowOf(results).getNextStartedActivityForResult().intent);
		assertEquals("Under 10€", ((TextView) values.getListAdapter().getView(0, null, values.getListView()).findViewById(R.id.tvName)).getText().toString());
		// Instead of clicking a value, the test sets the selection on the application directly. It
		// keeps the current adapter so the wait below can tell when a new one has replaced it.
		app().setSelectedCategory(app().getAvailableCategories().get(0));
		android.widget.ListAdapter inBooks = results.getListAdapter();
		shadowOf(results).receiveResult(new Intent(results, CategoryDialogListActivity.class), Activity.RESULT_OK, null);
		// The bar shows the filter at once; its results, and their navigation, come after.
		waitFor(() -> bar.getChildCount() == 3 && results.getListAdapter() != inBooks);
		// Once the price filter is applied, a further sort click has nothing left to offer and
		// shows the no-more-filters message instead.
		results.findViewById(R.id.btnSort).performClick();
		assertEquals(results.getString(R.string.no_more_filters), lastMessage().getText().toString());

		// Clearing brings back the three unfiltered results and removes every label from the bar.
		results.findViewById(R.id.btnClearFilter).performClick();
		waitFor(() -> results.getListAdapter().getCount() == 3);
		assertEquals(0, bar.getChildCount());

		results.findViewById(R.id.imgHelp).performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRowUsedAgainForAProductWithoutPictureShowsNone() {
		String offers = "<offercounts><new>1</new><used>0</used></offercounts>";
		// The response is parsed from inline XML and set on the application, so the list opens
		// with no search. Product 1 has a picture on the web-service server; product 2 has none.
		app().setProductSearchResponse(new XmlParser().parseProductResponse("<response><products>"
				+ "<product><productid>1</productid><image><url>" + API.WS_SERVER + "images/product.png</url></image>" + offers + "</product>"
				+ "<product><productid>2</productid>" + offers + "</product></products></response>"));
		ProductListActivity results = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		View row = results.getListAdapter().getView(0, null, results.getListView());
		android.widget.ImageView picture = row.findViewById(R.id.imgProduct);
		// The picture loads asynchronously. Once row 0 shows a bitmap, that same view is passed
		// back as the view to reuse for row 1.
		waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		// The adapter must reuse the given view, and for a product without a picture it must clear
		// both the image tag and the bitmap, so the earlier product's picture does not stay on the
		// row.
		assertTrue(row == results.getListAdapter().getView(1, row, results.getListView()));
		assertNull(picture.getTag());
		assertTrue(!(picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
	}

	@Test
	public void productPageShowsItsPricesAndOpensItsOffersAndTheSellForm() {
		nextStarted(search("little prince"));
		// The page is built with no extras; it reads the preview that the "little prince" search
		// left on the application.
		ProductPreviewActivity page = Robolectric.buildActivity(ProductPreviewActivity.class).setup().get();
		assertEquals("7.50 €", ((TextView) page.findViewById(R.id.tvPriceNew)).getText().toString());
		assertEquals("3.20 €", ((TextView) page.findViewById(R.id.tvPriceUsed)).getText().toString());
		android.widget.ImageView picture = page.findViewById(R.id.imgProduct);
		waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		// The best-offer click loads the adverts before starting the offers screen: three in all,
		// the first at 3.20, split into one new and two used. The intent carries the product id as
		// "product".
		page.findViewById(R.id.llBestOffer).performClick();
		Intent offersIntent = nextStarted(page);
		assertEquals(3, app().getAdvertsResponse().getAllAdverts().size());
		assertEquals("3.20", app().getAdvertsResponse().getAllAdverts().get(0).getPrice().getAmount());
		assertEquals(1, app().getAdvertsResponse().getNewAdverts().size());
		assertEquals(2, app().getAdvertsResponse().getUsedAdverts().size());
		assertEquals(BestOffersPreviewActivity.class.getName(), offersIntent.getComponent().getClassName());
		assertEquals("1001", offersIntent.getStringExtra("product"));
		BestOffersPreviewActivity offers = open(BestOffersPreviewActivity.class, offersIntent);
		android.widget.TabHost tabs = offers.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertTrue(tabs.getTabWidget().getChildAt(1).isEnabled());
		// Each tab shows its list as the tab's activity, started from the tab's intent.
		tabs.setCurrentTab(2);
		// The tab's content intent is taken from Robolectric's tab spec shadow, and the list
		// activity is built from it by hand. Its first row shows the seller, the price and the
		// condition.
		Intent usedTab = org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowTabHost.ShadowTabSpec>extract(
				shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		AdvertsListActivity used = Robolectric.buildActivity(AdvertsListActivity.class, usedTab).setup().get();
		View row = used.getListAdapter().getView(0, null, used.getListView());
		assertEquals("bob", ((TextView) row.findViewById(R.id.tvSoldBy)).getText().toString());
		assertEquals("3.20 €", ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());
		assertEquals("Good", ((TextView) row.findViewById(R.id.tvType)).getText().toString());

		// The sell button starts the form with the product id and mode 0, the same mode the
		// selling tests use for a new sale.
		page.findViewById(R.id.btnSellYours).performClick();
		Intent sell = shadowOf(page).getNextStartedActivity();
		assertEquals(SellYoursActivity.class.getName(), sell.getComponent().getClassName());
		assertEquals("1001", sell.getStringExtra("productid"));
		assertTrue(sell.getIntExtra("mode", -1) == 0);
	}
}
