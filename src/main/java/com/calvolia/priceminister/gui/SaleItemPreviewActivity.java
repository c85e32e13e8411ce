/*
 * Shows one sold item: product, price, buyer, reference and a timeline of mails, messages and item
 * logs. The item info comes first from the application singleton's cached preview; when that is
 * null, GetItemInfosTask fetches it and hands the response back through onAsyncTaskComplete, which
 * renders it with setItemData. The options menu always offers a reminder entry; it shows contact
 * and cancel entries only when the server lists them as available actions. Each of those entries
 * opens SendMessageActivity for a result, and a RESULT_OK reply triggers a reload. A reminder is
 * set through a today/tomorrow choice followed by a time picker, and a time already past today is
 * refused.
 */
package com.calvolia.priceminister.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.item.AbstractLog;
import com.calvolia.priceminister.item.Action;
import com.calvolia.priceminister.item.ItemInfo;
import com.calvolia.priceminister.item.ItemInfoResponse;
import com.calvolia.priceminister.item.ItemLog;
import com.calvolia.priceminister.item.Mail;
import com.calvolia.priceminister.item.Message;
import com.calvolia.priceminister.reminder.MyTimePickerDialog;
import com.calvolia.priceminister.reminder.ReminderManager;
import com.calvolia.priceminister.sales.Item;
import com.calvolia.priceminister.util.AsyncTaskComplete;
import com.calvolia.priceminister.util.CustomDialog;
import com.calvolia.priceminister.util.GetItemInfosTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;
import com.calvolia.priceminister.util.ViewUtils;

import java.util.Calendar;
import java.util.Iterator;

/**
 * Implements AsyncTaskComplete so GetItemInfosTask can deliver its ItemInfoResponse back to
 * onAsyncTaskComplete.
 */
