/*
 * Builds the form where a user sets price, condition, quantity and comment for a product advert,
 * either creating one or editing an existing one depending on the "mode" extra. Two text watchers
 * track whether price and quantity are filled in, and the publish button is enabled only when both
 * are. Publishing runs QuickSaleTask, which maps the chosen condition label to its API value,
 * builds the request URL, fetches and parses the XML reply, and then either opens the home screen
 * or returns RESULT_OK to the caller. A user who is not logged on is sent to LoginActivity first;
 * after a successful login a UserInfoTask runs, and its completion callback rebuilds the condition
 * list and starts the sale.
 */
package com.calvolia.priceminister.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.at.ATParams;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.PriceMinisterAndroidActivity;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.myads.Advert;
import com.calvolia.priceminister.quicksale.QuickSaleResponse;
import com.calvolia.priceminister.quicksale.UserInfoResponse;
import com.calvolia.priceminister.util.ALog;
import com.calvolia.priceminister.util.AsyncTaskComplete;
import com.calvolia.priceminister.util.PriceMinisterApplication;
import com.calvolia.priceminister.util.ToastHandler;
import com.calvolia.priceminister.util.UserInfoTask;
import com.calvolia.priceminister.util.ViewUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SellYoursActivity extends BaseActivity implements AsyncTaskComplete {

	private String productId;
	private EditText txtQuantity;
	private EditText txtPrice;
	private EditText txtComment;
	private ImageView imgHelp;
	private Button btnPublish;
	private Spinner spnCondition;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> lstConditions;
	private int mode;
	private Advert advert;
	private String selectedState;
	/**
	 * Slot 0 says whether the price field is non-empty, and slot 1 says whether the quantity is
	 * non-empty and not "0". Both start false, so the publish button stays disabled until the user
	 * or the edit-mode prefill supplies both values.
	 */
	private boolean[] validData = { false, false };
	private final String USER_TYPE_PRO = "PRO";
	private final int REQUEST_CODE_LOGIN_ACTIVITY = 1;

	/**
	 * Stays true until the spinner reports its first selection, which fires on its own once an
	 * adapter is set; that first event must not pull focus into the comment field.
	 */
	private boolean initialization = true;

	/**
	 * Display form with French conventions, meaning a comma decimal separator and a euro sign,
	 * e.g. 12.5 is shown as roughly "12,50 €".
	 */
	private String formCurrencyDisplay(double amount) {
		return NumberFormat.getCurrencyInstance(Locale.FRANCE).format(amount);
	}

	/**
	 * Turns a price string into a plain editable number with a comma separator. Dots become
	 * commas, the French parser reads the number, and the Number's toString (which uses a dot) is
	 * switched back to commas. Example: "12.50" becomes "12,50", parses to 12.5, and is returned
	 * as "12,5". If parsing throws, the input is returned with only its dots replaced.
	 */
	private String formCurrencyEdit(String amount) {
		String tmp = amount;
		try {
			tmp = NumberFormat.getInstance(Locale.FRANCE).parse(amount.replace(".", ","))
					.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp.replace(".", ","); // return , instead of .
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_yours_activity);
		// A missing extra means a new advert.
		mode = getIntent().getIntExtra("mode", API.ADVERT_MODE_NEW);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		// Stays disabled until updateButtonState sees both validData entries true.
		btnPublish.setEnabled(false);
		btnPublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendClickTag("8", "MeV::PublierMonAnnonce",
						ATParams.clicType.action);
				// A logged-on user publishes at once; otherwise the flow resumes in
				// onActivityResult after a successful login.
				if (PriceMinisterApplication.getInstance().isLoggedOn()) {
					QuickSaleTask qst = new QuickSaleTask();
					qst.execute();
				} else {
					Intent loginIntent = new Intent(SellYoursActivity.this,
							LoginActivity.class);
					loginIntent.putExtra("origin", SellYoursActivity.class
							.getName());
					startActivityForResult(loginIntent,
							REQUEST_CODE_LOGIN_ACTIVITY);
				}
			}
		});

		imgHelp = (ImageView) findViewById(R.id.imgHelp);
		imgHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(SellYoursActivity.this,
						WebViewActivity.class);
				browserIntent.putExtra("url",
						API.getHelpUrl(API.HELP_MS_LISTING_PRICE_CONDITION));
				browserIntent.putExtra("title",
						getString(R.string.help));
				startActivity(browserIntent);
			}
		});

		spnCondition = (Spinner) findViewById(R.id.spnCondition);
		// Opens the dropdown as soon as the spinner gains focus, so moving focus into it acts like
		// a tap.
		spnCondition.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					spnCondition.performClick();
				}
			}
		});
		spnCondition.setFocusable(true);
		spnCondition.setFocusableInTouchMode(true);
		spnCondition
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Stores the label text, not the position; QuickSaleTask matches this text
						// against condition_array to find the value to send.
						selectedState = (String) parent.getItemAtPosition(pos);
						if(!initialization){
							txtComment.requestFocus();
						}else{
							initialization = false;
						}

					}

					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		txtPrice = (EditText) findViewById(R.id.txtPrice);
		txtPrice.addTextChangedListener(new GenericTextWatcher(txtPrice));
		txtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss a typed value such as "12,5" has its comma turned into a dot for
				// parseDouble and is redisplayed as currency. On focus gain, formCurrencyEdit
				// turns the displayed currency text back into a plain number. An empty field is
				// left as is in both cases.
				String text = txtPrice.getText().toString();
				if (hasFocus == false) {
					if (text.length() > 0) {
						txtPrice
								.setText(formCurrencyDisplay(Double
										.parseDouble(txtPrice.getText()
												.toString().replace(",", "."))));
					}
					// Hides the keyboard for every field when focus leaves the price.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtPrice.getWindowToken(), 0);
					imm
							.hideSoftInputFromWindow(txtComment.getWindowToken(),
									0);
					imm.hideSoftInputFromWindow(txtQuantity.getWindowToken(), 0);
				} else {
					if (text.length() > 0) {
						txtPrice.setText(formCurrencyEdit(text));
					}
				}
			}
		});

		txtComment = (EditText) findViewById(R.id.txtComment);
		txtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					// On leaving the field the caret goes to the start, so the beginning of the
					// text is visible; on entering it the caret goes to the end for further
					// typing.
					txtComment.setSelection(0);
				} else {
					txtComment.setSelection(txtComment.getText().length());
				}
			}
		});

		txtQuantity = (EditText) findViewById(R.id.txtQuantity);
		txtQuantity.addTextChangedListener(new GenericTextWatcher(txtQuantity));
		// Goes through the quantity watcher, so validData[1] starts true with this default.
		txtQuantity.setText("1");

		// Only a known user type gives the spinner an adapter; with null, lstConditions is filled
		// but the spinner stays empty until user info arrives.
		if (PriceMinisterApplication.getInstance().isLoggedOn()) {
			UserInfoResponse ui = PriceMinisterApplication.getInstance()
					.getUserInfo();
			if (ui != null) {
				updateStateList(ui.getUserType());
			} else {
				updateStateList(null);
			}
		} else {
			updateStateList(null);
		}

		if (mode == API.ADVERT_MODE_NEW) {
			productId = getIntent().getStringExtra("productid");
			advert = null;
		} else if (mode == API.ADVERT_MODE_EDIT) {
			sendPageTag("MesAnnonces::DetailAnnonce::ModifAnnonce", "6");
			advert = PriceMinisterApplication.getInstance()
					.getMyAdvertToModify();
			productId = getIntent().getStringExtra("productid");

			// The prefilled price and quantity pass through the watchers, so an existing advert
			// with both values opens with publish enabled.
			txtPrice.setText(advert.getPrice().getAmount());
			int j = 0;
			int conditionIndex = 0;
			// Case-insensitive lookup of the advert's quality among the labels; if nothing
			// matches, index 0 is selected.
			for (j = 0; j < lstConditions.size(); j++) {
				if (lstConditions.get(j).equalsIgnoreCase(advert.getQuality())) {
					conditionIndex = j;
					break;
				}
			}
			spnCondition.setSelection(conditionIndex);
			txtComment.setText(advert.getComment());
			txtQuantity.setText(advert.getLimitedquantity());
			btnPublish.setText(getString(R.string.update_my_ad));
		}
		// cache le clavier
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtPrice.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(txtComment.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(txtQuantity.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendPageTag("FPA::MeVRapide::Formulaire", "8");
	}

	/**
	 * Rebuilds lstConditions from condition_array. For a non-PRO user the first entry is dropped,
	 * so spinner positions are shifted by one relative to the resource array. QuickSaleTask maps
	 * by label, not position, so the mapping still holds.
	 */
	private void updateStateList(String userType) {
		String[] conditions = getResources().getStringArray(
				R.array.condition_array);
		lstConditions = new ArrayList<String>();
		lstConditions.addAll(Arrays.asList(conditions));
		if (userType != null) {
			if (!userType.equals(USER_TYPE_PRO)) {
				lstConditions.remove(0);
			}
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, lstConditions);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnCondition.setAdapter(adapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful login triggers the user-info lookup, whose result comes back through
		// onAsyncTaskComplete.
		if (requestCode == REQUEST_CODE_LOGIN_ACTIVITY
				&& resultCode == RESULT_OK) {
			UserInfoTask uit = new UserInfoTask(this, this, true);
			uit.execute();
		}
	}

	/**
	 * Publish is enabled only when every validData entry is true.
	 */
	private void updateButtonState() {
		boolean allOk = true;
		for (int i = 0; i < validData.length; i++) {
			if (!validData[i]) {
				allOk = false;
				break;
			}
		}

		btnPublish.setEnabled(allOk);
	}

	/**
	 * One watcher class serves both fields and uses the watched view's id to choose which
	 * validData slot to update.
	 */
	private class GenericTextWatcher implements TextWatcher {
		String currentInput;
		private View view;
		private boolean mEditing;

		private GenericTextWatcher(View view) {
			this.view = view;
			mEditing = false;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			currentInput = s.toString();
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public synchronized void afterTextChanged(Editable s) {
			String text = s.toString();
			switch (view.getId()) {
			case R.id.txtPrice:
				validData[0] = text.length() > 0;
				break;
			case R.id.txtQuantity:
				// Only the exact text "0" is rejected.
				validData[1] = text.length() > 0 && !text.equals("0");
				break;
			default:
			}
			updateButtonState();
		}
	}

	/**
	 * Runs when the UserInfoTask started after login finishes. A null result leaves the screen
	 * unchanged. Otherwise the sale request is started and the condition list is rebuilt for the
	 * user's type.
	 */
	public void onAsyncTaskComplete(Object... results) {
		Object result = results[0];
		if (result != null) {
			QuickSaleTask qst = new QuickSaleTask();
			qst.execute();
			UserInfoResponse ui = (UserInfoResponse) result;
			updateStateList(ui.getUserType());
		}
	}

	/**
	 * Shows a progress dialog, performs the request off the UI thread, then handles the parsed
	 * reply on the UI thread.
	 */
	private class QuickSaleTask extends AsyncTask<Void, Void, QuickSaleResponse> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ViewUtils
					.showProgressDialog(SellYoursActivity.this,
							getString(R.string.app_name),
							getString(R.string.loading));
		}

		@Override
		protected QuickSaleResponse doInBackground(Void... params) {
			String username = PriceMinisterApplication.getInstance()
					.getUserName();
			String password = PriceMinisterApplication.getInstance()
					.getPassword();
			String quickSaleUrl = "";

			try {

				// Defaults to "0" when selectedState matches no label. Otherwise it takes the
				// entry at the same index in condition_array_values. Searching the full resource
				// array keeps the index aligned even when the spinner list lacks its first entry.
				String quality = "0";

				for (int j = 0; j < getResources().getStringArray(
						R.array.condition_array).length; j++) {
					if (getResources().getStringArray(R.array.condition_array)[j]
							.equals(selectedState)) {
						quality = getResources().getStringArray(
								R.array.condition_array_values)[j];
						break;
					}
				}

				String advertIdParam = "";
				// The advert id is appended only in edit mode.
				if (mode == API.ADVERT_MODE_NEW) {
					advertIdParam = "";
				} else if (mode == API.ADVERT_MODE_EDIT) {
					advertIdParam = "&advertid=" + advert.getAdvertid();
				}

				// Normalised so that a displayed "12,50 €" is sent as "12,5"; the price and
				// comment are URL-encoded before being placed in the query.
				String price = formCurrencyEdit(txtPrice.getText().toString());
				quickSaleUrl = API.getQuickSaleUrl(username, password,
						productId, quality, txtQuantity.getText().toString(),
						API.encodeURL(price), 
						API.encodeURL(txtComment.getText().toString()),advertIdParam);

				HttpRetriever httpRetreiver = new HttpRetriever();
				String xml = httpRetreiver.retrieve(quickSaleUrl);
				XmlParser xmlParser = new XmlParser();
				return xmlParser.parseQuickSaleResponse(xml);

			} catch (Exception e) {
				dialog.dismiss();
				// the URL carries the user's credentials, so it is not logged
				ALog.e(SellYoursActivity.class, "quickSale request failed",
						e);
			}

			// Reached after any exception; onPostExecute turns null into a network-error toast.
			return null;
		}

		@Override
		protected void onPostExecute(QuickSaleResponse result) {
			dialog.dismiss();

			// An error in the reply shows a dialog and keeps the form open. On success in new
			// mode, a status of "OK" together with non-null info marks a first sale and the home
			// screen is opened; in edit mode RESULT_OK goes back to the caller. The form is closed
			// in both success cases.
			if (result != null) {
				if (result.getError() != null) {
					ViewUtils.showErrorDialog(SellYoursActivity.this, result
							.getError().toString(), false);
				} else {
					boolean isFirstSale = false;
					if (mode == API.ADVERT_MODE_NEW) {
						// success. Start main activity
						if (result.getInfo() != null
								&& result.getStatus() != null
								&& result.getStatus().equals("OK")) {
							isFirstSale = true;
							sendPageTag("MeVRapide::PremiereSoumissionOK", "8");
						} else {
							isFirstSale = false;
							sendPageTag("MeVRapide::SoumissionOK", "8");
						}
						Intent intent = new Intent(SellYoursActivity.this,
								PriceMinisterAndroidActivity.class);
						// Brings an existing home screen to the front and removes the activities
						// stacked above it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Sent as an int, 1 for a first sale and 0 otherwise.
						intent.putExtra("isFirstSale", isFirstSale ? 1 : 0);
						startActivity(intent);
					} else {
						setResult(RESULT_OK);
					}
					finish();
				}
			} else {
				// Network error. Show a toast with a generic message
				ViewUtils.showToast(SellYoursActivity.this,
						getString(R.string.failure),
						getString(R.string.network_error), ToastHandler.ERROR_MSG);
			}

		}

	}
}
