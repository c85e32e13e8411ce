/*
 * Shows product search results taken from the response stored on the application object, and lets
 * the user run a new keyword or barcode search or narrow the results by category or filter. Each
 * search is a ProductSearchTask that is given the activity as its AsyncTaskComplete listener. A
 * Response passed to onAsyncTaskComplete goes to updateListData, which builds a new adapter and
 * updates the result count. Chosen categories are kept in a stack and shown as labels in the
 * filter bar; clearing them resets both and reruns the keyword search. Analytics page tags are
 * sent on resume and on most user actions.
 */
package com.calvolia.priceminister.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.at.ATTag;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseListActivity;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.product.Filter;
import com.calvolia.priceminister.product.FilterCriteria;
import com.calvolia.priceminister.product.Navigation;
import com.calvolia.priceminister.product.Product;
import com.calvolia.priceminister.product.Response;
import com.calvolia.priceminister.util.ALog;
import com.calvolia.priceminister.util.AsyncTaskComplete;
import com.calvolia.priceminister.util.PriceMinisterApplication;
import com.calvolia.priceminister.util.ProductSearchTask;
import com.calvolia.priceminister.util.ToastHandler;
import com.calvolia.priceminister.util.ViewUtils;

import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductListActivity extends BaseListActivity implements AsyncTaskComplete {

	public static ATTag attag = null;
	private ArrayList<Product> productList;
	private ProductArrayAdapter productArrayAdapter;
	private EditText txtKw;
	/**
	 * Categories picked in the chooser, in the order they were picked. Its size decides whether a
	 * separator is drawn and sets each label's view id. It is always emptied together with the
	 * filter bar.
	 */
	private Stack<FilterCriteria> selectedCategories;
	private ImageView btnClear;
	private ImageView btnClearFilter;
	private TextView btnSort;
	private TextView txtResultCount;
	/**
	 * Keyword from the launching intent's "kw" extra; it is only used to prefill the search field.
	 */
	private String kw;;
	private View footerView;
	/**
	 * Category and filter options of the latest response. The sort button reads it to decide which
	 * chooser to open, and does nothing when it is null.
	 */
	private Navigation navigation;
	private LinearLayout filterBarContainer;
	private ImageView searchBtn;
	private ImageView imgHelp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);

		this.imgHelp = (ImageView) findViewById(R.id.imgHelp);
		this.imgHelp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent browserIntent = new Intent(ProductListActivity.this, WebViewActivity.class);
				browserIntent.putExtra("url", API.getHelpUrl(API.HELP_MS_LISTING_GENERAL));
				browserIntent.putExtra("title",getString(R.string.help));
				startActivity(browserIntent);
			}
		});

		// Adding last item to list
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated with no parent and added as non-selectable, so tapping it gives
		// no list click. It is added before setListAdapter, which older Android list views
		// require.
		footerView = inflater.inflate(R.layout.product_list_last_item, null);
		txtResultCount = (TextView) footerView.findViewById(R.id.txtResultCount);
		getListView().addFooterView(footerView, null, false);

		selectedCategories = new Stack<FilterCriteria>();
		kw = getIntent().getStringExtra("kw");

		txtKw = (EditText) findViewById(R.id.txtKw);
		txtKw.setImeOptions(EditorInfo.IME_ACTION_DONE);
		txtKw.setText(kw);
		txtKw.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					executeSearch();
					handled = true;
				}
				return handled;
			}
		});

		// Starts from the response already held by the application object, so the first screen
		// shows results without a new request. A null product list is replaced by an empty one so
		// the adapter and the count still work.
		productList = PriceMinisterApplication.getInstance().getProductSearchResponse()
				.getProductList();
		navigation = PriceMinisterApplication.getInstance().getProductSearchResponse().getNavigation();
		if (productList == null) {
			productList = new ArrayList<Product>();
		}
		productArrayAdapter = new ProductArrayAdapter(this, 1, productList);
		setListAdapter(productArrayAdapter);
		// With 50 or more items the count gets a "+ de" prefix: 50 items show "+ de 50" and the
		// results string, while 12 items show "12" and the string. updateListData repeats the same
		// rule.
		if (productList.size() >= 50) {
			txtResultCount.setText("+ de " + productList.size() + " " + getString(R.string.results));
		} else {
			txtResultCount.setText(productList.size() + " " + getString(R.string.results));
		}

		btnClear = (ImageView) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only empties the field and hides the keyboard; the shown results stay until a
				// new search runs.
				txtKw.getText().clear();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(txtKw.getWindowToken(), 0);
			}
		});

		searchBtn = (ImageView) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				executeSearch();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(txtKw.getWindowToken(), 0);
				sendPageTag("RechercheGlobale", "25");				
			}
		});

		btnClearFilter = (ImageView) findViewById(R.id.btnClearFilter);		
		btnClearFilter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Resets the category stack and the bar. When the field holds text, it then reruns
				// the plain keyword search the same way executeSearch does; with an empty field
				// only the bar is cleared.
				selectedCategories.clear();
				filterBarContainer.removeAllViews();
				final String kw = txtKw.getText().toString();
				if (kw.length() > 0) {
					clearPreviousCategories();

					txtKw.setText(kw);
					final String urlKw = API.encodeURL(kw);
					productList = new ArrayList<Product>();

					productArrayAdapter.notifyDataSetChanged();

					boolean isBarcode = isBarcodeValid(urlKw);
					String searchType = API.KEYWORD_PARAM;
					if (isBarcode) 
						searchType = API.BARCODE_PARAM;
					ProductSearchTask productSearchTask = new ProductSearchTask(ProductListActivity.this, ProductListActivity.this, true, isBarcode);
					productSearchTask.execute(new String[] { API.getListingWsUrl(urlKw, API.SCOPE_LIMITED, searchType) });
				}
			}
		});

		btnSort = (TextView) findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sendPageTag("NavigationFiltre::Filtre", "30");
				// Categories take precedence over filters. When the navigation has categories,
				// they open directly in the chooser. Otherwise each filter becomes a row in a
				// dialog, and choosing a row opens the chooser with that filter's values. Both
				// routes use the same request code, so onActivityResult handles them alike.
				if (navigation != null) {
					ArrayList<Filter> filters;
					if (navigation.getCategories() != null) {
						Intent catIntent = new Intent(ProductListActivity.this, CategoryDialogListActivity.class);
						PriceMinisterApplication.getInstance().setAvailableCategories(navigation.getCategories());
						// This request code is the one onActivityResult reacts to.
						startActivityForResult(catIntent, API.CATEGORY_FILTER_DIALOG_REQUEST_CODE);
						sendPageTag("NavigationFiltre::Categorie", "30");
					} else if (navigation.getFilters() != null) {
						if (navigation.getFilters().size() > 0) {
							filters = navigation.getFilters();
							AlertDialog.Builder builder;
							AlertDialog alert;

							builder = new AlertDialog.Builder(ProductListActivity.this);
							builder.setTitle(getString(R.string.refine_your_search));
							NavigationAdapter navigationAdapter = new NavigationAdapter(ProductListActivity.this, filters);						
							builder.setAdapter(navigationAdapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									Filter f = filters.get(item);
									Intent catIntent = new Intent(ProductListActivity.this,	CategoryDialogListActivity.class);
									PriceMinisterApplication.getInstance().setAvailableCategories(f.getFilterValues());
									startActivityForResult(catIntent, API.CATEGORY_FILTER_DIALOG_REQUEST_CODE);
								}
							});
							alert = builder.create();
							alert.show();

						} else {
							// A filter list that exists but is empty gives an error toast; a
							// navigation with neither categories nor filters gives nothing.
							ViewUtils.showToast(ProductListActivity.this, getString(R.string.failure),
									getString(R.string.no_more_filters), ToastHandler.ERROR_MSG);
						}
					}
				}
			}
		});

		filterBarContainer = (LinearLayout) findViewById(R.id.filterBarContainer);
		
		// Moves the cursor to the end of the prefilled keyword and hides the keyboard so the
		// results are visible on arrival.
		txtKw.setSelection(txtKw.getText().length());
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(txtKw.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALog.d(this, "onResume()");
		sendPageTag();
	}

	private void sendPageTag() {
		// The clear-filter button's visibility marks whether a filter is applied: onActivityResult
		// makes it visible and clearPreviousCategories hides it.
		if (btnClearFilter.getVisibility() == View.VISIBLE) {
			sendPageTag("NavigationFiltre::FiltreEtRecherche", "30");
		} else {
			sendPageTag("RechercheGlobale", "25");
		}
	}
	
	/**
	 * Runs a fresh search from the field text; an empty field starts nothing and leaves the
	 * current results in place. Any applied categories are dropped first, so the new search starts
	 * unfiltered.
	 */
	private void executeSearch() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(txtKw.getWindowToken(), 0);

		final String kw = txtKw.getText().toString();
		if (kw.length() > 0) {
			clearPreviousCategories();

			txtKw.setText(kw);
			final String urlKw = API.encodeURL(kw);
			productList = new ArrayList<Product>();

			if (productArrayAdapter == null) {
				productArrayAdapter = new ProductArrayAdapter(ProductListActivity.this, 1, productList);
			}
			productArrayAdapter.notifyDataSetChanged();

			// Text made only of digits picks the barcode search parameter; any other text picks
			// the keyword parameter.
			boolean isBarcode = isBarcodeValid(urlKw);
			String searchType = API.KEYWORD_PARAM;
			if (isBarcode) 
				searchType = API.BARCODE_PARAM;			
			ProductSearchTask productSearchTask = new ProductSearchTask(ProductListActivity.this, ProductListActivity.this, true, isBarcode);
			productSearchTask.execute(new String[] { API.getListingWsUrl(urlKw, API.SCOPE_LIMITED, searchType) });
		}
		txtKw.setSelection(txtKw.getText().length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the category request is handled; a cancelled chooser leaves
		// the stack and the bar unchanged. The chosen category is read from the application
		// object, not from the returned intent.
		if (requestCode == API.CATEGORY_FILTER_DIALOG_REQUEST_CODE && resultCode == RESULT_OK) {
			FilterCriteria category = PriceMinisterApplication.getInstance().getSelectedCategory();
			selectedCategories.add(category);

			// A separator goes before every label except the first. With two categories the bar
			// reads label, separator, label, and the second label gets id 1.
			if (selectedCategories.size() > 1) {
				TextView separateTv = new TextView(ProductListActivity.this);
				separateTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.seperate_ariane));				
				filterBarContainer.addView(separateTv);
			}

			TextView categoryTv = new TextView(ProductListActivity.this);			
			categoryTv.setId(selectedCategories.size() - 1);
			categoryTv.setText(category.getLabel());
			filterBarContainer.addView(categoryTv);

			btnClearFilter.setVisibility(View.VISIBLE);

			// Executing the search with selected filter
			ProductSearchTask productSearchTask = new ProductSearchTask(ProductListActivity.this, ProductListActivity.this, true, false);
			productSearchTask.execute(new String[] { category.getUrl() });
			sendPageTag("NavigationFiltre::Recherche", "25");
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent productPreviewIntent = new Intent(ProductListActivity.this, ProductPreviewActivity.class);
		// Positions map straight into productList because the list has no header and the footer
		// cannot be clicked.
		PriceMinisterApplication.getInstance().setProductPreview(productList.get(position));
		startActivity(productPreviewIntent);
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	* Validates the given barcode
	*/
	private boolean isBarcodeValid(String barcode) {		
		// matches() needs the whole string to be digits: "3760123" gives true, while "376a" or ""
		// gives false.
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(barcode);
		boolean isBarCodeValid  = false;
		
		if (matcher.matches()) {
			isBarCodeValid  = true;
		}
		return isBarCodeValid;		
	}
	
	/* Keeps product list across configuration changes */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the current product list to the platform so it is kept across configuration
		// changes.
		return productList;
	}

	private void clearPreviousCategories() {
		selectedCategories.clear();
		filterBarContainer.removeAllViews();
		// INVISIBLE keeps the button's space in the layout. It also switches sendPageTag back to
		// the plain search tag.
		btnClearFilter.setVisibility(View.INVISIBLE);
	}
	
	private void updateListData(Response result) {
		// A new adapter is built for every response instead of updating the old one. An empty list
		// sends the empty-search tag and hides the sort button.
		productList = result.getProductList();
		navigation = result.getNavigation();

		if (productList.size() == 0) {
			sendPageTag("RechercheGlobale::vide", "25");
			btnSort.setVisibility(View.INVISIBLE);
		} else {
			btnSort.setVisibility(View.VISIBLE);
		}
		productArrayAdapter = new ProductArrayAdapter(ProductListActivity.this, 1, productList);
		setListAdapter(productArrayAdapter);
		if (productList.size() >= 50) {
			txtResultCount.setText("+ de " + productList.size() + " " + getString(R.string.results));
		} else {
			txtResultCount.setText(productList.size() + " " + getString(R.string.results));
		}
	}
	
	public void onAsyncTaskComplete(Object... results) {		
		// Only the first result is looked at; anything other than a Response is ignored and the
		// list stays as it was.
		Object result = results[0];
		if (result instanceof Response) {
			Response response = (Response)result; 
			updateListData(response);
		}
		
	}

	/**
	 * Lists the response's filters by title for the refine dialog. Rows are recycled through a
	 * ViewHolder kept in each view's tag, so findViewById runs only when a row is first inflated.
	 */
	private static class NavigationAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Filter> filters;

		public NavigationAdapter(Context context,
				ArrayList<Filter> filters) {
			this.filters = filters;
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return filters.size();
		}

		public Object getItem(int position) {
			return filters.get(position);
		}

		/**
		 * Ids are plain positions, which match the index the dialog's click listener uses to pick
		 * the filter.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.navigation_dialog_item,
						null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(filters.get(position).getTitle());
			return convertView;
		}

		static class ViewHolder {
			TextView tvName;
		}
	}
}
