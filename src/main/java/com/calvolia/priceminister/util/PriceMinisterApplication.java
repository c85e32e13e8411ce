/*
 * Application subclass that serves as a process-wide store, reachable through getInstance once
 * onCreate has run. It keeps login credentials and state, the most recent server responses and the
 * objects one screen selects for another to show. Most members are plain getters and setters that
 * return the stored references as they are. setLoggedOn is the one place with logic: it clears the
 * running-login flag, cancels reminders left by a different user, and fires the login callback.
 */
package com.calvolia.priceminister.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.item.ItemInfo;
import com.calvolia.priceminister.item.Mail;
import com.calvolia.priceminister.myads.Advert;
import com.calvolia.priceminister.product.AdvertsResponse;
import com.calvolia.priceminister.product.FilterCriteria;
import com.calvolia.priceminister.product.Product;
import com.calvolia.priceminister.product.Response;
import com.calvolia.priceminister.quicksale.UserInfoResponse;
import com.calvolia.priceminister.reminder.ReminderManager;
import com.calvolia.priceminister.sales.Item;
import com.calvolia.priceminister.sales.Sale;
import com.calvolia.priceminister.sales.SalesResponse;

import java.util.ArrayList;

public class PriceMinisterApplication extends Application{

	/**
	 * Null until onCreate assigns it; calling getInstance earlier returns null.
	 */
	private static PriceMinisterApplication singleton;
	/**
	 * Starts empty, and LoginAccountTask writes empty strings back here after a failed login.
	 */
	private String userName = "";
	private String password = "";
	
	/**
	 * Set through setLoginTaskRunning; every setLoggedOn call resets it to false, whatever the
	 * login outcome.
	 */
	private boolean loginTaskRunning = false;
	/**
	 * Invoked only by setLoggedOn(true), with Boolean[]{true}, and never cleared afterwards, so it
	 * fires on each later successful login too.
	 */
	private AsyncTaskComplete loginCallback = null;
	
	private Response productSearchResponse;
	private AdvertsResponse advertsResponse;
	private ArrayList<FilterCriteria> availableCategories;
	private FilterCriteria selectedCategory;
	private UserInfoResponse userInfo;
	private Product productPreview;
	private ArrayList<Advert> myAdverts;
	private ArrayList<ArrayList<String>> reminders;
	private Advert advertPreview;
	private Advert myAdvertToModify;
	/**
	 * These three lists hold product.Advert objects, a different type from the myads.Advert used
	 * by myAdverts and the preview fields.
	 */
	private ArrayList<com.calvolia.priceminister.product.Advert> adverts;
	private ArrayList<com.calvolia.priceminister.product.Advert> newAdverts;
	private ArrayList<com.calvolia.priceminister.product.Advert> usedAdverts;
	private SalesResponse newSalesResponse;
	private SalesResponse salesToDoResponse;
	private ItemInfo saleItemInfoPreview;
	private Mail mailPreview;
	private SalesResponse currentSales;
	private Item saleItemPreview;
	private Sale singleSaleActivitySale;
	private Item sendMessageActivityItem;
	private boolean loggedOn = false;
	private boolean firstStart = true;
	private ImageLoader imageLoader;
	
	/**
	 * The platform creates this object; the singleton is assigned in onCreate, not here.
	 */
	public PriceMinisterApplication(){
		
	}
	
	public static PriceMinisterApplication getInstance() {
		return singleton;
	}
	
	public boolean isFirstStart() {
		return firstStart;
	}

	public boolean isLoginTaskRunning() {
		return loginTaskRunning;
	}

	public void setLoginTaskRunning(boolean loginTaskRunning) {
		this.loginTaskRunning = loginTaskRunning;
	}

	public AsyncTaskComplete getCallback() {
		return loginCallback;
	}

	public void setCallback(AsyncTaskComplete callback) {
		this.loginCallback = callback;
	}

	public SalesResponse getCurrentSales() {
		return currentSales;
	}

	public void setCurrentSales(SalesResponse currentSales) {
		this.currentSales = currentSales;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}

