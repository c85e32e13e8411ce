/*
 * Renders each ItemInfo of one sale as a list row, and builds a fresh view on every call instead
 * of reusing convertView. The item's status picks one of two layouts. A confirmed row shows the
 * item's status and opens a preview screen when tapped. A row still to confirm gets accept and
 * refuse buttons; each asks a yes/no question and, on yes, starts an AcceptRefuseItemTask with a
 * URL built from the stored user credentials. Rows rely on the hosting Activity being a
 * SingleSaleActivity and on the items list matching sale.getItems() position by position.
 */
package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.at.ATParams;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.item.ItemInfo;
import com.calvolia.priceminister.sales.Item;
import com.calvolia.priceminister.sales.Sale;
import com.calvolia.priceminister.util.ALog;
import com.calvolia.priceminister.util.AcceptRefuseItemTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;
import com.calvolia.priceminister.util.ViewUtils;

import java.util.ArrayList;

/**
 * Adapter listing the items of a sale
 *
 */
public class SaleItemsArrayAdapter extends ArrayAdapter<ItemInfo> {
	/**
	 * The same list is passed to ArrayAdapter, so the positions the list view asks for index
	 * straight into it.
	 */
	private ArrayList<ItemInfo> items;
	/**
	 * Kept as an Activity rather than a plain Context because rows call startActivityForResult on
	 * it and cast it to SingleSaleActivity.
	 */
	private Activity context;
	/**
	 * Supplies the sale-side Item for each position plus the purchase id and buyer login used by
	 * the preview screen.
	 */
	private Sale sale;