public class SaleItemPreviewActivity extends BaseActivity implements
		AsyncTaskComplete {

	/**
	 * The info currently on screen. It is null until the cache or a fetch supplies it, and
	 * setItemData replaces it. onPrepareOptionsMenu and the contact-PriceMinister handler read it.
	 */
	private ItemInfo itemInfo;

	private TextView tvHeadline;
	private ImageView imgHelp;
	private TextView tvCaption;
	private TextView tvPriceQuality;
	private TextView tvReference;
	private TextView tvBuyer;
	private TextView tvComment;
	private TextView tvItemStateLabel;

	private String saleId;
	LayoutInflater li;
	/**
	 * Holds the timeline rows; setItemData empties and refills it on every render.
	 */
	LinearLayout itemLogLayout;
	private LinearLayout.LayoutParams itemsLayoutParams;
	private String userName;
	private String buyer;

	private ReminderManager reminderManager;
	/**
	 * Holds the index picked in the today/tomorrow dialog. It is passed to MyTimePickerDialog and
	 * to createItemReminder, and onTimeSet reads it to decide whether past-time checking applies.
	 */
	private int selectedDay = 0;// 0 : today, 1: tomorrow

	/**
	 * Static, so it is shared by every instance of this screen. It is refilled from the singleton
	 * in onCreate and, when null, in loadData. The menu handlers and reminders use it.
	 */
	private static Item item;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide what
	 * to do with each reply.
	 */
	private final int REQUEST_CODE_CONTACT_PRICEMINISTER = 1;
	private final int REQUEST_CODE_CONTACT_BUYER = 2;
	private final int REQUEST_CODE_CANCEL_SALE = 3;

	/**
	 * Shows title and message in the shared success dialog; used for both reminder errors and
	 * reminder confirmations.
	 */
	private void showAlertBox(String title, String msg) {
		ViewUtils.showSuccessDialog(SaleItemPreviewActivity.this, title, msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sale_item_preview_activity);
		itemLogLayout = (LinearLayout) findViewById(R.id.itemLogLayout);
		itemsLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adds 5 units of top and bottom margin, with none on the sides.
		itemsLayoutParams.setMargins(0, 5, 0, 5);

		tvHeadline = (TextView) findViewById(R.id.tvHeadline);
		tvCaption = (TextView) findViewById(R.id.tvCaption);

		tvPriceQuality = (TextView) findViewById(R.id.tvPriceQuality);
		tvReference = (TextView) findViewById(R.id.tvReference);
		tvBuyer = (TextView) findViewById(R.id.tvBuyer);
		tvComment = (TextView) findViewById(R.id.tvComment);
		tvItemStateLabel = (TextView) findViewById(R.id.tvItemStateLabel);

		// Read once here and passed later to createItemReminder as the reminder's user.
		userName = PriceMinisterApplication.getInstance().getUserName();

		imgHelp = (ImageView) findViewById(R.id.imgHelp);
		// The help icon opens the contact-rules help page inside WebViewActivity rather than an
		// external browser.
		imgHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(SaleItemPreviewActivity.this,
						WebViewActivity.class);
				browserIntent.putExtra("url",
						API.getHelpUrl(API.HELP_MS_CONTACT_RULES));
				browserIntent.putExtra("title",
						getString(R.string.help));
				startActivity(browserIntent);
			}
		});

		// A cached preview lets the screen fill at once without a network call.
		itemInfo = PriceMinisterApplication.getInstance()
				.getSaleItemInfoPreview();

		item = PriceMinisterApplication.getInstance().getSaleItemPreview();
		// saleId and buyer are read before setItemData runs because it prints both, as the
		// reference suffix and the buyer name.
		saleId = getIntent().getStringExtra("purchaseid");
		buyer = getIntent().getStringExtra("buyer");
		if (itemInfo != null) {
			setItemData(itemInfo);
		} else {
			loadData();
		}

		reminderManager = ReminderManager.getInstance(this);

		// Default result for the caller. Only a successful sale cancellation replaces it, with
		// RESULT_OK.
		setResult(RESULT_FIRST_USER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, so returning from a child screen tags the page again.
		sendPageTag("MesVentes::SuiviArticleVendu", "6");
	}

	/**
	 * Fetches fresh info using the stored credentials and the item id. The response arrives later
	 * in onAsyncTaskComplete, not here.
	 */
	private void loadData() {

		String userName = PriceMinisterApplication.getInstance().getUserName();
		String pwd = PriceMinisterApplication.getInstance().getPassword();

		// The static item may be null for a new instance, so it falls back to the singleton's
		// preview item.
		if (item == null)
			item = PriceMinisterApplication.getInstance().getSaleItemPreview();
		if (item != null) {
			GetItemInfosTask task = new GetItemInfosTask(
					SaleItemPreviewActivity.this, this, 0, true);

			task.execute(API.getItemInfosUrl(userName, pwd, item.getItemId()));
		} else {
			// Without an item there is nothing to fetch, so the screen closes.
			finish();
		}
	}

	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The item ids must match the cases in onOptionsItemSelected and the ids re-added in
		// onPrepareOptionsMenu.
		menu.add(0, API.MENU_ADD_REMINDER, 0, getString(R.string.add_reminder));

		// The contact-group entries added here are removed again in onPrepareOptionsMenu before
		// the menu shows.
		menu.add(API.MENU_GROUP_CONTACT, API.MENU_CONTACT_PRICEMINISTER, 0, getString(R.string.contact_priceminister));
		menu.add(API.MENU_GROUP_CONTACT, API.MENU_CONTACT_BUYER, 0, getString(R.string.contact_buyer));
		menu.add(API.MENU_GROUP_CONTACT, API.MENU_CANCEL_SALE, 0, getString(R.string.cancel_sale_menu_item));

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		// The contact group is cleared on every preparation, so the contact and cancel entries added in
		// onCreateOptionsMenu never show on their own. Only the actions the server lists as
		// available put them back. The reminder entry (group 0) always stays.
		menu.removeGroup(API.MENU_GROUP_CONTACT);

		// With no info or no action list, only the reminder entry is left.
		if (itemInfo != null && itemInfo.getAvailableActions() != null) {
			Iterator<Action> ita = itemInfo.getAvailableActions().iterator();
			Action a;
			while (ita.hasNext()) {
				a = ita.next();

				// Each known action code adds its matching entry, and unknown codes are ignored.
				// For example, a list holding only "cancelitem" gives a menu with the reminder
				// entry and the cancel entry.
				if (a.getActionCode().equals("contactusaboutitem")) {
					menu.add(API.MENU_GROUP_CONTACT, API.MENU_CONTACT_PRICEMINISTER, 0, getString(R.string.contact_priceminister));

				} else if (a.getActionCode().equals("contactuseraboutitem")) {
					menu.add(API.MENU_GROUP_CONTACT, API.MENU_CONTACT_BUYER, 0, getString(R.string.contact_buyer));

				} else if (a.getActionCode().equals("cancelitem")) {
					menu.add(API.MENU_GROUP_CONTACT, API.MENU_CANCEL_SALE, 0, getString(R.string.cancel_sale_menu_item));
				}
			}
		}

		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case API.MENU_ADD_REMINDER:
			showTodayTomorrowDialog();
			break;

		case API.MENU_CONTACT_PRICEMINISTER:
			// This entry is only added when itemInfo is non-null, so itemInfo is set here. The
			// loop takes the first Mail in log order. If that mail's status is read, its id
			// becomes the parent id. A sent mail, any other status, or no mail at all leaves an
			// empty string. For example, a first mail with status sent gives "".
			String mailParrentId = "";

			Iterator<AbstractLog> it = itemInfo.getAllLogs().iterator();
			AbstractLog tmp;
			Mail mail = null;
			while (it.hasNext()) {
				tmp = it.next();
				if (tmp instanceof Mail) {
					mail = (Mail) tmp;
					break;
				}
			}

			if (mail != null) {
				if (mail.getStatus().equals(API.MAIL_STATUS_READ)) {
					mailParrentId = mail.getMailId();
				} else if (mail.getStatus().equals(API.MAIL_STATUS_SENT)) {
					mailParrentId = "";
				}
			} else
				mailParrentId = "";

			// The target screen reads the item from the application singleton, so
			// setSendMessageActivityItem must run before startActivityForResult.
			Intent sendMessageIntent = new Intent(SaleItemPreviewActivity.this,
					SendMessageActivity.class);
			// sendwho selects the message target: PriceMinister, the buyer, or a cancellation.
			// The item goes through the application singleton before the screen
			// starts.
			sendMessageIntent.putExtra("sendwho", API.ACTION_SEND_TO_PRICEMINISTER);
			sendMessageIntent.putExtra("title",
					getString(R.string.contact_priceminister));
			sendMessageIntent.putExtra("saleid", saleId);
			sendMessageIntent.putExtra("recipient", "PriceMinister");
			PriceMinisterApplication.getInstance().setSendMessageActivityItem(
					SaleItemPreviewActivity.item);
			sendMessageIntent.putExtra("mailparrentid", mailParrentId);
			startActivityForResult(sendMessageIntent,
					REQUEST_CODE_CONTACT_PRICEMINISTER);

			break;

		case API.MENU_CONTACT_BUYER:

			Intent sendMessageIntent2 = new Intent(
					SaleItemPreviewActivity.this, SendMessageActivity.class);
			sendMessageIntent2.putExtra("sendwho", API.ACTION_SEND_TO_BUYER);
			sendMessageIntent2.putExtra("title",
					getString(R.string.contact_buyer));
			sendMessageIntent2.putExtra("saleid", saleId);
			// The recipient is the buyer name that setItemData put into tvBuyer from the "buyer"
			// extra.
			sendMessageIntent2.putExtra("recipient", tvBuyer.getText());

			PriceMinisterApplication.getInstance().setSendMessageActivityItem(
					SaleItemPreviewActivity.item);
			startActivityForResult(sendMessageIntent2,
					REQUEST_CODE_CONTACT_BUYER);

			break;

		case API.MENU_CANCEL_SALE:
			// The cancel message screen opens only after the user confirms in the yes/no dialog.
			// Unlike the contact entries, it gets no saleid or recipient extras.
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent sendMessageIntent3 = new Intent(
							SaleItemPreviewActivity.this,
							SendMessageActivity.class);
					sendMessageIntent3.putExtra("sendwho", API.ACTION_CANCEL_SALE_COMMENT);
					sendMessageIntent3.putExtra("title",
							getString(R.string.cancel_sale));
					PriceMinisterApplication.getInstance()
					.setSendMessageActivityItem(SaleItemPreviewActivity.item);

					startActivityForResult(sendMessageIntent3, REQUEST_CODE_CANCEL_SALE);
				}
			};

			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			};
			ViewUtils.showYesNoDialog(SaleItemPreviewActivity.this,
					getString(R.string.cancel_sale),
					getString(R.string.cancel_sale_msg), yesListener, noListener);

			break;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each RESULT_OK reply reloads the info so the timeline shows the new mail or log entry.
		// Any other result code changes nothing.
		switch (requestCode) {
		case REQUEST_CODE_CONTACT_PRICEMINISTER:
			if (resultCode == RESULT_OK) {
				loadData();
			}
			break;

		case REQUEST_CODE_CONTACT_BUYER:
			if (resultCode == RESULT_OK) {
				loadData();
			}
			break;

		case REQUEST_CODE_CANCEL_SALE:
			if (resultCode == RESULT_OK) {
				loadData();
				// After a successful cancellation the item id is added to the returned intent and
				// the caller gets RESULT_OK instead of the default RESULT_FIRST_USER.
				data.putExtra("itemid", item.getItemId());
				setResult(RESULT_OK, data);
			}
			break;
		}
	}

	/**
	 * Single-choice dialog with "today" preselected at index 0 and "tomorrow" at index 1. Tapping
	 * a choice stores it in selectedDay, opens the time picker, then closes this dialog.
	 */
	private void showTodayTomorrowDialog() {
		final String[] items = { getString(R.string.today),
				getString(R.string.tomorrow) };

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.add_reminder));
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int choice) {
				selectedDay = choice;
				showTimePickerDialog();
				d.dismiss();
			}
		});
		ab.show();
	}

	static final int TIME_DIALOG_ID = 0;
	/**
	 * Hour and minute at the moment the picker opened. onTimeSet uses them as the earliest time
	 * allowed when today is chosen.
	 */
	private int mHour;
	private int mMinute;

	/**
	 * The picker starts at the current time. MyTimePickerDialog serves as the listener for both
	 * buttons, and it is given the TimePicker view only after createTimePickerDialog builds the
	 * dialog that contains that view.
	 */
	private void showTimePickerDialog() {

		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		CustomDialog.Builder customBuilder = null;
		MyTimePickerDialog timePicker = new MyTimePickerDialog(this,
				mTimeSetListener, mHour, mMinute, true, selectedDay);
		customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(getString(R.string.add_reminder))
				.setPositiveButton(getString(R.string.accept_button), timePicker)
				.setNegativeButton(getString(R.string.cancel_button),
						timePicker);
		CustomDialog dialog = customBuilder.createTimePickerDialog();
		timePicker.setTimePicker((TimePicker) dialog
				.findViewById(R.id.myTimePicker));

		dialog.show();
	}

	/**
	 * For today, a time earlier than the picker's opening time is refused. If the picker opened at
	 * 14:30, then 13:59 fails on the hour and 14:15 fails on the minute, while 14:30 itself
	 * passes. For tomorrow, every time is accepted. The success alert appears only when
	 * createItemReminder returns true.
	 */
	private MyTimePickerDialog.OnTimeSetListener mTimeSetListener = new MyTimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			if (selectedDay == 0) {
				if (hourOfDay < mHour
						|| (minute < mMinute && hourOfDay == mHour)) {
					// Reopening the picker also refreshes mHour and mMinute to the current time
					// before the alert explains the refusal.
					showTimePickerDialog();
					showAlertBox(getString(R.string.app_name), getString(R.string.reminder_past_date));

					return;
				} else {
					if (reminderManager.createItemReminder(hourOfDay, minute,
							selectedDay, item, userName, buyer)) {
						showAlertBox(getString(R.string.app_name), getString(R.string.reminder_scheduledd));
					}
				}
			} else {
				if (reminderManager.createItemReminder(hourOfDay, minute,
						selectedDay, item, userName, buyer)) {
					showAlertBox(getString(R.string.app_name), getString(R.string.reminder_scheduledd));
				}
			}
		}
	};

	/**
	 * Renders the info and stores it as itemInfo, so the menu and its handlers work from the
	 * latest fetch.
	 */
	private void setItemData(ItemInfo i) {
		itemInfo = i;
		tvHeadline.setText(i.getProduct().getHeadLine());
		tvCaption.setText(i.getProduct().getCaption() + " - "
				+ i.getProduct().getTopic());
		String priceAmmount;

		String tmpc = i.getPrice().getCurrency();

		String quality = i.getQuality();
		// Looks up the raw quality in the state array and swaps in the entry at the same index of
		// state_values. Both arrays must line up in order. If nothing matches, the raw value is
		// shown.
		for (int j = 0; j < getResources().getStringArray(R.array.state).length; j++) {
			if (getResources().getStringArray(R.array.state)[j].equals(quality)) {
				quality = getResources().getStringArray(R.array.state_values)[j];
				break;
			}
		}

		priceAmmount = i.getPrice().getAmount();
		tvPriceQuality.setText(priceAmmount + " " + tmpc + " " + quality);

		// Tests the raw quality from i, not the translated local. NEW is shown in pink and every
		// other quality in red.
		if (i.getQuality().equals("NEW")) {
			tvPriceQuality.setTextColor(getResources().getColor(R.color.PM_PINK));

		} else {
			tvPriceQuality.setTextColor(getResources().getColor(R.color.PM_RED));
		}

		// For a negotiated sale, the originally listed advert price is shown struck through, in
		// the final price's currency, above a "negotiated price" label in the same colour rule.
		if (i.isNego()) {

			LinearLayout llNegoPrice = (LinearLayout) findViewById(R.id.llNegoPrice);
			TextView tvNegotiationPrice = (TextView) findViewById(R.id.tvNegotiationPrice);
			TextView tvNegotiatedPriceTxt = (TextView) findViewById(R.id.tvNegotiatedPriceTxt);

			tvNegotiationPrice.setText(i.getAdvertPriceListed().getAmount()
					+ " " + tmpc);
			tvNegotiatedPriceTxt
					.setText(getResources().getString(R.string.negotiated_price));

			tvNegotiationPrice.setPaintFlags(tvNegotiationPrice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);

			if (i.getQuality().equals("NEW")) {
				tvNegotiationPrice.setTextColor(getResources().getColor(
						R.color.PM_PINK));
				tvNegotiatedPriceTxt.setTextColor(getResources().getColor(
						R.color.PM_PINK));
			} else {
				tvNegotiationPrice.setTextColor(getResources().getColor(
						R.color.PM_RED));
				tvNegotiatedPriceTxt.setTextColor(getResources().getColor(
						R.color.PM_RED));
			}

			llNegoPrice.setVisibility(View.VISIBLE);

		}

		// The reference joins the item id and the sale id. For example, item 123 and sale 456 give
		// "123/456".
		tvReference.setText(i.getItemId() + "/" + saleId);
		tvBuyer.setText(buyer);

		// The comment is wrapped in quotes only when it is non-empty; a null or empty comment
		// clears the field.
		if (i.getComment() != null && i.getComment().length() > 0) {
			tvComment.setText("\"" + i.getComment() + "\"");
		} else {
			tvComment.setText("");
		}
		tvItemStateLabel.setText(i.getItemStateLabel());

		// Clears old rows first so a reload after a child screen does not duplicate the timeline.
		itemLogLayout.removeAllViews();

		// Rows appear in the order getAllLogs returns them. Mail, Message and ItemLog each get
		// their own layout, and other log types are skipped.
		Iterator<AbstractLog> logIt = i.getAllLogs().iterator();
		AbstractLog o;
		while (logIt.hasNext()) {
			o = logIt.next();

			// A sent mail hides the mail icon, shows its content, names its recipient (or the
			// PriceMinister logo) and gets no click. A read or unread mail names its sender (or
			// the logo), shows its subject and opens a preview when tapped.
			if (o instanceof Mail) {

				final Mail msg = (Mail) o;

				View itemMailView = ((LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_preview_mail, null);

				TextView tvSender = (TextView) itemMailView
						.findViewById(R.id.tvSender);
				TextView tvRecipient = (TextView) itemMailView
						.findViewById(R.id.tvRecipient);
				TextView tvDate = (TextView) itemMailView
						.findViewById(R.id.tvDate);
				tvDate.setText(msg.getSendDate());
				TextView tvObject = (TextView) itemMailView
						.findViewById(R.id.tvObject);

				ImageView imgMail = (ImageView) itemMailView
						.findViewById(R.id.imgMail);
				imgMail.setVisibility(View.VISIBLE);

				ImageView imgArrow = (ImageView) itemMailView
						.findViewById(R.id.imgArrow);

				ImageView imgPriceLogo = (ImageView) itemMailView.findViewById(R.id.imgPriceLogo);
				
				// Stays true for read, unread and any other status; only the sent branch clears
				// it.
				boolean allowClick = true;

				if (msg.getStatus().equals(API.MAIL_STATUS_SENT)) {
					imgMail.setVisibility(View.INVISIBLE);

					allowClick = false;
					if(msg.getRecipient().equals("PriceMinister")) {
						tvRecipient.setVisibility(View.GONE);
						imgPriceLogo.setVisibility(View.VISIBLE);
					} else {
						imgPriceLogo.setVisibility(View.GONE);
						tvRecipient.setVisibility(View.VISIBLE);
						tvRecipient.setText(msg.getRecipient());
					}
					tvObject.setText(msg.getContent());

					tvSender.setText(getString(R.string.you));

					imgArrow.setImageDrawable(getResources().getDrawable(
							R.drawable.blue_arrow2x));

				} else if (msg.getStatus().equals(API.MAIL_STATUS_READ)
						|| msg.getStatus().equals(API.MAIL_STATUS_UNREAD)) {
					if(msg.getSender().equals("PriceMinister")) {
						tvRecipient.setVisibility(View.GONE);
						imgPriceLogo.setVisibility(View.VISIBLE);
					} else {
						imgPriceLogo.setVisibility(View.GONE);
						tvRecipient.setVisibility(View.VISIBLE);
						tvRecipient.setText(msg.getSender());
					}
					tvObject.setText(msg.getObject());
					tvSender.setText(getString(R.string.you));

					imgArrow.setImageDrawable(getResources().getDrawable(
							R.drawable.yellow_arrow2x));
				}

				itemMailView.setPadding(0, 0, 0, 5);
				if (allowClick) {
					// bind to click listener
					itemMailView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Intent mailPreviewIntent = new Intent(
									SaleItemPreviewActivity.this,
									ItemMailPreviewActivity.class);
							// The preview screen takes the mail from the application singleton, so
							// it is stored there before the screen starts.
							PriceMinisterApplication.getInstance()
									.setMailPreview(msg);
							startActivity(mailPreviewIntent);
						}
					});
				}
				itemLogLayout.addView(itemMailView);

			} else if (o instanceof Message) {

				Message msg = (Message) o;

				View itemMailView = ((LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_preview_mail, null);

				TextView tvSender = (TextView) itemMailView
						.findViewById(R.id.tvSender);
				tvSender.setText(msg.getSender());
				TextView tvRecipient = (TextView) itemMailView
						.findViewById(R.id.tvRecipient);
				tvRecipient.setText(msg.getRecipient());
				TextView tvDate = (TextView) itemMailView
						.findViewById(R.id.tvDate);
				tvDate.setText(msg.getSenddate());
				TextView tvObject = (TextView) itemMailView
						.findViewById(R.id.tvObject);
				tvObject.setText(msg.getContent());

				ImageView imgMail = (ImageView) itemMailView
						.findViewById(R.id.imgMail);
				imgMail.setVisibility(View.GONE);

				ImageView imgArrow = (ImageView) itemMailView
						.findViewById(R.id.imgArrow);
				
				ImageView imgPriceLogo = (ImageView) itemMailView
						.findViewById(R.id.imgPriceLogo);

				// Recipient "PriceMinister" is shown as the logo instead of text, as in the Mail
				// branch.
				if (msg.getStatus().equals(API.MAIL_STATUS_SENT)) {
					if(msg.getRecipient().equals("PriceMinister")) {
						tvRecipient.setVisibility(View.GONE);
						imgPriceLogo.setVisibility(View.VISIBLE);
					} else {
						imgPriceLogo.setVisibility(View.GONE);
						tvRecipient.setVisibility(View.VISIBLE);
						tvRecipient.setText(msg.getRecipient());
					
					}

					tvSender.setText(getString(R.string.you));

					imgArrow.setImageDrawable(getResources().getDrawable(
							R.drawable.blue_arrow2x));

				} else if (msg.getStatus().equals(API.MAIL_STATUS_READ)
						|| msg.getStatus().equals(API.MAIL_STATUS_UNREAD)) {
					if(msg.getSender().equals("PriceMinister")) {
						tvRecipient.setVisibility(View.GONE);
						imgPriceLogo.setVisibility(View.VISIBLE);
					} else {
						imgPriceLogo.setVisibility(View.GONE);
						tvRecipient.setVisibility(View.VISIBLE);
						tvRecipient.setText(msg.getSender());
					}
					tvSender.setText(getString(R.string.you));

					imgArrow.setImageDrawable(getResources().getDrawable(
							R.drawable.yellow_arrow2x));
				}

				itemMailView.setPadding(0, 0, 0, 5);

				itemLogLayout.addView(itemMailView);

			} else if (o instanceof ItemLog) {

				final ItemLog itemLog = (ItemLog) o;

				View itemLogView = ((LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_preview_item_log, null);

				TextView tvCreationDate = (TextView) itemLogView
						.findViewById(R.id.tvCreationDate);
				tvCreationDate.setText(itemLog.getCreationDate());

				TextView tvDescription = (TextView) itemLogView
						.findViewById(R.id.tvDescription);
				tvDescription.setText(itemLog.getDescription());

				itemLogView.setPadding(0, 0, 0, 5);

				itemLogLayout.addView(itemLogView);

			}
		}
	}

	@Override
	public void onAsyncTaskComplete(Object... results) {
		// results[0] must be an ItemInfoResponse. Info present means render it; an error response
		// closes the screen; a response with neither leaves the screen as it is.
		ItemInfoResponse itemInfoResponse = ((ItemInfoResponse) results[0]);
		if (itemInfoResponse.getItemInfo() != null) {
			setItemData(itemInfoResponse.getItemInfo());
		} else if (itemInfoResponse.getErrorResponse() != null) {
			finish();
		}
	}
}
