/*
 * End-to-end tests of a logged-in seller's sales. The helpers chain the screens: home, an
 * expandable sales list, one sale, then an item page, each built by Robolectric from the intent
 * the screen before it started. Results that screens send back are handed over with receiveResult,
 * background loads are awaited with waitFor, and dialogs are answered through pressDialogButton.
 * fetch asks the server directly so a test can check the state behind the screens after accepting,
 * refusing, sending or cancelling.
 */
package com.calvolia.priceminister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.priceminister.gui.ItemMailPreviewActivity;
import com.calvolia.priceminister.gui.SaleItemPreviewActivity;
import com.calvolia.priceminister.gui.SalesExpandableListActivity;
import com.calvolia.priceminister.gui.SendMessageActivity;
import com.calvolia.priceminister.gui.SingleSaleActivity;
import com.calvolia.priceminister.gui.WebViewActivity;
import com.calvolia.priceminister.sales.SalesResponse;
import com.calvolia.priceminister.util.GetSalesTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sales of a logged-in seller. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest extends StubTestCase {

	/**
	 * Set by home(...) and used by salesList and fetch, so each test must call home first.
	 */
	private PriceMinisterAndroidActivity home;

	private PriceMinisterAndroidActivity home(String login, String password) {
		home = Robolectric.buildActivity(PriceMinisterAndroidActivity.class).setup().get();
		logIn(home, login, password);
		return home;
	}

	/**
	 * The button chosen decides which list opens: sales to confirm, current sales or
	 * notifications.
	 */
	private SalesExpandableListActivity salesList(int button) {
		home.findViewById(button).performClick();
		return open(SalesExpandableListActivity.class, nextStarted(home));
	}

	private static SingleSaleActivity openSale(SalesExpandableListActivity list, int group) {
		ExpandableListView sales = list.findViewById(R.id.expandableList);
		// performItemClick takes a flat position, so group's packed position is converted first;
		// expanded children above a group would otherwise shift the index.
		sales.performItemClick(null, sales.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		SingleSaleActivity sale = open(SingleSaleActivity.class, shadowOf(list).getNextStartedActivity());
		ListView items = sale.findViewById(R.id.itemList);
		waitFor(() -> items.getAdapter() != null);
		return sale;
	}

	/**
	 * Builds a new row from the adapter's current data, with no recycled view, so its buttons can
	 * be clicked directly.
	 */
	private static View itemRow(SingleSaleActivity sale, int position) {
		ListView items = sale.findViewById(R.id.itemList);
		return items.getAdapter().getView(position, null, items);
	}

	/** Waits until the sale's page has shown all its items again, the one given without its confirm buttons. */
	private static void waitForDecided(SingleSaleActivity sale, int position, int button) {
		ListView items = sale.findViewById(R.id.itemList);
		// Two items must be shown again and the given item's button must be gone, since the page
		// reloads after each decision.
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2 && itemRow(sale, position).findViewById(button) == null);
	}

	/**
	 * Runs a GetSalesTask directly and keeps its first result in a one-element array, because the
	 * anonymous callback cannot assign a local variable. If the task never delivers a non-null
	 * result, waitFor keeps waiting.
	 */
	private SalesResponse fetch(String api, String url) {
		final SalesResponse[] result = new SalesResponse[1];
		new GetSalesTask(home, new com.calvolia.priceminister.util.AsyncTaskComplete() {
			public <T> void onAsyncTaskComplete(T... r) {
				result[0] = (SalesResponse) r[0];
			}
		}, api, false).execute(url);
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/**
	 * The first seller has one sale to confirm and one notification. The second seller has
	 * neither, so the counters go GONE; the looper is idled after the user info arrives so work
	 * posted on the main thread has run before the check.
	 */
	@Test
	public void countersFollowTheSalesToConfirmAndTheNotifications() {
		home("alice", "alice-pwd");
		TextView toConfirm = home.findViewById(R.id.tvSalesToConfirmCounter);
		TextView notifications = home.findViewById(R.id.tvNotificationsCounter);
		waitFor(() -> toConfirm.getVisibility() == View.VISIBLE && notifications.getVisibility() == View.VISIBLE);
		assertEquals("1", toConfirm.getText().toString());
		assertEquals("1", notifications.getText().toString());

		PriceMinisterApplication.getInstance().setLoggedOn(false);
		home("newseller", "new-pwd");
		TextView none = home.findViewById(R.id.tvSalesToConfirmCounter);
		waitFor(() -> PriceMinisterApplication.getInstance().getUserInfo() != null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, none.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tvNotificationsCounter).getVisibility());
	}

	/**
	 * The one sale to confirm holds two items: the first is accepted and the second refused, each
	 * confirmed through the dialog's positive button. The sale screen then returns RESULT_OK so
	 * the list knows to reload.
	 */
	@Test
	public void acceptedItemMovesToCurrentSalesAndRefusedOneIsGone() {
		home("alice", "alice-pwd");
		waitFor(() -> ((TextView) home.findViewById(R.id.tvSalesToConfirmCounter)).getVisibility() == View.VISIBLE);
		SalesExpandableListActivity list = salesList(R.id.btnSalesToConfirm);
		ExpandableListView sales = list.findViewById(R.id.expandableList);
		assertEquals(1, sales.getExpandableListAdapter().getGroupCount());
		assertEquals(2, sales.getExpandableListAdapter().getChildrenCount(0));

		SingleSaleActivity sale = openSale(list, 0);
		itemRow(sale, 0).findViewById(R.id.btnAccept).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForDecided(sale, 0, R.id.btnAccept);
		itemRow(sale, 1).findViewById(R.id.btnRefuse).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForDecided(sale, 1, R.id.btnRefuse);
		assertEquals(Activity.RESULT_OK, shadowOf(sale).getResultCode());

		// No reminder: the buyer's address is shown.
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		LinearLayout shipping = sale.findViewById(R.id.shippingInfo);
		waitFor(() -> shipping.findViewById(R.id.tvAddress1) != null);
		assertEquals("12 rue des Lilas", ((TextView) shipping.findViewById(R.id.tvAddress1)).getText().toString());

		// Back on the list, which asks again and closes: no sale is left to confirm.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor(list::isFinishing);
		// The server now has no sale to confirm and two current sales, the first holding only the
		// accepted item 9001, so the refused item is gone.
		assertEquals(0, fetch(API.GET_NEW_SALES, API.getNewSalesUrl("alice", "alice-pwd")).getSales().size());
		SalesResponse current = fetch(API.GET_CURRENT_SALES, API.getCurrentSalesUrl("alice", "alice-pwd"));
		assertEquals(2, current.getSales().size());
		assertEquals("9001", current.getSales().get(0).getItems().get(0).getItemId());
		assertEquals(1, current.getSales().get(0).getItems().size());
	}

	@Test
	public void notificationsListTheItemsWithTheirCauses() {
		home("alice", "alice-pwd");
		// The reminder icon is hidden on rows of the to-confirm list and shown on rows of the
		// notifications list.
		ExpandableListView toConfirm = salesList(R.id.btnSalesToConfirm).findViewById(R.id.expandableList);
		waitFor(() -> toConfirm.getExpandableListAdapter() != null);
		assertEquals(View.GONE, toConfirm.getExpandableListAdapter().getChildView(0, 0, true, null, toConfirm).findViewById(R.id.imgReminder).getVisibility());
		waitFor(() -> ((TextView) home.findViewById(R.id.tvNotificationsCounter)).getVisibility() == View.VISIBLE);
		SalesExpandableListActivity list = salesList(R.id.btnMyNotifications);
		ExpandableListView sales = list.findViewById(R.id.expandableList);
		View child = sales.getExpandableListAdapter().getChildView(0, 0, true, null, sales);
		assertEquals("The Little Prince", ((TextView) child.findViewById(R.id.txtHeadline)).getText().toString());
		assertEquals(View.VISIBLE, child.findViewById(R.id.imgReminder).getVisibility());
		// The causes come from the sales-to-do reply that the application keeps.
		assertEquals("Ship the item", PriceMinisterApplication.getInstance().getSalesToDoResponse().getSales().get(0).getItems().get(0).getCauses().get(0));
	}

	@Test
	public void currentSaleShowsItsShippingSlipAndHelp() {
		home("alice", "alice-pwd");
		SalesExpandableListActivity list = salesList(R.id.btnCurrentSales);
		SingleSaleActivity sale = openSale(list, 0);
		LinearLayout shipping = sale.findViewById(R.id.shippingInfo);
		// The shipping block fills in after its own load, so the test waits for the slip view
		// before clicking it.
		waitFor(() -> shipping.findViewById(R.id.viewSlip) != null);
		assertEquals("Tracked", ((TextView) shipping.findViewById(R.id.tvShippingMode)).getText().toString());
		shipping.findViewById(R.id.viewSlip).performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
		shipping.findViewById(R.id.imgHelp).performClick();
		Intent help = shadowOf(sale).getNextStartedActivity();
		// The help icon opens the web view on the help page built from HELP_MS_HOWTO_SEND_ORDER.
		assertEquals(API.getHelpUrl(API.HELP_MS_HOWTO_SEND_ORDER), help.getStringExtra("url"));
	}

	/**
	 * Opens the first item of the first current sale and waits until its log has rows, since the
	 * log loads in the background.
	 */
	private SaleItemPreviewActivity itemPage() {
		home("alice", "alice-pwd");
		SingleSaleActivity sale = openSale(salesList(R.id.btnCurrentSales), 0);
		itemRow(sale, 0).performClick();
		SaleItemPreviewActivity page = open(SaleItemPreviewActivity.class, shadowOf(sale).getNextStartedActivity());
		LinearLayout logs = page.findViewById(R.id.itemLogLayout);
		waitFor(() -> logs.getChildCount() > 0);
		return page;
	}

	@Test
	public void itemPageShowsItsStateLogAndMails() {
		SaleItemPreviewActivity page = itemPage();
		assertEquals("Accepted: ship the item to the buyer", ((TextView) page.findViewById(R.id.tvItemStateLabel)).getText().toString());
		LinearLayout logs = page.findViewById(R.id.itemLogLayout);
		assertEquals(2, logs.getChildCount());
		// Newest first: the buyer's mail, then the acceptance.
		assertEquals("Delivery", ((TextView) logs.getChildAt(0).findViewById(R.id.tvObject)).getText().toString());
		assertEquals("Sale accepted by the seller", ((TextView) logs.getChildAt(1).findViewById(R.id.tvDescription)).getText().toString());

		logs.getChildAt(0).performClick();
		ItemMailPreviewActivity mail = open(ItemMailPreviewActivity.class, shadowOf(page).getNextStartedActivity());
		assertEquals("Could you send it before Friday?", ((TextView) mail.findViewById(R.id.tvContent)).getText().toString());
	}

	/**
	 * Opens the send screen from the given menu item, types the text and presses send; it returns
	 * without waiting for the reply.
	 */
	private SendMessageActivity write(SaleItemPreviewActivity page, int menuItem, String text) {
		shadowOf(page).clickMenuItem(menuItem);
		SendMessageActivity send = open(SendMessageActivity.class, shadowOf(page).getNextStartedActivity());
		((EditText) send.findViewById(R.id.txtMsg)).setText(text);
		send.findViewById(R.id.btnSend).performClick();
		return send;
	}

	@Test
	public void messagesToTheBuyerAndTheMarketplaceJoinTheItemsMails() {
		SaleItemPreviewActivity page = itemPage();
		// A message of spaces only is not sent: the test waits for the latest dialog to close, and
		// the send screen stays open.
		SendMessageActivity empty = write(page, 5, "  ");
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertFalse(empty.isFinishing());

		SendMessageActivity send = write(page, 5, "It leaves tomorrow");
		waitFor(send::isFinishing);
		assertEquals("SENT", shadowOf(send).getResultIntent().getStringExtra("status"));
		// Handing the send result back makes the item page reload, and the sent message becomes a
		// third log row.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(send).getResultIntent());
		LinearLayout logs = page.findViewById(R.id.itemLogLayout);
		waitFor(() -> logs.getChildCount() == 3);

		// Menu item 4 sends the second kind of message; only its SENT status is checked, not the
		// log.
		send = write(page, 4, "Where is the slip?");
		waitFor(send::isFinishing);
		assertEquals("SENT", shadowOf(send).getResultIntent().getStringExtra("status"));
	}

	@Test
	public void cancellingTheSaleShowsOnTheItemPage() {
		SaleItemPreviewActivity page = itemPage();
		// Menu item 6 asks for confirmation; the positive answer opens the send screen, where the
		// reason is typed and sent.
		shadowOf(page).clickMenuItem(6);
		assertEquals("Do you want to cancel this sale?", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		SendMessageActivity send = open(SendMessageActivity.class, shadowOf(page).getNextStartedActivity());
		((EditText) send.findViewById(R.id.txtMsg)).setText("Out of stock");
		send.findViewById(R.id.btnSend).performClick();
		waitFor(send::isFinishing);
		assertEquals("CANCELLED", shadowOf(send).getResultIntent().getStringExtra("status"));
		// With the CANCELLED result handed back, the page reloads its state and sets its own
		// result, which carries the item id 9003.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(send).getResultIntent());
		TextView state = page.findViewById(R.id.tvItemStateLabel);
		waitFor(() -> state.getText().toString().equals("Cancelled"));
		assertEquals("9003", shadowOf(page).getResultIntent().getStringExtra("itemid"));
	}
}