	/**
	 * textViewResourceId only reaches ArrayAdapter; getView inflates its own layouts and never
	 * uses it.
	 */
	public SaleItemsArrayAdapter(Activity context, int textViewResourceId,
			ArrayList<ItemInfo> items, Sale sale) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.sale = sale;
	}

	/**
	 * Position indexes both items and sale.getItems(), so both lists must hold at least position +
	 * 1 entries in the same order.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ItemInfo item = items.get(position);
		// The sale-side Item at the same position, used only by the confirmed row's click handler
		// to hand off to the preview screen.
		Item it = sale.getItems().get(position);
		int resource;
		// The first entry of item_status_values marks an item still awaiting confirmation and gets
		// the layout with buttons; any other status gets the confirmed layout.
		if (item.getStatus().equals(
				context.getResources().getStringArray(R.array.item_status_values)[0])){
			resource = R.layout.sale_items_item_confirm;
		} else {
			resource = R.layout.sale_items_item_confirmed;
		}
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the new row is not attached to the list here.
		v = vi.inflate(resource, null);

		String priceAmmount;
		String tmpc;

		// Final copy so the anonymous button listeners can reach the item.
		final ItemInfo myItem = item;
		if (item != null) {
			// Branches on the layout chosen above rather than re-checking the status.
			if (resource == R.layout.sale_items_item_confirmed) {
				/**************** CONFIMED STYLE ITEM ********************/
				TextView tvHeadLine = (TextView) v.findViewById(R.id.tvHeadline);
				tvHeadLine.setText(item.getProduct().getHeadLine());

				TextView tvComplement = (TextView) v
						.findViewById(R.id.tvComplement);
				// The complement is shown only when it is non-empty, with leading whitespace
				// removed, e.g. "  blue" becomes "blue"; null or empty hides the view with GONE so
				// it takes no space.
				if (item.getProduct().getComplement() != null
						&& item.getProduct().getComplement().length() > 0) {
					ALog.i("COMPLEMENT: "
							+ item.getProduct().getComplement()
									.replaceAll("^\\s+", ""));
					tvComplement.setText(item.getProduct().getComplement()
							.replaceAll("^\\s+", ""));
					tvComplement.setVisibility(View.VISIBLE);
				} else {
					tvComplement.setVisibility(View.GONE);
				}
				TextView tvCaption = (TextView) v.findViewById(R.id.tvCaption);
				tvCaption.setText(item.getProduct().getCaption());

				TextView tvTopic = (TextView) v.findViewById(R.id.tvTopic);
				tvTopic.setText(item.getProduct().getTopic());

				TextView tvPriceQuality = (TextView) v
						.findViewById(R.id.tvPriceQuality);
				tmpc = item.getPrice().getCurrency();
				String quality = item.getQuality();
				// Translates quality through the parallel state and state_values arrays: if
				// quality equals state[2], the shown text becomes state_values[2]. With no match
				// the raw value is kept.
				for (int j = 0; j < v.getResources().getStringArray(
						R.array.state).length; j++) {
					if (v.getResources().getStringArray(R.array.state)[j]
							.equals(quality)) {
						quality = v.getResources().getStringArray(
								R.array.state_values)[j];
						break;
					}
				}
				priceAmmount = item.getPrice().getAmount();
				// Text reads amount, currency, then quality label, each separated by one space.
				tvPriceQuality.setText(priceAmmount + " " + tmpc + " " + quality);

				// Colour is chosen from the raw quality code, not the translated label: "NEW"
				// gives pink, anything else red.
				if (item.getQuality().equals("NEW")) {
					tvPriceQuality.setTextColor(context.getResources().getColor(
							R.color.PM_PINK));
				} else {
					tvPriceQuality.setTextColor(context.getResources().getColor(
							R.color.PM_RED));
				}

				// For a negotiated item, the listed advert price is shown struck through next to
				// the negotiated-price caption, while the line above keeps the item's own price;
				// llNegoPrice is made visible only in this branch.
				if (item.isNego()) {
					/** ITEMINFO - NEGOTIATION PRICE ***/
					LinearLayout llNegoPrice = (LinearLayout) v
							.findViewById(R.id.llNegoPrice);
					TextView tvNegotiationPrice = (TextView) v
							.findViewById(R.id.tvNegotiationPrice);
					TextView tvNegotiatedPriceTxt = (TextView) v
							.findViewById(R.id.tvNegotiatedPriceTxt);
					tmpc = item.getAdvertPriceListed().getCurrency();
					priceAmmount = item.getAdvertPriceListed().getAmount();
					tvNegotiationPrice.setText(priceAmmount + " " + tmpc);
					tvNegotiatedPriceTxt.setText(context.getResources()
							.getString(R.string.negotiated_price));
					tvNegotiationPrice.setPaintFlags(tvNegotiationPrice
							.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);

					if (item.getQuality().equals("NEW")) {
						tvNegotiationPrice.setTextColor(context.getResources()
								.getColor(R.color.PM_PINK));
						tvNegotiatedPriceTxt.setTextColor(context
								.getResources().getColor(R.color.PM_PINK));
					} else {
						tvNegotiationPrice.setTextColor(context.getResources()
								.getColor(R.color.PM_RED));
						tvNegotiatedPriceTxt.setTextColor(context
								.getResources().getColor(R.color.PM_RED));
					}

					llNegoPrice.setVisibility(View.VISIBLE);

				}

				String tmpStatus, statusValue;
				statusValue = "";
				tmpStatus = item.getStatus();
				TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);
				// Starts transparent, so a status with no match in item_status_values shows empty
				// text.
				int tmpColor = v.getResources().getColor(R.color.TRANSPARENT);

				// Looks the status code up in item_status_values and shows the label at the same
				// index of item_status. Claim statuses turn orange, TO_CONFIRM red, and any other
				// matched status blue.
				for (int j = 0; j < v.getResources().getStringArray(
						R.array.item_status_values).length; j++) {
					if (v.getResources().getStringArray(
							R.array.item_status_values)[j].equals(tmpStatus)) {
						statusValue = v.getResources().getStringArray(
								R.array.item_status)[j];
						if (tmpStatus.equals("RECLAMATION")
								|| tmpStatus.equals("PENDING_CLAIM")) {
							tmpColor = v.getResources().getColor(
									R.color.PM_ORANGE);
						} else if (tmpStatus.equals("TO_CONFIRM")) {
							tmpColor = v.getResources().getColor(R.color.PM_RED);
						} else {
							tmpColor = v
									.getResources()
									.getColor(R.color.PM_BLUE);
						}
						break;
					}
				}
				txtStatus.setText(statusValue);
				txtStatus.setTextColor(tmpColor);

				
				// Only confirmed rows open the preview on a tap; rows still to confirm react only
				// through their buttons.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The activity receives this code back in its result callback when the
						// preview closes.
						final int requestCode = 1;

						Intent itemPreview = new Intent(context,
								SaleItemPreviewActivity.class);

						// make sure nothing left from a previous purchase
						PriceMinisterApplication.getInstance().setSaleItemInfoPreview(
								null);
						// The sale-side Item reaches the preview through the application singleton
						// rather than the intent.
						PriceMinisterApplication.getInstance().setSaleItemPreview(it);

						// The preview gets the purchase id and the buyer's login as string extras.
						itemPreview.putExtra("purchaseid", sale
								.getPurchaseId());
						itemPreview.putExtra("buyer", sale.getDeliveryInformation().getPurchaseBuyerLogin());

						context.startActivityForResult(itemPreview,
								requestCode);
					}
				});

				ImageView imgReminder = (ImageView)v.findViewById(R.id.imgReminder);
				// The reminder icon is hidden for confirmed rows.
				imgReminder.setVisibility(View.GONE);
				
			} else {
				/**************** TO_CONFIRM ITEM ********************/
				TextView tvHeadLine = (TextView) v.findViewById(R.id.tvHeadline);
				tvHeadLine.setText(item.getProduct().getHeadLine());

				TextView tvComplement = (TextView) v
						.findViewById(R.id.tvComplement);
				if (item.getProduct().getComplement() != null
						&& item.getProduct().getComplement().length() > 0) {
					ALog.i("COMPLEMENT: "
							+ item.getProduct().getComplement()
									.replaceAll("^\\s+", ""));
					tvComplement.setText(item.getProduct().getComplement()
							.replaceAll("^\\s+", ""));
					tvComplement.setVisibility(View.VISIBLE);
				} else {
					tvComplement.setVisibility(View.GONE);
				}
				TextView tvCaption = (TextView) v.findViewById(R.id.tvCaption);
				tvCaption.setText(item.getProduct().getCaption());

				TextView tvTopic = (TextView) v.findViewById(R.id.tvTopic);
				tvTopic.setText(item.getProduct().getTopic());

				TextView tvPriceQuality = (TextView) v
						.findViewById(R.id.tvPriceQuality);
				tmpc = item.getPrice().getCurrency();
				String quality = item.getQuality();
				// Same quality translation as in the confirmed branch.
				for (int j = 0; j < v.getResources().getStringArray(
						R.array.state_values).length; j++) {
					if (v.getResources().getStringArray(R.array.state)[j]
							.equals(quality)) {
						quality = v.getResources().getStringArray(
								R.array.state_values)[j];
						break;
					}
				}
				priceAmmount = item.getPrice().getAmount();
				tvPriceQuality.setText(priceAmmount + " " + tmpc + " " + quality);

				if (item.getQuality().equals("NEW")) {
					tvPriceQuality.setTextColor(context.getResources().getColor(
							R.color.PM_PINK));
				} else {
					tvPriceQuality.setTextColor(context.getResources().getColor(
							R.color.PM_RED));
				}

				if (item.isNego()) {
					/** ITEMINFO - NEGOTIATION PRICE ***/
					LinearLayout llNegoPrice = (LinearLayout) v
							.findViewById(R.id.llNegoPrice);
					TextView tvNegotiationPrice = (TextView) v
							.findViewById(R.id.tvNegotiationPrice);
					TextView tvNegotiatedPriceTxt = (TextView) v
							.findViewById(R.id.tvNegotiatedPriceTxt);
					tmpc = item.getAdvertPriceListed().getCurrency();
					priceAmmount = item.getAdvertPriceListed().getAmount();
					tvNegotiationPrice.setText(priceAmmount + " " + tmpc);
					tvNegotiatedPriceTxt.setText(context.getResources()
							.getString(R.string.negotiated_price));
					tvNegotiationPrice.setPaintFlags(tvNegotiationPrice
							.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);

					if (item.getQuality().equals("NEW")) {
						tvNegotiationPrice.setTextColor(context.getResources()
								.getColor(R.color.PM_PINK));
						tvNegotiatedPriceTxt.setTextColor(context
								.getResources().getColor(R.color.PM_PINK));
					} else {
						tvNegotiationPrice.setTextColor(context.getResources()
								.getColor(R.color.PM_RED));
						tvNegotiatedPriceTxt.setTextColor(context
								.getResources().getColor(R.color.PM_RED));
					}

					llNegoPrice.setVisibility(View.VISIBLE);

				}

				// Shared by the accept and refuse dialogs; it only closes the dialog and sends
				// nothing.
				final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};

				TextView btnAccept = (TextView) v.findViewById(R.id.btnAccept);
				btnAccept.setOnClickListener(new View.OnClickListener() {
					// Built once per accept button. On yes it records the click tag, builds the
					// accept URL from the stored user name, password and item id, starts the task,
					// sends the confirmation page tag, then closes the dialog.
					final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// track click
							((SingleSaleActivity) context)
									.sendClickTag("6",
											"MesVentes::DetailVente::Acceptation",
											ATParams.clicType.action);
							String userName = PriceMinisterApplication.getInstance()
									.getUserName();
							String pwd = PriceMinisterApplication.getInstance()
									.getPassword();
							acceptRefuseSale(
									myItem,
									API.getAcceptSaleUrl(userName, pwd,
											myItem.getItemId()));

							// send confirmation page tag
							((SingleSaleActivity) context)
									.sendPageTag("MesVentes::ConfirmationVente", "6");

							dialog.dismiss();

						}
					};

					@Override
					public void onClick(View arg0) {
						// Nothing is sent until the user answers yes.
						ViewUtils.showYesNoDialog(
								context,
								context.getString(R.string.accept_order),
								context.getString(R.string.accept_order_question),
								yesListener, noListener);
					}
				});

				TextView btnRefuse = (TextView) v.findViewById(R.id.btnRefuse);
				btnRefuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Unlike the accept button, the yes listener here is rebuilt on every tap.
						final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// track click
								((SingleSaleActivity) context).sendClickTag(
										"6",
										"MesVentes::DetailVente::Refus",
										ATParams.clicType.action);

								String userName = PriceMinisterApplication
										.getInstance().getUserName();
								String pwd = PriceMinisterApplication.getInstance()
										.getPassword();
								// Same flow as accept, but with the refuse URL and the
								// cancellation page tag.
								acceptRefuseSale(
										myItem,
										API.getRefuseSaleUrl(userName, pwd,
												myItem.getItemId()));
								// send cancellation page tag
								((SingleSaleActivity) context)
										.sendPageTag(
												"MesVentes::AnnulationVente", "6");
								dialog.dismiss();

							}
						};
						ViewUtils.showYesNoDialog(
								context,
								context.getString(R.string.reject_order),
								context.getString(R.string.reject_order_question),
								yesListener, noListener);

					}
				});
			}
		}
		// The row is returned without being stored, so the next call for this position builds a
		// new one.
		return v;
	}

	/**
	 * Each call creates a new task, passing the activity both as a Context and as a
	 * SingleSaleActivity along with the item id, then runs it with the given URL. If the host is
	 * not a SingleSaleActivity, the cast throws ClassCastException.
	 */
	private void acceptRefuseSale(ItemInfo item, String url) {
		AcceptRefuseItemTask task = new AcceptRefuseItemTask(context,
				((SingleSaleActivity) context), item.getItemId());
		task.execute(url);
	}
}