	public UserInfoResponse getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoResponse userInfo) {
		this.userInfo = userInfo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLoggedOn() {
		return loggedOn;
	}

	/**
	 * Both true and false clear loginTaskRunning; the reminder cleanup and the callback run only
	 * for true.
	 */
	public void setLoggedOn(boolean loggedOn) {
		this.loggedOn = loggedOn;
		loginTaskRunning = false;
		if(loggedOn){
			// check if there were reminders set from another user
			SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, MODE_PRIVATE);
			// Returns the empty string when no user with reminders has been recorded.
			String tmpUser = prefs.getString(API.PREF_USER_WITH_REMINDERS, "");
			// Cleanup runs only when a different user is recorded: if the stored name is userA and
			// userB logs on, userA's reminders are cancelled; if userA logs on again, nothing
			// happens.
			if(tmpUser != null && tmpUser.length() > 0 && !userName.equals(tmpUser)){
				ArrayList<ArrayList<String>> reminders = ReminderManager.getInstance(this).getAllRemindersForUser(tmpUser);
				for(ArrayList<String> tmpReminder: reminders){
					// Each reminder list must have at least two entries; element 1 and element 0
					// are passed in that order.
					ReminderManager.getInstance(this).cancelSaleReminder(tmpReminder.get(1), tmpReminder.get(0));					
				}
				// Clearing the stored name with a synchronous commit means the next successful
				// login skips this cleanup.
				prefs.edit().putString(API.PREF_USER_WITH_REMINDERS, "").commit();
			}
			
			// Fires after the reminder cleanup, so the callback sees the reminders already
			// cancelled.
			if(loginCallback != null)
				loginCallback.onAsyncTaskComplete(new Boolean[]{true});
		}
	}

	public Response getProductSearchResponse() {
		return productSearchResponse;
	}

	public void setProductSearchResponse(Response productSearchResponse) {
		this.productSearchResponse = productSearchResponse;
	}

	/**
	 * Stores into advertPreview, which is read back by getMyAdvertPreviewInfo.
	 */
	public void setMyAdvertPreviewInfo(Advert product){
		this.advertPreview = product;
	}
	
	public Advert getMyAdvertPreviewInfo(){
		return advertPreview;
	}
	
	public ArrayList<Advert> getMyAdverts() {
		return myAdverts;
	}

	/**
	 * MyAdsTask fills this list from each successful inventory report.
	 */
	public void setMyAdverts(ArrayList<Advert> myAdverts) {
		this.myAdverts = myAdverts;
	}

	public SalesResponse getNewSalesResponse() {
		return newSalesResponse;
	}

	public void setNewSalesResponse(SalesResponse newSalesResponse) {
		this.newSalesResponse = newSalesResponse;
	}

	public SalesResponse getSalesToDoResponse() {
		return salesToDoResponse;
	}

	public void setSalesToDoResponse(SalesResponse salesToDoResponse) {
		this.salesToDoResponse = salesToDoResponse;
	}

	public ArrayList<com.calvolia.priceminister.product.Advert> getAdverts() {
		return adverts;
	}

	public void setAdverts(ArrayList<com.calvolia.priceminister.product.Advert> adverts) {
		this.adverts = adverts;
	}

	public ArrayList<com.calvolia.priceminister.product.Advert> getNewAdverts() {
		return newAdverts;
	}

	public void setNewAdverts(ArrayList<com.calvolia.priceminister.product.Advert> newAdverts) {
		this.newAdverts = newAdverts;
	}

	public ArrayList<com.calvolia.priceminister.product.Advert> getUsedAdverts() {
		return usedAdverts;
	}

	public void setUsedAdverts(ArrayList<com.calvolia.priceminister.product.Advert> usedAdverts) {
		this.usedAdverts = usedAdverts;
	}

	public AdvertsResponse getAdvertsResponse() {
		return advertsResponse;
	}

	public void setAdvertsResponse(AdvertsResponse advertsResponse) {
		this.advertsResponse = advertsResponse;
	}
	
	
	public Product getProductPreview() {
		return productPreview;
	}

	public void setProductPreview(Product productPreview) {
		this.productPreview = productPreview;
	}

	public Advert getMyAdvertToModify() {
		return myAdvertToModify;
	}

	public void setMyAdvertToModify(Advert myAdvertToModify) {
		this.myAdvertToModify = myAdvertToModify;
	}

	public FilterCriteria getSelectedCategory() {
		return selectedCategory;
	}

	public void setSelectedCategory(FilterCriteria selectedCategory) {
		this.selectedCategory = selectedCategory;
	}

	public Mail getMailPreview() {
		return mailPreview;
	}

	public void setMailPreview(Mail mailPreview) {
		this.mailPreview = mailPreview;
	}

	public Item getSaleItemPreview() {
		return saleItemPreview;
	}

	public void setSaleItemPreview(Item saleItemPreview) {
		this.saleItemPreview = saleItemPreview;
	}

	public ItemInfo getSaleItemInfoPreview() {
		return saleItemInfoPreview;
	}

	public void setSaleItemInfoPreview(ItemInfo saleItemInfoPreview) {
		this.saleItemInfoPreview = saleItemInfoPreview;
	}

	public Sale getSingleSaleActivitySale() {
		return singleSaleActivitySale;
	}

	public void setSingleSaleActivitySale(Sale singleSaleActivitySale) {
		this.singleSaleActivitySale = singleSaleActivitySale;
	}

	public Item getSendMessageActivityItem() {
		return sendMessageActivityItem;
	}

	public void setSendMessageActivityItem(Item sendMessageActivityItem) {
		this.sendMessageActivityItem = sendMessageActivityItem;
	}

	public ArrayList<FilterCriteria> getAvailableCategories() {
		return availableCategories;
	}

	public void setAvailableCategories(ArrayList<FilterCriteria> availableCategories) {
		this.availableCategories = availableCategories;
	}

	public ArrayList<ArrayList<String>> getReminders() {
		return reminders;
	}

	public void setReminders(ArrayList<ArrayList<String>> reminders) {
		this.reminders = reminders;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
    @Override
    public void onCreate() {
        super.onCreate();        
        // From here on, getInstance returns this object for any code running after application
        // creation.
        singleton = this;
	    // A new ImageLoader is built on each onCreate; setImageLoader can replace it later.
	    imageLoader = new ImageLoader(this);

    }

    /**
     * Only delegates to the superclass; none of the cached responses held here are released on low
     * memory.
     */
    @Override 
	public void onLowMemory() {
		super.onLowMemory();
	}

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
