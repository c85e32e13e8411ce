/*
 * Shows one sale: its purchase details, a list of its items fetched one after another from the
 * API, and a shipping panel chosen from the items' statuses and the sale's shipping type. onCreate
 * takes the sale from the application singleton and calls loadData, which starts the item fetch
 * chain and then builds or requests the shipping panel. onAsyncTaskComplete receives item infos,
 * shipping information and status strings; it updates item statuses and calls loadData again after
 * a change. Replies for REQUEST_CODE_SALE_ITEM_PREVIEW carry an item id and status and also
 * trigger a reload. Once the last pending item is decided on this screen, the seller is offered a
 * reminder, set through a today-or-tomorrow choice and a time picker, before the shipping
 * information is fetched.
 */
package com.calvolia.priceminister.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.at.ATParams;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.item.ItemInfo;
import com.calvolia.priceminister.item.ItemInfoResponse;
import com.calvolia.priceminister.reminder.MyTimePickerDialog;
import com.calvolia.priceminister.reminder.ReminderManager;
import com.calvolia.priceminister.sales.Item;
import com.calvolia.priceminister.sales.Sale;
import com.calvolia.priceminister.shipping.PrepaidLabel;
import com.calvolia.priceminister.shipping.ShippingAddress;
import com.calvolia.priceminister.shipping.ShippingResponse;
import com.calvolia.priceminister.util.AsyncTaskComplete;
import com.calvolia.priceminister.util.CustomDialog;
import com.calvolia.priceminister.util.GetItemInfosTask;
import com.calvolia.priceminister.util.GetShippingInformationTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;
import com.calvolia.priceminister.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Results of the tasks started here arrive in onAsyncTaskComplete, where they are told apart by
 * the type of the first result object.
 */
public class SingleSaleActivity extends BaseActivity implements AsyncTaskComplete {

	// variables
	private Sale sale;
	private ListView itemList;
	/**
	 * Item infos gathered by the fetch chain; reset in every loadData and handed to the adapter
	 * only once its size reaches the sale's item count.
	 */
	private ArrayList<ItemInfo> itemInfos;
	/**
	 * Credentials are re-read from the application in every loadData and go into each API URL and
	 * each reminder, so loadData has to run before any of these.
	 */
	private String userName;
	private String pwd;

	// view objects
	private TextView tvPurchaseDate;
	private TextView tvPurchaseBuyerLogin;
	private TextView tvPurchaseId;
	private LinearLayout shippingInfo;
	private SaleItemsArrayAdapter itemsArrayAdapter;
	private LayoutInflater vi;
	private ProgressDialog progressDialog;
	/**
	 * Recomputed by every loadData: true when no item is still TO_CONFIRM.
	 */
	private boolean allConfirmedOrRefused;
	/**
	 * Recomputed by every loadData: true when every item is REFUSED or CANCELLED; both flags are
	 * true for a sale with no items.
	 */
	private boolean allRefused;
	/**
	 * Computed once in onCreate from the statuses the sale arrived with and never updated, so
	 * loadData can tell items decided earlier from items decided while this screen is open.
	 */
	private boolean initialAllConfirmed;

	private ImageView imgHelp;

	public final static int REQUEST_CODE_SALE_ITEM_PREVIEW = 1;

	//XML using
	private TextView txtTitle;
	private TextView tvShippingMode;
	private TextView tvWording;

	//save reminder
	private ReminderManager reminderManager;
	/**
	 * 0 means today and 1 tomorrow, matching the order of the choices in showTodayTomorrowDialog;
	 * only today gets the past-time check.
	 */
	private int selectedDay = 0;
	/**
	 * Clock time captured when the time picker opens; used both as the picker's start value and as
	 * the earliest time accepted for a reminder today.
	 */
	private int mHour, mMinute;
	static final int TIME_DIALOG_ID = 0;

