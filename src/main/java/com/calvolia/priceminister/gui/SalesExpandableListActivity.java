package com.calvolia.priceminister.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.sales.Item;
import com.calvolia.priceminister.sales.Sale;
import com.calvolia.priceminister.sales.SalesResponse;
import com.calvolia.priceminister.util.AsyncTaskComplete;
import com.calvolia.priceminister.util.GetSalesTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import java.util.ArrayList;

/** Class that displays a list that contains Group items(sales). When you click on the group, SingleSaleActivity is started.
 *  Class will also contain items within group. When you click on the group item SaleItemPreviewActivity is started.
 */
public class SalesExpandableListActivity extends BaseActivity implements AsyncTaskComplete  {
	
	
	ExpandableListView expandableList;	
	ProgressDialog progressDialog;
	
	TextView txtTitle;
	private String api;
	
	private final int REQUEST_CODE_GROUP_CLICK = 1;
	private final int REQUEST_CODE_CHILD_CLICK = 2;
	
	private String userName;
	private String pwd;
	
	SalesResponse salesResponse;
	
	private int currentScrollPosition;
	
	ExpandableListAdapter mAdapter;
	
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sales_list);
	
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		expandableList = (ExpandableListView) findViewById(R.id.expandableList);
		
		userName = PriceMinisterApplication.getInstance().getUserName();
		pwd = PriceMinisterApplication.getInstance().getPassword();
		
		// Check to see if the activity was restarted.  Load the last known instance of the activity
		ArrayList<Object> data = (ArrayList<Object>) getLastNonConfigurationInstance();
		// Non-null only when the activity is re-created after a configuration change. The retained
		// response is reused, so no web service call is made on rotation.
		if (data != null) {
			// Get the last sales response and API type
			salesResponse = (SalesResponse) data.get(0);
			api = (String) data.get(1);
			currentScrollPosition = (Integer) data.get(2);
		}
		else {
			// Get the API from the intent
			api = getIntent().getStringExtra("api");
			
			// Picks the cached response that the application singleton holds for this api. If the
			// singleton holds none, salesResponse stays null and loadData fetches it.
			if (api.equals(API.GET_CURRENT_SALES))
				salesResponse = PriceMinisterApplication.getInstance().getCurrentSales();
			else if (api.equals(API.GET_NEW_SALES))
				salesResponse = PriceMinisterApplication.getInstance().getNewSalesResponse();
			else if (api.equals(API.GET_SALES_TODO_LIST))
				salesResponse = PriceMinisterApplication.getInstance().getSalesToDoResponse();
		}
		
		// Choose the title according to the API used
		String title = "";
		
		if (api.equals(API.GET_CURRENT_SALES))
			title = getString(R.string.my_ongoing_sales);
		else if (api.equals(API.GET_SALES_TODO_LIST))
			title = getString(R.string.my_notifications);
		else if (api.equals(API.GET_NEW_SALES))
			title = getString(R.string.my_sales_to_confirm);
				
		txtTitle.setText(title);
		
		loadData();
	}
	
	protected void onResume() {
		super.onResume();
		
		// Set position back to where user left off
		expandableList.setSelection(currentScrollPosition);
		
		// Send Tag
		if (api.equals(API.GET_CURRENT_SALES))
			sendPageTag("MesVentes", "6");
		else if (api.equals(API.GET_SALES_TODO_LIST))
			sendPageTag("MesVentes::Notifications", "6");
		else if (api.equals(API.GET_NEW_SALES))
			sendPageTag("MesVentes", "6");
	}
	
	// Load the data.  Either from the web service or cached data
	private void loadData() {		
		// Depending on the type of API build the URL we want to use
		String url = "";
		
		if (api.equals(API.GET_CURRENT_SALES))
			url = API.getCurrentSalesUrl(userName, pwd);
		else if (api.equals(API.GET_SALES_TODO_LIST))
			url = API.getSalesToDoListUrl(userName, pwd);
		else if (api.equals(API.GET_NEW_SALES))
			url = API.getNewSalesUrl(userName, pwd);
		
		// Check to see if we need to get the sales response from the WS or if we have a cached object
		if (salesResponse == null) {
			// This activity is passed both as context and as the AsyncTaskComplete callback. The
			// result comes back through onAsyncTaskComplete.
			GetSalesTask task = new GetSalesTask(SalesExpandableListActivity.this, SalesExpandableListActivity.this, api, true);
			task.execute(url);
		}
		else {
			// A cached or retained response is shown directly, without a network round trip.
			populateData(salesResponse);
		}
	}
	
	
	protected void onPause() {
		super.onPause();
		
		// Save the current scroll position
		currentScrollPosition = expandableList.getFirstVisiblePosition();
	}
	
	/** This is the scenario where we place our data into an ArrayList.
	 * 	We'll send the ArrayList from 'onRetainNonConfigurationInstance',
	 * 	method, which will be cached across a configuration change.
	 * 	We'll pull the data when we re-create our activity, or, 
	 * 	rotate the device. */
	public Object onRetainNonConfigurationInstance() {		
		// The order here is a contract with onCreate, which reads by index: 0 is the
		// SalesResponse, 1 the api string, 2 the boxed scroll position. Reordering or inserting an
		// entry breaks the casts there.
		ArrayList<Object> data = new ArrayList<Object>();
		
		data.add(salesResponse);
		data.add(api);
		data.add(Integer.valueOf(currentScrollPosition));
		
		return data;
	}	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The opened screen changed the sales: drop the cached response so that loadData asks the service again
		if (resultCode == RESULT_OK)
			salesResponse = null;
		
		switch(requestCode) {
			case REQUEST_CODE_GROUP_CLICK:
				if (resultCode == RESULT_OK)
					// An action was performed on the opened screen, reload the list
					loadData();
				break;
			case REQUEST_CODE_CHILD_CLICK:
				if (resultCode == RESULT_OK)
					// An action was performed on the opened screen, reload the list
					loadData();
				break;
			default:
				break;
		}
	}
	
	public void performGroupClick(Sale sale) {
		Intent listActivity = new Intent(SalesExpandableListActivity.this, SingleSaleActivity.class);
		listActivity.putExtra("api", api);
		
		// The Sale object goes through the application singleton, not the intent. Only the api
		// string is passed as an extra.
		PriceMinisterApplication.getInstance().setSingleSaleActivitySale(sale);
		
		startActivityForResult(listActivity, REQUEST_CODE_GROUP_CLICK);
	}
		
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	
		private ArrayList<Sale> sales;
		
		public MyExpandableListAdapter(final ArrayList<Sale> sales) {
			this.sales = sales;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return sales.get(groupPosition).getItems().get(childPosition);
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			return sales.get(groupPosition).getItems().size();
		}
		
		public TextView getGenericView() {
			// The 64 height and the 36 left padding are raw pixels, not density-independent units.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
			
			TextView textView = new TextView(SalesExpandableListActivity.this);
			textView.setLayoutParams(lp);
			
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(36, 0, 0, 0);
			
			return textView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;
						
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) SalesExpandableListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.sales_list_child_layout, null);
			}
												
			Sale tmp = (Sale) getGroup(groupPosition);
			
			Item i = (Item) tmp.getItems().get(childPosition);
			
			TextView txtHeadline = (TextView) v.findViewById(R.id.txtHeadline);
			txtHeadline.setText(i.getHeadLine());
			
			TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);
			
			String tmpStatus = i.getItemStatus();
			
			String statusValue = "";
			int tmpColor = getResources().getColor(R.color.TRANSPARENT);
			
			// item_status_values and item_status are parallel arrays: the status code at index j
			// is displayed as the label at the same index. If no code matches, the status text
			// stays empty and its color transparent.
			for(int j=0;j<getResources().getStringArray(R.array.item_status_values).length;j++) {
				if (!getResources().getStringArray(R.array.item_status_values)[j].equals(tmpStatus))
					continue;
				
				statusValue = getResources().getStringArray(R.array.item_status)[j];
				
				// Among matched codes, claim states are orange, TO_CONFIRM red, and any other
				// known status blue.
				if (tmpStatus.equals("RECLAMATION") || tmpStatus.equals("PENDING_CLAIM"))
					tmpColor = getResources().getColor(R.color.PM_ORANGE);
				else if (tmpStatus.equals("TO_CONFIRM"))
					tmpColor = getResources().getColor(R.color.PM_RED);
				else
					tmpColor = getResources().getColor(R.color.PM_BLUE);
				
				break;
			}

			txtStatus.setText(statusValue);
			txtStatus.setTextColor(tmpColor);
			
			ImageView imgReminder = (ImageView) v.findViewById(R.id.imgReminder);
			
			// Depending on the 'causes' for the item, we have a flag that will show up
			if (api.equals(API.GET_SALES_TODO_LIST)) {
				ArrayList<String> causes = i.getCauses();				
			
				if (causes != null && causes.size() > 0)
					imgReminder.setVisibility(View.VISIBLE);
				else
					imgReminder.setVisibility(View.GONE);
			}
			
			View childDelimiter = v.findViewById(R.id.childDelimiter);
			View childDelimiterBlue = v.findViewById(R.id.childDelimiterBlue);
			
			// Only the last child of a sale shows the blue delimiter, which visually closes the
			// group.
			if (childPosition == tmp.getItems().size()-1) {
				childDelimiter.setVisibility(View.INVISIBLE);
				childDelimiterBlue.setVisibility(View.VISIBLE);				
			}
			else {
				childDelimiter.setVisibility(View.VISIBLE);
				childDelimiterBlue.setVisibility(View.INVISIBLE);
			}
			
			return v;
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			return sales.get(groupPosition);
		}
		
		@Override
		public int getGroupCount() {
			return sales.size();
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) SalesExpandableListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.sales_list_group_layout, null);
			}
			
			Sale tmp = (Sale) getGroup(groupPosition);
			
			// Set the purchase date
			TextView tvPurchaseDate = (TextView) v.findViewById(R.id.tvPurchaseDate);
			tvPurchaseDate.setText(tmp.getPurchaseDate());
			// Set the buyer login
			TextView tvPurchaseBuyerLogin = (TextView) v.findViewById(R.id.tvPurchaseBuyerLogin);
			tvPurchaseBuyerLogin.setText(tmp.getDeliveryInformation().getPurchaseBuyerLogin());
			// Set the purchase id
			TextView tvPurchaseId = (TextView) v.findViewById(R.id.tvPurchaseId);
			// Shown as the order-number label, a space, then the id.
			tvPurchaseId.setText(getString(R.string.order_number) + " " + tmp.getPurchaseId());
			
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
	}
	
	private void populateData(final SalesResponse salesResponse) {
		mAdapter = new MyExpandableListAdapter(salesResponse.getSales());
		expandableList.setAdapter(mAdapter);
		
		// Expand everything
		for(int i=0;i<mAdapter.getGroupCount();i++) {
			// Every group is expanded on each populate, so children are always visible.
			expandableList.expandGroup(i);
		}
		
		// Add OnClickListeners...
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Returning true consumes the click, so the group neither expands nor collapses and
			// the single sale screen opens instead.
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Go to single sale
				Sale sale = (Sale) mAdapter.getGroup(groupPosition);
				performGroupClick(sale);
							
				// Consume the click event so that the ExpandableList group doesn't expand
				return true;
			}
		});
		
		// This prevents the ExpandableList from collapsing the group item
		expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {			
			public void onGroupCollapse(int groupPosition) {
				// Re-expanding at once keeps groups permanently open. A collapse is then treated
				// like a group click.
				expandableList.expandGroup(groupPosition);
							
				// Go to single sale
				Sale sale = (Sale) mAdapter.getGroup(groupPosition);
				performGroupClick(sale);
			}
		});
		
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				Item item = (Item) mAdapter.getChild(groupPosition, childPosition);
				Sale sale = (Sale) mAdapter.getGroup(groupPosition);
				
				// Items still TO_CONFIRM open the whole sale, where confirmation happens. Any
				// other status opens the item preview.
				if (!item.getItemStatus().equals("TO_CONFIRM")) {
					Intent preview = new Intent(SalesExpandableListActivity.this, SaleItemPreviewActivity.class);
					
					// The preview reads the item from the application singleton. The info preview
					// is reset to null before the new item is set, and only the purchase id and
					// buyer login travel as extras.
					PriceMinisterApplication.getInstance().setSaleItemInfoPreview(null);
					PriceMinisterApplication.getInstance().setSaleItemPreview(item);
					
					preview.putExtra("purchaseid", sale.getPurchaseId());
					preview.putExtra("buyer", sale.getDeliveryInformation().getPurchaseBuyerLogin());

					startActivityForResult(preview, REQUEST_CODE_CHILD_CLICK);
				} else {
					// If confirm is required, then go to the single sale page
					performGroupClick(sale);
				}
				
				return true;
			}
		});
		
		// Set position back to where user left off
		expandableList.setSelection(currentScrollPosition);
	}
	
	@Override
	public void onAsyncTaskComplete(Object... result) {
		// result[0] must be a SalesResponse. It is kept in the field so it survives rotation
		// through onRetainNonConfigurationInstance.
		SalesResponse salesResponse = (SalesResponse) result[0];
		
		this.salesResponse = salesResponse;
		
		// No sales left: close the screen
		if (salesResponse.getSales().size() > 0)
			populateData(salesResponse);
		else {
			// An empty sale list closes the screen with RESULT_FIRST_USER, so the caller can tell
			// it apart from RESULT_OK and RESULT_CANCELED.
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}

	public void onTaskComplete(SalesResponse salesResponse, String api) {
	}
	
}
