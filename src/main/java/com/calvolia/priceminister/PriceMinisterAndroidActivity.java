/*
 * Runs the home screen: keyword or barcode product search, a barcode scanner launch, and entry
 * points to the seller's current sales, sales to confirm, notifications and listings. Button
 * handlers either start a background task or open the login screen when nobody is logged on. Each
 * task is handed this activity as its completion callback, and onAsyncTaskComplete branches on the
 * runtime type of the first value it receives. On resume, for a logged-on user with no login in
 * progress, two sales fetches run in the background; their responses are cached in fields and
 * shown as counters on the buttons, and the to-confirm and notification buttons open those cached
 * responses.
 */
package com.calvolia.priceminister;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.at.ATParams;
import com.at.ATTag;
import com.calvolia.priceminister.gui.AccountInfoActivity;
import com.calvolia.priceminister.gui.LoginActivity;
import com.calvolia.priceminister.gui.MyAdsActivity;
import com.calvolia.priceminister.gui.ProductListActivity;
import com.calvolia.priceminister.gui.SalesExpandableListActivity;
import com.calvolia.priceminister.gui.WebViewActivity;
import com.calvolia.priceminister.myads.Inventoryresult;
import com.calvolia.priceminister.product.Response;
import com.calvolia.priceminister.sales.Item;
import com.calvolia.priceminister.sales.Sale;
import com.calvolia.priceminister.sales.SalesResponse;
import com.calvolia.priceminister.util.AsyncTaskComplete;
import com.calvolia.priceminister.util.GetSalesTask;
import com.calvolia.priceminister.util.MyAdsTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;
import com.calvolia.priceminister.util.ProductSearchTask;
import com.calvolia.priceminister.util.ToastHandler;
import com.calvolia.priceminister.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PriceMinisterAndroidActivity extends BaseActivity implements AsyncTaskComplete {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * current-sales and my-ads codes are used when onAsyncTaskComplete opens a list screen.
	 */
	private final int REQUEST_CODE_SCAN_BARCODE = 1;
	private final int REQUEST_CODE_CURRENT_SALES = 2;
	private final int REQUEST_CODE_MY_ADS = 3;
	private final int REQUEST_CODE_LOGIN = 4;
	
	private LinearLayout mainFooter;
	private EditText txtKw;
	private ImageView searchBtn;
	private ImageView btnClear;
	private Button btnScanBarcode;
	private Button btnCurrentSales;
	private Button btnSalesToConfirm;
	private Button btnMyNotifications;
	private Button btnMyListings;

	private TextView tvSalesToConfirmCounter;
	private TextView tvNotificationsCounter;
	
	
	private GetSalesTask taskSales;
	private GetSalesTask taskSalesToDo;
	
	/**
	 * Last responses from the background new-sales and to-do fetches; they stay null until a fetch
	 * completes, and the button handlers treat null like an empty list.
	 */
	private SalesResponse newSalesResponse;
	private SalesResponse salesToDoResponse;
	
	/**
	 * Kept so onPrepareOptionsMenu can retitle the single menu item after the login state changes.
	 */
	private MenuItem miLogin;
	
	public static ATTag attag = null;
	
    /**
     * Called when the activity is first created.
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Intent i = this.getIntent();
        if (i!=null){
        	// getIntExtra returns the -1 default when the extra is absent, so a plain launch
        	// matches neither branch and shows no toast.
        	Integer isFirstSale = i.getIntExtra("isFirstSale",-1);
        	if (isFirstSale!=null){
        		if (isFirstSale.intValue()==1){
        			ViewUtils.showDelayedToast(this, "", getString(R.string.activate_boutique), ToastHandler.OK_MSG);
        		}
        		else if (isFirstSale.intValue()==0){
        			ViewUtils.showDelayedToast(this, getString(R.string.bravo), getString(R.string.ad_created), ToastHandler.OK_MSG_GREEN_BACKGROUND);
        		}
        	}
        }
        
        PriceMinisterApplication.getInstance().setCallback(this);
        
        
        mainFooter =(LinearLayout)findViewById(R.id.linearLayoutMainFooter);
        // Tapping the footer opens the help FAQ page in the in-app web view.
        mainFooter.setOnClickListener(new View.OnClickListener() {                                             
		      @Override
		      public void onClick(View arg0) {
		    	  Intent myIntent = new Intent(PriceMinisterAndroidActivity.this, WebViewActivity.class);
		    	  myIntent.putExtra("url", API.getHelpUrl(API.HELP_M_FAQ));
		    	  myIntent.putExtra("title", getString(R.string.help));
		    	  startActivity(myIntent);
		      }
		});
        
        txtKw = (EditText)findViewById(R.id.txtKw);
        int imeAction = EditorInfo.IME_ACTION_DONE;
        // Sets the keyboard action to Done so the listener below can treat it as a search request.
        txtKw.setImeOptions(imeAction);
        txtKw.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled=false;
		        if(actionId==EditorInfo.IME_ACTION_DONE){
		        	executeSearch();
		        	handled=true;
		        }
		        // Returns true only for Done, so any other editor action keeps its default
		        // handling.
		        return handled;
		    }
        	});
        
        searchBtn = (ImageView)findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				executeSearch();
				
				// hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtKw.getWindowToken(), 0);
			}
        	
        });
        
        btnClear = (ImageView)findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				txtKw.getText().clear();
				
				// hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtKw.getWindowToken(), 0);
			}
        	
        });
        
        btnScanBarcode = (Button)findViewById(R.id.btnScanBarcode);
        btnScanBarcode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The scan result comes back in onActivityResult under REQUEST_CODE_SCAN_BARCODE
				// and starts a barcode search there.
				Intent intent = new Intent(API.PRICEMINISTER_SCAN_INTENT);
			    intent.putExtra("SCAN_MODE", "PRODUCT_MODE,ONE_D_MODE");
			    startActivityForResult(intent, REQUEST_CODE_SCAN_BARCODE);
			    sendPageTag("BarcodeReader", "8");
			}
        	
        });
        
        btnCurrentSales = (Button)findViewById(R.id.btnCurrentSales);
        btnCurrentSales.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendClickTag("22","Accueil::MesVentesEnCours", ATParams.clicType.navigation);
				// Current sales are fetched on every tap rather than cached; the response arrives
				// in onAsyncTaskComplete under API.GET_CURRENT_SALES, which opens the list or
				// shows a toast.
				if (PriceMinisterApplication.getInstance().isLoggedOn()){
					// fetch current sales
					String url = API.getCurrentSalesUrl(PriceMinisterApplication.getInstance().getUserName(), PriceMinisterApplication.getInstance().getPassword());
					
					GetSalesTask task = new GetSalesTask(PriceMinisterAndroidActivity.this, PriceMinisterAndroidActivity.this, API.GET_CURRENT_SALES, true);
					task.execute(url);
				}
				else{
					// login
					Intent loginIntent = new Intent(PriceMinisterAndroidActivity.this, LoginActivity.class);
					loginIntent.putExtra("origin", API.GET_CURRENT_SALES);
					startActivity(loginIntent);
				}
			}
        	
        });

        
        btnSalesToConfirm = (Button)findViewById(R.id.btnSalesToConfirm);
        btnSalesToConfirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendClickTag("22","Accueil::MesVentesAConfirmer", ATParams.clicType.navigation);
				if (PriceMinisterApplication.getInstance().isLoggedOn()){
					// No request is made here: the button relies on newSalesResponse from the last
					// background fetch and hands it to the application object before the list
					// screen starts.
					if (newSalesResponse!=null&&newSalesResponse.getSales().size()>0){
						Intent listActivity = new Intent(PriceMinisterAndroidActivity.this, SalesExpandableListActivity.class);
						listActivity.putExtra("api", API.GET_NEW_SALES);
						PriceMinisterApplication.getInstance().setNewSalesResponse(newSalesResponse);
						startActivity(listActivity);
					}
					else{
						ViewUtils.showToast(PriceMinisterAndroidActivity.this, "", getString(R.string.no_new_sales), ToastHandler.FAIL_MSG);
					}
				}
				else{
					// login
					Intent loginIntent = new Intent(PriceMinisterAndroidActivity.this, LoginActivity.class);
					loginIntent.putExtra("origin", API.GET_NEW_SALES);
					startActivity(loginIntent);
				}
			}
        	
        });

        btnMyNotifications = (Button)findViewById(R.id.btnMyNotifications);
        btnMyNotifications.setSingleLine(false);
        btnMyNotifications.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendClickTag("22","Accueil::MesNotifications", ATParams.clicType.navigation);
				if (PriceMinisterApplication.getInstance().isLoggedOn()){
					// Uses the cached to-do response in the same way; the list opens whenever
					// there is at least one sale, even if the badge count of items with causes is
					// zero.
					if (salesToDoResponse!=null&&salesToDoResponse.getSales().size()>0){
						Intent listActivity = new Intent(PriceMinisterAndroidActivity.this, SalesExpandableListActivity.class);
						listActivity.putExtra("api", API.GET_SALES_TODO_LIST);
						PriceMinisterApplication.getInstance().setSalesToDoResponse(salesToDoResponse);
						startActivity(listActivity);
					}
					else{
						ViewUtils.showToast(PriceMinisterAndroidActivity.this, "", getString(R.string.no_notifications), ToastHandler.FAIL_MSG);
					}
				}
				else{
					// login
					Intent loginIntent = new Intent(PriceMinisterAndroidActivity.this, LoginActivity.class);
					loginIntent.putExtra("origin", API.GET_SALES_TODO_LIST);
					startActivity(loginIntent);
				}
			}
        	
        });
        
        btnMyListings = (Button)findViewById(R.id.btnMyListings);
        btnMyListings.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if (PriceMinisterApplication.getInstance().isLoggedOn()){
					// The inventory result comes back to onAsyncTaskComplete as an
					// Inventoryresult, which decides whether MyAdsActivity opens.
					MyAdsTask task = new MyAdsTask(PriceMinisterAndroidActivity.this, PriceMinisterAndroidActivity.this);
					task.execute();
				}
				else{
					// login
					Intent loginIntent = new Intent(PriceMinisterAndroidActivity.this, LoginActivity.class);
					// The login origin here is the class name of MyAdsActivity, while the other
					// buttons pass an API key.
					loginIntent.putExtra("origin", MyAdsActivity.class.getName());
					startActivity(loginIntent);
				}
			}
        	
        });

        tvSalesToConfirmCounter = (TextView)findViewById(R.id.tvSalesToConfirmCounter);
        tvSalesToConfirmCounter.setVisibility(View.GONE);
        
        tvNotificationsCounter = (TextView)findViewById(R.id.tvNotificationsCounter);
        tvNotificationsCounter.setVisibility(View.GONE);
        
		// Created but not executed so that onResume can read their status before any fetch has
		// run; an unexecuted AsyncTask reports PENDING, which lets the first refresh go ahead.
		taskSales = new GetSalesTask(this, this, API.GET_NEW_SALES, false);
        taskSalesToDo = new GetSalesTask(this, this, API.GET_SALES_TODO_LIST, false);
        
		// hide keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtKw.getWindowToken(), 0);
		
		// Moving focus to the search button keeps the keyword field from taking focus and opening
		// the keyboard at startup.
		searchBtn.requestFocus();
    }

	public Object onRetainNonConfigurationInstance() {
		// Index 0 holds the new-sales response and index 1 the to-do response; either may be null.
		ArrayList<SalesResponse> list = new ArrayList<SalesResponse>();
		list.add(newSalesResponse);
		list.add(salesToDoResponse);
		return list;
	}

	
	private void performAdditionalTasks() {
		// fetch new sales and sales to do for the logged in user
		if (PriceMinisterApplication.getInstance().isLoggedOn()){
			String userName = PriceMinisterApplication.getInstance().getUserName();
			String pwd = PriceMinisterApplication.getInstance().getPassword();

				// New task objects are built for every refresh because an AsyncTask instance can
				// be executed only once.
				taskSales = new GetSalesTask(this, this, API.GET_NEW_SALES, false);
				taskSales.execute(API.getNewSalesUrl(userName, pwd));

				taskSalesToDo = new GetSalesTask(this, this, API.GET_SALES_TODO_LIST, false);
				taskSalesToDo.execute(API.getSalesToDoListUrl(userName, pwd));
		}
		else{
			// When logged out, both counters are hidden so badges from a previous session do not
			// stay visible.
			tvSalesToConfirmCounter.setVisibility(View.GONE);
			tvNotificationsCounter.setVisibility(View.GONE);
		}

	}

    @Override
    protected void onResume() {
    	super.onResume();
    	
		// Clears any previous search so returning from a results screen shows an empty field.
		txtKw.setText("");
		searchBtn.requestFocus();

    	// While a login task is running the refresh is skipped; the Boolean completion in
    	// onAsyncTaskComplete starts it once login ends. The inner status check stops a second
    	// pair of fetches while the first pair is still running.
    	if (!PriceMinisterApplication.getInstance().isLoginTaskRunning()&& PriceMinisterApplication.getInstance().isLoggedOn()){
    		// only when neither sales request is running
    		if (taskSales.getStatus() != AsyncTask.Status.RUNNING&&taskSalesToDo.getStatus() != AsyncTask.Status.RUNNING){
    			performAdditionalTasks();
    		}
    	}
    	else if (!PriceMinisterApplication.getInstance().isLoggedOn()){
    		tvSalesToConfirmCounter.setVisibility(View.GONE);
    		tvNotificationsCounter.setVisibility(View.GONE);
    	}

    	sendPageTag("Accueil", "22");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    private void executeSearch(){
    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtKw.getWindowToken(), 0);
		
    	String kw = txtKw.getText().toString();
    	// An empty field does nothing apart from hiding the keyboard.
    	if (kw.length()>0){
    		// a barcode
    		if (isBarcodeValid(kw)){
    			// send tag for barcode search
    			sendClickTag("22", "Accueil::RechercheScanner", ATParams.clicType.navigation);
    			
    			// Digits-only input such as 9782070612758 is sent unencoded as a barcode search.
    			ProductSearchTask task = new ProductSearchTask(PriceMinisterAndroidActivity.this, PriceMinisterAndroidActivity.this, true, true);
				task.execute(API.getListingWsUrl(kw, API.SCOPE_LIMITED, API.BARCODE_PARAM));
    		}
    		else{

        		// a keyword
    			// send tag for keyword search
    			sendClickTag("22", "Accueil::RechercheGlobale", ATParams.clicType.navigation);
    			
        		// Any other input such as "harry potter" is URL-encoded first so spaces and
        		// symbols survive in the query string.
        		kw = API.encodeURL(kw);
        		ProductSearchTask task = new ProductSearchTask(PriceMinisterAndroidActivity.this, PriceMinisterAndroidActivity.this, true, false);
    			task.execute(API.getListingWsUrl(kw, API.SCOPE_LIMITED, API.KEYWORD_PARAM));
    		}
    	}
    }
    
	public boolean onCreateOptionsMenu(Menu menu) { 
		super.onCreateOptionsMenu(menu);
		String menuItem;
		if (PriceMinisterApplication.getInstance().isLoggedOn()){
			menuItem = getResources().getString(R.string.settings);
		}
		else{
			menuItem = getResources().getString(R.string.log_in);
		}
		// Item id 1 is the value onOptionsItemSelected switches on; its title depends on the login
		// state when the menu is built.
		miLogin = menu.add(0, 1, 0, menuItem);
	
		return true; 
	}
	
	public boolean onPrepareOptionsMenu (Menu menu) {
		String menuItem;
		if (PriceMinisterApplication.getInstance().isLoggedOn()){
			menuItem = getResources().getString(R.string.settings);
		}
		else{
			menuItem = getResources().getString(R.string.log_in);
		}
		// Android builds the menu before it prepares it, so miLogin is set by the time this runs;
		// retitling here tracks a login or logout that happened after the menu was created.
		miLogin.setTitle(menuItem);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem aMenuItem) 
	{ 
	    super.onOptionsItemSelected(aMenuItem);
	    switch(aMenuItem.getItemId()) { 
	    case 1 :
	    	// Logged on opens account settings; logged off with no login running opens login for a
	    	// result; a running login only shows a progress toast.
	    	if (PriceMinisterApplication.getInstance().isLoggedOn()){
	    		Intent accountIntent = new Intent(this, AccountInfoActivity.class);
	    		startActivity(accountIntent);
    			sendClickTag("22","Accueil::Reglage",ATParams.clicType.navigation);
	    	}
	    	else if (!PriceMinisterApplication.getInstance().isLoginTaskRunning()&& !PriceMinisterApplication.getInstance().isLoggedOn()){
	    		Intent myIntent = new Intent(this, LoginActivity.class);
	    		myIntent.putExtra("origin", "1");
	    		startActivityForResult(myIntent, REQUEST_CODE_LOGIN);
	    	}
	    	else if (PriceMinisterApplication.getInstance().isLoginTaskRunning()){
	    		ViewUtils.showToast(this, getString(R.string.app_name), getString(R.string.login_in_progress), ToastHandler.OK_MSG);
	    	}
	    	break;
    	default :
    		break;
    	}
	    // Returns false on every path, including after handling item 1.
	    return false; 
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		if(requestCode == REQUEST_CODE_SCAN_BARCODE){
			if (resultCode == RESULT_OK) {
				// The intent is read only for RESULT_OK, since a cancelled scan gives no
				// SCAN_RESULT to search for.
				String contents = intent.getStringExtra("SCAN_RESULT");    
				ProductSearchTask task = new ProductSearchTask(PriceMinisterAndroidActivity.this, PriceMinisterAndroidActivity.this, true, true);
				task.execute(API.getListingWsUrl(contents, API.SCOPE_LIMITED, API.BARCODE_PARAM));    
			}
		}
		else if (requestCode == REQUEST_CODE_CURRENT_SALES){
			// A result code of 1 from the current-sales list is shown as "no ongoing sales".
			if (resultCode == 1){
				ViewUtils.showToast(this, "", getString(R.string.no_ongoing_sales), ToastHandler.FAIL_MSG);
			}
		}
		else if (requestCode == REQUEST_CODE_MY_ADS){
			if (resultCode == 1){
				ViewUtils.showToast(this, "", getString(R.string.no_online_ad), ToastHandler.FAIL_MSG);
			}
		}
		else if (requestCode == REQUEST_CODE_LOGIN){
			// After a successful login from the menu, the welcome toast shows the user name now
			// stored by the application object.
			if (resultCode == RESULT_OK){
				ViewUtils.showDelayedToast(this, getString(R.string.welcome), PriceMinisterApplication.getInstance().getUserName(), ToastHandler.OK_MSG);
		    }
		}
	}
	
	private boolean isBarcodeValid(String barcode){
		// matches() needs the whole string to be digits, so "123" is a barcode while "123a" or "
		// 123" is a keyword; the empty string fails, but executeSearch never passes it.
		String pattern= "\\d+";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(barcode);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onAsyncTaskComplete(Object... params) {
		// The branch is chosen by the runtime type of the first value; sales responses also carry
		// the API key in the second value to tell the three sales fetches apart.
		Object o = params[0];
		if(o instanceof Boolean) {
			// A Boolean marks the end of a login task; clearing the running flag and then
			// refreshing lets the sales counters appear without waiting for the next resume.
			PriceMinisterApplication.getInstance().setLoginTaskRunning(false);
			performAdditionalTasks();
		}
		else if(o instanceof SalesResponse) {
			SalesResponse salesResponse = (SalesResponse)params[0];
			String api = params[1].toString();
			
			if (api.equals(API.GET_NEW_SALES)){
				newSalesResponse = salesResponse;
				// The to-confirm badge shows the number of sales, for example 3 sales gives "3";
				// with none the badge is hidden.
				int salesSize = salesResponse.getSales().size();
				if (salesSize>0){
					tvSalesToConfirmCounter.setVisibility(View.VISIBLE);
					tvSalesToConfirmCounter.setText(""+salesSize);
				}
				else{
					tvSalesToConfirmCounter.setVisibility(View.GONE);
				}
			}
			else if (api.equals(API.GET_SALES_TODO_LIST)){
				salesToDoResponse = salesResponse;
				
				// Counts items, not sales: only items with a non-empty causes list count. For
				// example, sales whose items have causes sizes [2, 0] and [1] give a count of 2.
				int salesNotificationSize = 0;
				if (salesResponse.getSales()!=null){

					Iterator<Sale> itSales = salesResponse.getSales().iterator();
					while (itSales.hasNext()){
						Sale s = itSales.next();
						Iterator<Item> itItems = s.getItems().iterator();
						while (itItems.hasNext()){
							Item i = itItems.next();
							ArrayList<String> causes = i.getCauses();
							if (causes!=null&&causes.size()>0){
								salesNotificationSize++;
							}
						}
					}

					if (salesNotificationSize>0){
						tvNotificationsCounter.setVisibility(View.VISIBLE);
						tvNotificationsCounter.setText(""+salesNotificationSize);
					}
					else{
						tvNotificationsCounter.setVisibility(View.GONE);
					}
				}
				else{
					tvNotificationsCounter.setVisibility(View.GONE);
				}
			}
			else if (api.equals(API.GET_CURRENT_SALES)){
				// A non-empty current-sales response is stored on the application object and
				// opened for a result, so a result code of 1 later shows the no-sales toast.
				if (salesResponse!=null&&salesResponse.getSales().size()>0){
					PriceMinisterApplication.getInstance().setCurrentSales(salesResponse);
					Intent listActivity = new Intent(this, SalesExpandableListActivity.class);
					listActivity.putExtra("api", API.GET_CURRENT_SALES);
					startActivityForResult(listActivity, REQUEST_CODE_CURRENT_SALES);
				}
				else{
					ViewUtils.showToast(this, "", getString(R.string.no_ongoing_sales), ToastHandler.FAIL_MSG);
				}
			}
		}
		else if (o instanceof Response){
			Response resp = (Response)params[0]; 
			// Only results with more than one product open the list, which receives the raw text
			// of the search field; with zero or one product nothing happens in this method.
			if(resp.getProductList().size()>1) {
				Intent listActivity = new Intent(this, ProductListActivity.class);
				listActivity.putExtra("kw", txtKw.getText().toString());
				startActivity(listActivity);
			}

		}
		else if (o instanceof Inventoryresult){
			Inventoryresult myAds = (Inventoryresult)params[0];
			// The listings screen opens only when the inventory holds at least one advert;
			// otherwise a toast reports that there is no online ad.
			if (myAds!=null&&myAds.getResponse().getAdvertlist().size()>0){
				Intent i = new Intent(this, MyAdsActivity.class);
				startActivityForResult(i, REQUEST_CODE_MY_ADS);
			}
			else{
				ViewUtils.showToast(this, "", getString(R.string.no_online_ad), ToastHandler.FAIL_MSG);
			}
		}

	}	
}