	/**
	 * Creates the sale reminder once a time is picked; a time already past today asks again.
	 */
	private MyTimePickerDialog.OnTimeSetListener mTimeSetListener = new MyTimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if(selectedDay == 0) {
				// Accepts a later hour with any minute, or the same hour with a minute not
				// earlier. With the picker opened at 14:30, 15:05 passes because the hour is
				// greater, 14:45 passes on the minute, and 14:10 and 13:50 fail.
				if(hourOfDay >= mHour && (minute >= mMinute || hourOfDay != mHour)) {
					if(reminderManager.createSaleReminder(hourOfDay, minute, selectedDay, sale, userName)) {
						showAlertBox(getString(R.string.app_name), getString(R.string.reminder_scheduledd), !allRefused);
					}

				} else {
					// Reopening the picker refreshes mHour and mMinute to the current time before
					// the seller picks again.
					showTimePickerDialog();
					showAlertBox(getString(R.string.app_name), getString(R.string.reminder_past_date), !allRefused);
				}
			} else {
				// Tomorrow needs no check, since any time of that day lies in the future.
				if (reminderManager.createSaleReminder(hourOfDay, minute, selectedDay, sale, userName)) {
					showAlertBox(getString(R.string.app_name), getString(R.string.reminder_scheduledd), !allRefused);
				}
			}



		}
	};

	/**
	 * The flag parameter hides the field of the same name; callers pass !allRefused, so the
	 * shipping information is fetched after the message unless every item was refused. That result
	 * comes back to onAsyncTaskComplete as a ShippingResponse.
	 */
	private void showAlertBox(String title, String msg, boolean allConfirmedOrRefused) {

		ViewUtils.showSuccessDialog(SingleSaleActivity.this, title, msg);

		if(allConfirmedOrRefused) {
			GetShippingInformationTask shippingTask;
			shippingTask = new GetShippingInformationTask(this, this);
			shippingTask.execute(API.getShippingInformationUrl(userName, pwd,
					sale.getPurchaseId()));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calvolia.priceminister.BaseActivity#onCreate(android
	 * .os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sale_items_list);

		// The sale is handed over through the application object rather than the intent; without
		// one the screen closes at once.
		sale = PriceMinisterApplication.getInstance().getSingleSaleActivitySale();
		if (sale != null) {
			// Taken before any status change on this screen, so that later loads can tell whether
			// all items were already decided when the screen opened.
			initialAllConfirmed = allItemsDone(sale.getItems());
			// get views
			shippingInfo = (LinearLayout) findViewById(R.id.shippingInfo);
			tvPurchaseDate = (TextView) findViewById(R.id.tvPurchaseDate);
			tvPurchaseBuyerLogin = (TextView) findViewById(R.id.tvPurchaseBuyerLogin);
			tvPurchaseId = (TextView) findViewById(R.id.tvPurchaseId);
			txtTitle = (TextView)findViewById(R.id.txtTitle);

			itemList = (ListView) findViewById(R.id.itemList);

			// set data from sale
			tvPurchaseDate.setText(sale.getPurchaseDate());

			tvPurchaseBuyerLogin.setText(sale.getDeliveryInformation().getPurchaseBuyerLogin());
			tvPurchaseId.setText(getString(R.string.order_number) + " " + sale.getPurchaseId());
			txtTitle.setText(sale.getDeliveryInformation().getPurchaseBuyerLogin());

			// use to get a view
			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			reminderManager = ReminderManager.getInstance(this);
			// Has to follow the view lookups and the inflater, because loadData fills shippingInfo
			// at once; the item list itself is filled later from the task callbacks.
			loadData(); 
			// Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0); a later status
			// change replaces it with RESULT_OK.
			setResult(SingleSaleActivity.REQUEST_CODE_SALE_ITEM_PREVIEW);

		} else {
			setResult(SingleSaleActivity.REQUEST_CODE_SALE_ITEM_PREVIEW);
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calvolia.priceminister.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The intent has to carry an "api" extra, since a missing one gives null and the equals
		// call throws. Only current and new sales send a page tag.
		String api= getIntent().getStringExtra("api");
		if (api.equals(API.GET_CURRENT_SALES)){		
			sendPageTag("MesVentes::DetailVente", "6");
		}else if (api.equals(API.GET_SALES_TODO_LIST)){
			// no page tag for the to-do list
		}else if (api.equals(API.GET_NEW_SALES)){
			sendPageTag("MesVentes::DetailVente", "6");
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.calvolia.priceminister.BaseActivity#sendPageTag(java.lang.String, java.lang.String)
	 */
	@Override
	public void sendPageTag(String pageInfo, String level2) {
		super.sendPageTag(pageInfo, level2);
	}

	/*
	 * (non-Javadoc)
	 * @see com.calvolia.priceminister.BaseActivity#sendClickTag(java.lang.String, java.lang.String, com.at.ATParams.clicType)
	 */
	@Override
	public void sendClickTag(String level2, String clickName,
			ATParams.clicType clickType) {
		super.sendClickTag(level2, clickName, clickType);
	}



	/*
	 * (non-Javadoc)
	 * @see com.calvolia.priceminister.BaseActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SingleSaleActivity.REQUEST_CODE_SALE_ITEM_PREVIEW:
			// A RESULT_OK reply has to carry itemid and status extras; the status is written into
			// the sale's item, so allItemsDone and allItemsRefused see it on the reload.
			if (resultCode == RESULT_OK) {
				// get the accepted/rejected items
				String itemId = data.getStringExtra("itemid");
				String status = data.getStringExtra("status");

				// set the status to the item
				setItemStatus(itemId, status);

				// need to reload the page
				setResult(RESULT_OK);
				loadData();
			}
			break;
		}
	}

	/**
	 * Gets all the item info's and displays them in a list
	 */
	private void loadData() {
		// The dialog stays up until populateList dismisses it after the last item info arrives.
		progressDialog = ViewUtils.showProgressDialog(SingleSaleActivity.this, getString(R.string.app_name),
				getString(R.string.loading));
		GetItemInfosTask task;

		userName = PriceMinisterApplication.getInstance().getUserName();
		pwd = PriceMinisterApplication.getInstance().getPassword();

		itemInfos = new ArrayList<ItemInfo>();

		// Emptying the old adapter hides stale rows while the chain refetches every item;
		// populateList then builds a new adapter.
		if (itemsArrayAdapter != null) {
			itemsArrayAdapter.clear();
			itemsArrayAdapter.notifyDataSetChanged();
		}

		// are all sale items confirmed (not to confirm)?
		allConfirmedOrRefused = allItemsDone(sale.getItems());
		allRefused = allItemsRefused(sale.getItems());

		// Starts the chain with the first item, so the sale needs at least one item or get(0)
		// throws; each further request is sent from onAsyncTaskComplete.
		int index = 0;
		task = new GetItemInfosTask(this, this, index, false);
		task.execute(API.getItemInfosUrl(userName, pwd, sale.getItems().get(index).getItemId()));

		// Items still to confirm: show the pending panel for the shipping type, whose code is its
		// position in the shipping_types array, or -1 when the type is not listed.
		if(!allConfirmedOrRefused) {
			shippingInfo.removeAllViews();
			String shipType = sale.getDeliveryInformation().getShippingType();
			int code = -1;
			for (int j = 0; j < getResources().getStringArray(R.array.shipping_types).length; j++) {
				if (getResources().getStringArray(R.array.shipping_types)[j].equals(shipType)) {
					code = j;
					break;
				}
			}
			// A code that getShippingInfoViewByType does not handle, such as -1, gives null and
			// leaves the panel empty.
			View v = getShippingInfoViewByType(code);
			if (v != null) {
				shippingInfo.addView(v);
			}
		} else {

			// Every item is decided and at least one was not refused.
			if(!allRefused) {
				//if all item have been previously accepted
				if(initialAllConfirmed) {

					// All items were decided before the screen opened: remove-from-seller shows a
					// fixed note, and any other type fetches the shipping information right away.
					String shipType = sale.getDeliveryInformation().getShippingType();
					int code = -1;
					for (int j = 0; j < getResources().getStringArray(R.array.shipping_types).length; j++) {
						if (getResources().getStringArray(R.array.shipping_types)[j].equals(shipType)) {
							code = j;
							break;
						}
					}

					shippingInfo.removeAllViews();

					if (code == API.SHIPPING_TYPE_REMOVING_THE_SELLER) {
						View v = vi.inflate(R.layout.shipping_information_not_confirmed, null);
						tvShippingMode = ((TextView)v.findViewById(R.id.tvShippingMode));
						tvWording = (TextView)v.findViewById(R.id.tvWording);
						tvWording.setText(getString(R.string.removing_the_seller));
						tvShippingMode.setText(sale.getDeliveryInformation().getShippingType());

						imgHelp = (ImageView)v.findViewById(R.id.imgHelp);
						imgHelp.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								Intent browserIntent = new Intent(SingleSaleActivity.this, WebViewActivity.class);
								browserIntent.putExtra("url", API.getHelpUrl(API.HELP_MS_HOWTO_SEND_ORDER));
								browserIntent.putExtra("title", getString(R.string.help));
								startActivity(browserIntent);
							}
						});
						shippingInfo.addView(v);

					} else {
						GetShippingInformationTask shippingTask;

						shippingTask = new GetShippingInformationTask(this, this);
						shippingTask.execute(API.getShippingInformationUrl(userName, pwd,
								sale.getPurchaseId()));
					}


				} else {
					// offer to register a reminder before showing the shipping information
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// Registering goes through the day choice and the time picker; the
							// shipping information is then fetched in showAlertBox, but only when
							// createSaleReminder returns true.
							case DialogInterface.BUTTON_POSITIVE:	  
								sendClickTag("6", "MesVentes::DetailVente::Rappel", ATParams.clicType.action);
								showTodayTomorrowDialog();
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								String shipType = sale.getDeliveryInformation().getShippingType();
								int code = -1;
								for (int j = 0; j < getResources().getStringArray(R.array.shipping_types).length; j++) {
									if (getResources().getStringArray(R.array.shipping_types)[j].equals(shipType)) {
										code = j;
										break;
									}
								}


								shippingInfo.removeAllViews();

								if (code == API.SHIPPING_TYPE_REMOVING_THE_SELLER) {
									View v = vi.inflate(R.layout.shipping_information_not_confirmed, null);
									tvShippingMode = ((TextView)v.findViewById(R.id.tvShippingMode));
									tvWording = (TextView)v.findViewById(R.id.tvWording);
									tvWording.setText(getString(R.string.removing_the_seller));
									tvShippingMode.setText(sale.getDeliveryInformation().getShippingType());

									imgHelp = (ImageView)v.findViewById(R.id.imgHelp);
									imgHelp.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View arg0)
										{
											Intent browserIntent = new Intent(SingleSaleActivity.this, WebViewActivity.class);
											// This help button opens API.HELP_URL as it is, while
											// the other help buttons build their link with
											// getHelpUrl.
											browserIntent.putExtra("url", API.HELP_URL);
											browserIntent.putExtra("title", getString(R.string.help));
											startActivity(browserIntent);
										}
									});
									shippingInfo.addView(v);

								} else {
									GetShippingInformationTask shippingTask;

									shippingTask = new GetShippingInformationTask(SingleSaleActivity.this, SingleSaleActivity.this);
									shippingTask.execute(API.getShippingInformationUrl(userName, pwd,
											sale.getPurchaseId()));
								}
								dialog.dismiss();
								break;
							}
						}
					};

					// Reached when the last pending item was decided on this screen: the seller
					// can register a reminder or skip it, and skipping gets the same handling as
					// the already-decided case above.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.delivery_available))
					.setPositiveButton(getString(R.string.register_reminder), dialogClickListener)
					.setNegativeButton(getString(R.string.ignore_reminder), dialogClickListener).show();

				}
			} else {
				//if all item have been previously refused
				shippingInfo.removeAllViews();
				// Every item was refused or cancelled: the panel only says that shipping
				// information is not available, with the label and the wording hidden.
				View v = vi.inflate(R.layout.shipping_information_not_confirmed, null);
				tvShippingMode = ((TextView)v.findViewById(R.id.tvShippingMode));
				((TextView)v.findViewById(R.id.textView2)).setVisibility(View.GONE);
				tvWording = (TextView)v.findViewById(R.id.tvWording);
				tvWording.setVisibility(View.GONE);
				tvShippingMode.setText(getString(R.string.shipping_info_not_available));
				imgHelp = (ImageView)v.findViewById(R.id.imgHelp);
				imgHelp.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent browserIntent = new Intent(SingleSaleActivity.this, WebViewActivity.class);
						browserIntent.putExtra("url", API.getHelpUrl(API.HELP_MS_HOWTO_SEND_ORDER));
						browserIntent.putExtra("title", getString(R.string.help));
						startActivity(browserIntent);
					}
				});
				shippingInfo.addView(v);
			}
		}

	}

	/**
	 * Builds the shipping information view for the index of the shipping type, or null for an unknown one.
	 */
	private View getShippingInfoViewByType(int code) {
		View v = null;

		// Every code from SHIPPING_TYPE_NORMAL to SHIPPING_TYPE_RECOMMEND inclusive gets the same
		// buyer-details wording; the other handled codes only change the wording.
		if ((code >= API.SHIPPING_TYPE_NORMAL) && (code <= API.SHIPPING_TYPE_RECOMMEND)) {
			v = vi.inflate(R.layout.shipping_information_not_confirmed, null);
			tvShippingMode = ((TextView)v.findViewById(R.id.tvShippingMode));
			tvWording = (TextView)v.findViewById(R.id.tvWording);
			tvWording.setText(getString(R.string.shipping_buyer_details));
			tvShippingMode.setText(sale.getDeliveryInformation().getShippingType());
			
			imgHelp = (ImageView)v.findViewById(R.id.imgHelp);
			imgHelp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent browserIntent = new Intent(SingleSaleActivity.this, WebViewActivity.class);
					browserIntent.putExtra("url", API.getHelpUrl(API.HELP_MS_HOWTO_SEND_ORDER));
					browserIntent.putExtra("title", getString(R.string.help));
					startActivity(browserIntent);
				}
			});

		} else if (code == API.SHIPPING_TYPE_REMOVING_THE_SELLER) {
			v = vi.inflate(R.layout.shipping_information_not_confirmed, null);
			tvShippingMode = ((TextView)v.findViewById(R.id.tvShippingMode));
			tvWording = (TextView)v.findViewById(R.id.tvWording);
			tvWording.setText(getString(R.string.accept_or_refuse_sale));
			tvShippingMode.setText(sale.getDeliveryInformation().getShippingType());

			
			imgHelp = (ImageView)v.findViewById(R.id.imgHelp);
			imgHelp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent browserIntent = new Intent(SingleSaleActivity.this, WebViewActivity.class);
					browserIntent.putExtra("url", API.getHelpUrl(API.HELP_MS_HOWTO_SEND_ORDER));
					browserIntent.putExtra("title", getString(R.string.help));
					startActivity(browserIntent);
				}
			});
		} else if ((code == API.SHIPPING_TYPE_SO_COLISSIMO) || (code == API.SHIPPING_TYPE_CHRONOPOST)) {
			v = vi.inflate(R.layout.shipping_information_not_confirmed, null);
			tvShippingMode = ((TextView)v.findViewById(R.id.tvShippingMode));
			tvWording = (TextView)v.findViewById(R.id.tvWording);
			tvWording.setText(getString(R.string.view_the_shipping));
			tvShippingMode.setText(sale.getDeliveryInformation().getShippingType());
			
			imgHelp = (ImageView)v.findViewById(R.id.imgHelp);
			imgHelp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent browserIntent = new Intent(SingleSaleActivity.this, WebViewActivity.class);
					browserIntent.putExtra("url", API.getHelpUrl(API.HELP_MS_HOWTO_SEND_ORDER));
					browserIntent.putExtra("title", getString(R.string.help));
					startActivity(browserIntent);
				}
			});
		}

		return v;
	}

	private void showTimePickerDialog() {
		// Process to get Current Time
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		MyTimePickerDialog timePicker = new MyTimePickerDialog(this, mTimeSetListener, mHour, mMinute, true, selectedDay);

		// Creating Custom AlertDialog
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(getString(R.string.app_name))
		.setPositiveButton(getString(R.string.accept_button), timePicker)
		.setNegativeButton(getString(R.string.cancel_button), timePicker);

		CustomDialog dialog = customBuilder.createTimePickerDialog();
		// The picker widget exists only once the custom dialog is created, so it is bound to the
		// listener afterwards; both buttons share that same listener object.
		timePicker.setTimePicker((TimePicker) dialog.findViewById(R.id.myTimePicker));

		dialog.show();

	}

	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		int groupID = 0;
		int menuItemOrder = 0;
		// The id must match the case in onOptionsItemSelected.
		menu.add(groupID, API.MENU_ADD_REMINDER, menuItemOrder, getString(R.string.add_reminder));
		return true;
	}

	/**
	 * Add reminder
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {
		case API.MENU_ADD_REMINDER:

			sendClickTag("6", "MesVentes::SuiviArticleVendu::Rappel", ATParams.clicType.action);
			showTodayTomorrowDialog();
			break;
		}
		// Returns false even after handling the reminder item.
		return false;
	}

	private void showTodayTomorrowDialog() {
		final String[] items = new String[2];
		items[0]= getString(R.string.today);
		items[1]= getString(R.string.tomorrow);

		AlertDialog.Builder ab=new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.add_reminder));

		// Item 0 is preselected, but only a tap runs the listener; the tapped index becomes
		// selectedDay and opens the time picker.
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int choice) {
				selectedDay = choice;
				showTimePickerDialog();
				d.dismiss();
			}
		});

		ab.show();
	}

	/**
	 * Linear search by id; tmp is null only for an empty item list, which gives false.
	 */
	private boolean isItemNego(String itemId) {
		Item tmp = null;
		Iterator<Item> itItem = sale.getItems().iterator();
		while (itItem.hasNext()) {
			tmp = itItem.next();
			if (tmp.getItemId().equals(itemId)) {
				break;
			}
		}
		// return the negotiation flag
		return (tmp != null) ? tmp.isNego() : false;
	}

	/**
	 * Same search as isItemNego; an empty item list gives an empty status.
	 */
	private String getItemStatus(String itemId) {
		Item tmp = null;
		Iterator<Item> itItem = sale.getItems().iterator();
		while (itItem.hasNext()) {
			tmp = itItem.next();
			if (tmp.getItemId().equals(itemId)) {
				break;
			}
		}
		// return the status
		return (tmp != null) ? tmp.getItemStatus() : "";
	}

	/**
	 * Same search again; an empty item list leaves every status unchanged.
	 */
	private void setItemStatus(String itemId, String status) {
		Item tmp = null;
		Iterator<Item> itItem = sale.getItems().iterator();
		while (itItem.hasNext()) {
			tmp = itItem.next();
			if (tmp.getItemId().equals(itemId)) {
				break;
			}
		}
		if (tmp != null) {
			// set the status
			tmp.setItemStatus(status);
		}
	}

	/**
	 * Displays the item info's in the list
	 */
	private void populateList() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// A fresh adapter is built on every load, with itemInfos in the order the responses
		// arrived.
		itemsArrayAdapter = new SaleItemsArrayAdapter(this, 1, itemInfos, sale);
		itemList.setAdapter(itemsArrayAdapter);

	}

	/**
	 * checks if rejected or accepted
	 */
	private boolean allItemsDone(ArrayList<Item> items) {
		// An empty list counts as all done, since no item is TO_CONFIRM.
		boolean result = true;
		Iterator<Item> itItems = items.iterator();
		while (itItems.hasNext()) {
			Item i = itItems.next();
			if (i.getItemStatus().equals("TO_CONFIRM")) {
				result = false;
				break;
			}
		}

		return result;
	}
	
	/**
	 * checks if all are rejected 
	 */
	private boolean allItemsRefused(ArrayList<Item> items) {
		boolean result = true;
		Iterator<Item> itItems = items.iterator();
		while (itItems.hasNext()) {
			Item i = itItems.next();
			// CANCELLED counts as refused here, and an empty list gives true.
			if (!i.getItemStatus().equals("REFUSED") && !i.getItemStatus().equals("CANCELLED")){
				result = false;
				break;
			}
		}

		return result;
	}

	public void onTaskComplete(String result, String itemId) {

	}

	/**
	 * Upon task completion it will be handled here.
	 */
	@Override
	public void onAsyncTaskComplete(Object... results) {
		// The first result decides the kind: an item info with its index, shipping information, or
		// a status string with an item id.
		Object tmp = results[0];
		if (tmp instanceof ItemInfoResponse) {
			// we have a itemInfoResponse
			ItemInfoResponse itemInfoResponse = (ItemInfoResponse) tmp;

			// the index will always be the second object
			int index = (Integer) (results[1]);

			// set the negotiaton flag in the itemInfo
			itemInfoResponse.getItemInfo().setNego(isItemNego(itemInfoResponse.getItemInfo().getItemId()));

			// set the status
			itemInfoResponse.getItemInfo().setStatus(getItemStatus(itemInfoResponse.getItemInfo().getItemId()));

			// add to list
			itemInfos.add(itemInfoResponse.getItemInfo());

			// The chain ends once every sale item has an info; otherwise the next request uses the
			// index reported back in results[1]. With three items, the third response brings the
			// size to 3 and shows the list.
			if (itemInfos.size() == sale.getItems().size()) {
				populateList();
			} else {
				// get the next item info
				GetItemInfosTask task;
				task = new GetItemInfosTask(this, this, index, false);
				task.execute(API.getItemInfosUrl(userName, pwd, sale.getItems().get(index).getItemId()));
			}

		} else if (tmp instanceof ShippingResponse) {
			// we have a shipping information response
			final ShippingResponse shippingResponse = (ShippingResponse) tmp;

			shippingInfo.removeAllViews();

			// No prepaid label and no billing address: show the delivery address and hide each
			// missing or empty field. A billing address without a prepaid label matches neither
			// branch, so the panel stays empty after removeAllViews.
			if ((shippingResponse.getShippingInformation().getPrepaidLabel() == null)
					&& (shippingResponse.getShippingInformation().getBillingAddress() == null)) {

				// we should have a delivery address here
				final ShippingAddress sa = shippingResponse.getShippingInformation().getDeliveryAddress();
				View v = vi.inflate(R.layout.shipping_information_no_pdf, null);

				TextView tvCivilityFirstLastName = (TextView) v.findViewById(R.id.tvCivilityFirstLastName);

				tvCivilityFirstLastName.setText(sa.getCivility() + " " + sa.getFirstName() + " " + sa.getLastName());

				TextView tvAddress1 = ((TextView) v.findViewById(R.id.tvAddress1));
				if ((sa.getAddress1() != null) && (sa.getAddress1().length() > 0)) {
					tvAddress1.setText(sa.getAddress1());
				} else {
					tvAddress1.setVisibility(View.GONE);
				}

				TextView tvAddress2 = ((TextView) v.findViewById(R.id.tvAddress2));
				if ((sa.getAddress2() != null) && (sa.getAddress2().length() > 0)) {
					tvAddress2.setText(sa.getAddress2());
				} else {
					tvAddress2.setVisibility(View.GONE);
				}

				TextView tvZipcode = ((TextView) v.findViewById(R.id.tvZipcode));
				if ((sa.getZipCode() != null) && (sa.getZipCode().length() > 0)) {
					tvZipcode.setText(sa.getZipCode());
				} else {
					tvZipcode.setVisibility(View.GONE);
				}

				TextView tvCity = ((TextView) v.findViewById(R.id.tvCity));
				if ((sa.getCity() != null) && (sa.getCity().length() > 0)) {
					tvCity.setText(sa.getCity());
				} else {
					tvCity.setVisibility(View.GONE);
				}

				TextView tvState = ((TextView) v.findViewById(R.id.tvState));
				if ((sa.getState() != null) && (sa.getState().length() > 0)) {
					tvState.setText(sa.getState());
				} else {
					tvState.setVisibility(View.GONE);
				}

				TextView tvCountry = ((TextView) v.findViewById(R.id.tvCountry));
				if ((sa.getCountry() != null) && (sa.getCountry().length() > 0)) {
					tvCountry.setText(sa.getCountry());
				} else {
					tvCountry.setVisibility(View.GONE);
				}
				
				tvShippingMode = ((TextView)v.findViewById(R.id.tvShippingMode));
				tvShippingMode.setText(sale.getDeliveryInformation().getShippingType());

				shippingInfo.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));

				imgHelp = (ImageView)v.findViewById(R.id.imgHelp);
				imgHelp.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent browserIntent = new Intent(SingleSaleActivity.this, WebViewActivity.class);
						browserIntent.putExtra("url", API.getHelpUrl(API.HELP_MS_HOWTO_SEND_ORDER));
						browserIntent.putExtra("title", getString(R.string.help));
						startActivity(browserIntent);
					}
				});

			} else if (shippingResponse.getShippingInformation().getPrepaidLabel() != null) {

				final PrepaidLabel pl = shippingResponse.getShippingInformation().getPrepaidLabel();

				// display the pdf icon
				// if available then show enable pdf icon
				// if not available then show disabled pdf icon

				View v = vi.inflate(R.layout.shipping_information_pdf_slip, null);
				tvShippingMode = ((TextView)v.findViewById(R.id.tvShippingMode));
				tvShippingMode.setText(sale.getDeliveryInformation().getShippingType());

				ImageView viewSlip = (ImageView) v.findViewById(R.id.viewSlip);
				if (pl.isAvailable()) {
					// display enable pdf icon
					viewSlip.setImageDrawable(getResources().getDrawable(R.drawable.pdf_on2x));
				} else {
					// display disabled pdf icon
					viewSlip.setImageDrawable(getResources().getDrawable(R.drawable.pdf_off2x));
				}

				// add on click action
				viewSlip.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// open the label only when it is available and has a url
						if ((pl.getPrepaidLabelUrl() != null) && (pl.isAvailable())) {
							try {
								Intent browserIntent = new Intent(SingleSaleActivity.this, WebViewActivity.class);
								browserIntent.putExtra("url", pl.getPrepaidLabelUrl());
								browserIntent.putExtra("title", getString(R.string.app_name));
								startActivity(browserIntent);
							} catch (Exception e) {
							}
						}
					}
				});

				imgHelp = (ImageView)v.findViewById(R.id.imgHelp);
				imgHelp.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent browserIntent = new Intent(SingleSaleActivity.this, WebViewActivity.class);
						browserIntent.putExtra("url", API.getHelpUrl(API.HELP_MS_HOWTO_SEND_ORDER));
						browserIntent.putExtra("title", getString(R.string.help));
						startActivity(browserIntent);
					}
				});

				shippingInfo.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
			}

		} else if (tmp instanceof String) {
			String result = tmp.toString();
			String itemId = results[1].toString();

			// at the end will need to reload the page
			if ((itemId.length() > 0) && (result.length() > 0)) {
				if (result.equals("Accepted")) {
					// set the status to accepted
					setItemStatus(itemId, "ACCEPTED");
				} else if (result.equals("Refused")) {
					// set the status to refused
					setItemStatus(itemId, "REFUSED");
				}

				setResult(RESULT_OK);
				loadData();
			} else {
				// no update required
				setResult(RESULT_CANCELED);
			}
		}
	}
}
