/*
 * Builds the request URLs for the shop's web services and holds the app-wide constants: menu ids,
 * request codes, mode and shipping codes, preference keys and help page keys. setLocale must run
 * first. It reads the server bases and help root from string resources and, depending on
 * IS_SANDBOX_MODE, copies the sandbox or production bases into WS_SERVER and USER_REG_WS_SERVER.
 * Each get...Url method then puts one of those bases in front of a format template, filling its %s
 * slots in order and passing login and password through encodeURL. Until setLocale has run the
 * bases are empty, so the builders return bare paths.
 */
package com.calvolia.priceminister;

import android.content.Context;

import com.calvolia.priceminister.util.ALog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * All members are static. The non-final String fields act as shared configuration: setLocale
 * writes them and every URL builder reads them.
 */
public class API {

	public static final String LOCALE_COUNTRY_FRANCE = "FR";
	public static final String LOCALE_COUNTRY_SPAIN = "ES";
	/**
	 * These are distinct request codes for the two filter dialogs, so their results can be told
	 * apart.
	 */
	public static final int FILTER_FILTER_DIALOG_REQUEST_CODE = 1;
	public static final int CATEGORY_FILTER_DIALOG_REQUEST_CODE = 0;

	/**
	 * Menu ids are chained from MENU_LOG_IN: LOG_IN is 1, LOG_OUT 2, ADD_REMINDER 3,
	 * CONTACT_PRICEMINISTER 4, CONTACT_BUYER 5, CANCEL_SALE 6 and GROUP_CONTACT 7. Inserting an
	 * item mid-chain shifts every id after it.
	 */
	public static final int MENU_LOG_IN = 1;
	public static final int MENU_LOG_OUT = MENU_LOG_IN + 1;
	public static final int MENU_ADD_REMINDER = MENU_LOG_OUT + 1;
	public static final int MENU_CONTACT_PRICEMINISTER = MENU_ADD_REMINDER + 1;
	public static final int MENU_CONTACT_BUYER = MENU_CONTACT_PRICEMINISTER + 1;
	public static final int MENU_CANCEL_SALE = MENU_CONTACT_BUYER + 1;
	public static final int MENU_GROUP_CONTACT = MENU_CANCEL_SALE + 1;
	/**
	 * This id is built from CANCEL_SALE + 2 rather than GROUP_CONTACT + 1, which also gives 8. The
	 * chain then runs 9 to 13 for ADD_PHOTO_TO_AD through REMOVE_PHOTO_FROM_AD, so changing
	 * GROUP_CONTACT alone does not move these ids.
	 */
	public static final int MENU_MODIFY_MY_AD = MENU_CANCEL_SALE + 2 ;
	public static final int MENU_ADD_PHOTO_TO_AD = MENU_MODIFY_MY_AD + 1;
	public static final int MENU_SHARE_ON_TWITTER= MENU_ADD_PHOTO_TO_AD + 1;
	public static final int MENU_SHARE_ON_FACEBOOK= MENU_SHARE_ON_TWITTER + 1;
	public static final int MENU_REMOVE_AD= MENU_SHARE_ON_FACEBOOK + 1;
	public static final int MENU_REMOVE_PHOTO_FROM_AD= MENU_REMOVE_AD + 1;

	/**
	 * Only setLocale reads this, when it picks the server bases, so it must be set before that
	 * call. Changing it later has no effect until setLocale runs again.
	 */
	public static boolean IS_SANDBOX_MODE = false;
	public static boolean CHECK_FOR_UPDATES = false;

	/**
	 * Each share template has a single %s, which getTwitterShareUrl and getFacebookShareUrl fill
	 * with the value as given.
	 */
	public static final String URL_TWITTER_SHARE = "http://twitter.com/home?status=%s";
	public static final String URL_FACEBOOK_SHARE = "http://www.facebook.com/sharer.php?u=%s";

	public static final String SCOPE_LIMITED = "LIMITED";
	public static final String SCOPE_PRICING = "PRICING";

	public static final int MODE_KEYWORD_SEARCH = 0;
	public static final int MODE_BARCODE_SEARCH = 1;

	public static final int BEST_PRICES_GLOBAL = 0;
	public static final int BEST_PRICES_NEW = 1;
	public static final int BEST_PRICES_USED = 2;
	public static final int BEST_PRICES_COLLECTIBLE = 3;
	/**
	 * setLocale fills this from resources. BaseActivity.SITEID copies whatever value this field
	 * holds when BaseActivity is first initialised.
	 */
	public static String TAGGING_SITE_ID = "";

	// Shipping information types
	public static final int SHIPPING_TYPE_NORMAL = 0;
	public static final int SHIPPING_TYPE_MONITORING = 1;
	public static final int SHIPPING_TYPE_RECOMMEND = 2;
	public static final int SHIPPING_TYPE_SO_COLISSIMO = 3;
	public static final int SHIPPING_TYPE_CHRONOPOST = 4;

	public static final int SHIPPING_TYPE_REMOVING_THE_SELLER = 5;
	
	public static String PRICEMINISTER_CACHE_DIR = "priceministerCache";

	public static String PRICEMINISTER_SCAN_INTENT = "com.calvolia.priceminister.SCAN";

	/**
	 * The environment and registration bases start empty and are set by setLocale. Service paths
	 * such as LISTING_WS are appended to them directly, so each base must end with the separator
	 * that comes before the service path.
	 */
	public static String ENV_SANDBOX = "";
	public static String ENV_PRODUCTION = "";

	public static String WS_SERVER = "";
	/**
	 * This is a listing query with a fixed version, a page size of 50 and the channel.
	 * getListingWsUrl appends a scope and keyword fragment built from KEYWORD_PARAM, BARCODE_PARAM
	 * or BARCODE_PARAM_PRODUCTID.
	 */
	public static String LISTING_WS = "listing_ws?action=listing&version=2011-01-01&nbproducts=50&channel=seller_app";
	public static String ENV_HELP_URL = "";

	public static final int ACTION_SEND_TO_PRICEMINISTER = 0;
	public static final int ACTION_SEND_TO_BUYER = 1;
	public static final int ACTION_CANCEL_SALE_COMMENT = 2;

	public static String API_CALL_CHANNEL = "&channel=seller_app";
	
	// Application URLS
	public static String HELP_GENERAL_URL = ""; 
	/**
	 * Help page keys, which getHelpUrl substitutes into HELP_GENERAL_URL.
	 */
	public static String HELP_BARCODE_HOWTO = "ms_scan_barcode_howto";
	public static String HELP_MS_MISSING_PRODUCT = "ms_product_missing";
	public static String HELP_MS_LISTING_PRICE_CONDITION = "ms_listing_price_condition";
	public static String HELP_MS_HOWTO_SEND_ORDER = "ms_howto_send_order";
	public static String HELP_MS_CONTACT_RULES = "ms_contact_rules";
	public static String HELP_TERMS_CONDITIONS = "m_terms_conditions";
	public static String HELP_PHOTOS_TERMS = "r_photo_terms";
	public static String HELP_M_FAQ = "m_faq";
	public static String HELP_MS_LISTING_GENERAL = "ms_listing_general";

	// Mail status
	public static String MAIL_STATUS_READ = "READ";
	public static String MAIL_STATUS_UNREAD = "UNREAD";
	public static String MAIL_STATUS_SENT = "SENT";

	// Ad mode constants
	public static final int ADVERT_MODE_NEW = 0;
	public static final int ADVERT_MODE_EDIT = 1;

	// Ws calls
	public static String GET_NEW_SALES = "sales_ws?action=getnewsales&version=2011-03-29&channel=seller_app&login=%s&pwd=%s";
	/**
	 * These sales templates, like GET_NEW_SALES, take login and password in the first two %s slots
	 * and any item, purchase or mail ids after them, in the order their getters pass them.
	 */
	public static String GET_CURRENT_SALES = "sales_ws?action=getcurrentsales&version=2011-06-01&channel=seller_app&login=%s&pwd=%s";
	public static String GET_SALES_TODO_LIST = "sales_ws?action=getsalestodolist&version=2011-06-01&channel=seller_app&login=%s&pwd=%s";
	public static String ACCEPT_SALE = "sales_ws?action=acceptsale&version=2010-09-20&channel=seller_app&login=%s&pwd=%s&itemid=%s";
	public static String REFUSE_SALE = "sales_ws?action=refusesale&version=2010-09-20&channel=seller_app&login=%s&pwd=%s&itemid=%s";
	public static String CONTACT_PRICEMINISTER = "sales_ws?action=contactpriceministeraboutitem&channel=seller_app&version=2011-02-02&login=%s&pwd=%s&itemid=%s&mailparentid=%s&content=%s";
	public static String CONTACT_USER = "sales_ws?action=contactuseraboutitem&channel=seller_app&version=2011-02-02&login=%s&pwd=%s&itemid=%s&content=%s";
	public static String CANCEL_ITEM = "sales_ws?action=cancelitem&channel=seller_app&version=2011-02-02&login=%s&pwd=%s&itemid=%s&comment=%s";
	public static String GET_USER_INFO = "user_ws?action=userinfo&version=2011-08-11&channel=seller_app&login=%s&pwd=%s";
	public static String GET_ITEM_INFOS = "sales_ws?action=getiteminfos&version=2011-06-01&channel=seller_app&login=%s&pwd=%s&itemid=%s";
	public static String GET_SHIPPING_INFORMATION = "sales_ws?action=getshippinginformation&version=2011-03-29&channel=seller_app&login=%s&pwd=%s&purchaseid=%s";

	public static String USER_REG_SANDBOX_WS = ""; 
	public static String USER_REG_PRODUCTION_WS = ""; 
	public static String USER_REG_WS_SERVER = "";

	/**
	 * This template has fourteen %s slots, which getUserRegUrl fills in exactly this order. The
	 * account-creation flags that come before the slots are fixed.
	 */
	public static String USER_REG_WS_CALL = "user_ws?action=createpersonalaccount&is_webmaster_subscriber=false&creation_type_code=10&is_conditions_subscriber=true&version=2011-05-24&channel=seller_app&login=%s&email1=%s&email2=%s&pwd1=%s&pwd2=%s&account_title_code=%s&forename=%s&surname=%s&birth_day=%s&birth_month=%s&birth_year=%s&is_partner_mail_subscriber=%s&is_partner_textmessage_subscriber=%s&is_partner_phone_subscriber=%s";
    
	public static String PREF_USERNAME = "username";
	public static String PREF_PASSWORD = "password";
	public static String SHAREDPREF_NAME = "priceminister";
	public static String PREF_USER_WITH_REMINDERS = "user_reminders";
	
	// General search ws param
	public static String KEYWORD_PARAM = "&scope=%s&kw=";
	/**
	 * Each search fragment holds one %s for the scope and ends with an open parameter name. The
	 * encoded keyword or codes that getListingWsUrl appends therefore become that parameter's
	 * value.
	 */
	public static String BARCODE_PARAM = "&scope=%s&refs=";
	public static String BARCODE_PARAM_PRODUCTID = "&scope=%s&productids=";
	public static String RESET_PWD_URL = ""; 
	public static final String LOGIN_INTENT = "com.calvolia.priceminister.intent.action.LOGGEDIN";
	public static String RESET_PWD_URL_PWD_SENT = "http://www.shop.example/connect?action=credentialsendclosepopup";
	
	public static String HELP_URL = "";
	public static String PRICEMINISTER_URL = "";
	public static String TWITTER_URL ="https://twitter.com/";
	
	/**
	 * These private templates are reached only through their getters below.
	 */
	private static String ACTION_REPORT_INVENTORY_PARAMS = "stock_ws?action=report&report_type=inventory&scope=PRODUCT,PHOTOS,COMMENTS&channel=seller_app&version=2011-06-01&login=%s&pwd=%s";

	private static String QUICK_SALE = "stock_ws?action=quicksale&channel=seller_app&version=2010-09-20&login=%s&pwd=%s&productid=%s&quality=%s&quantity=%s&price=%s&comment=%s";
	private static String UPLOAD_PHOTO = "stock_ws?action=upload&channel=seller_app&login=%s&pwd=%s&aid=%s&version=2010-09-20";
	private static String DELETE_PHOTO = "stock_ws?action=deleteimage&channel=seller_app&login=%s&pwd=%s&version=2011-06-01&gal_image_id=%s&advertid=%s";

	public static String CURRENT_LOCALE_COUNTRY = "";
	
	/**
	 * Reads environment values from string resources and derives the help, reset-password and site
	 * URLs from ENV_HELP_URL. For example, a help root R gives HELP_GENERAL_URL = R +
	 * "help/%s/popup/true". Call this before any URL builder, and again after changing
	 * IS_SANDBOX_MODE.
	 */
	public static void setLocale (Context context)
	{
		
		ENV_SANDBOX = context.getResources().getString(R.string.env_sandbox);
		ENV_PRODUCTION = context.getResources().getString(R.string.env_production);
		USER_REG_SANDBOX_WS = context.getResources().getString(R.string.user_reg_sandbox);
		USER_REG_PRODUCTION_WS = context.getResources().getString(R.string.user_reg_production);
		ENV_HELP_URL = context.getResources().getString(R.string.env_help_url);
		HELP_GENERAL_URL = ENV_HELP_URL + "help/%s/popup/true";
		RESET_PWD_URL = ENV_HELP_URL + "user?action=credential&c=80&channel=seller_app";
		HELP_URL = ENV_HELP_URL + "help/";
		PRICEMINISTER_URL = ENV_HELP_URL;
		TAGGING_SITE_ID = context.getResources().getString(R.string.tagging_site_id);
		
		// Both bases switch together, so listing calls (WS_SERVER) and account and sales calls
		// (USER_REG_WS_SERVER) target the same environment.
		if (IS_SANDBOX_MODE )
		{
			WS_SERVER = ENV_SANDBOX;
			USER_REG_WS_SERVER= USER_REG_SANDBOX_WS;
		}
		else 
		{
			WS_SERVER = ENV_PRODUCTION;
			USER_REG_WS_SERVER = USER_REG_PRODUCTION_WS;
		}

		// Country code of the current configuration locale, compared against values such as the
		// LOCALE_COUNTRY_ constants. It is empty if the locale has no country.
		CURRENT_LOCALE_COUNTRY =  context.getResources().getConfiguration().locale.getCountry();
		
						
	}
	
	/**
	 * General function to encode URL
	 * 
	 * @param String
	 *            url
	 * @return The encoded URL
	 */
	public static String encodeURL(String url) {
		
		// Starting empty means a failed encoding yields "" rather than the raw input.
		String encodedUrl ="";
		
		try {
			// Form-encodes the value using ISO-8859-1: a space becomes "+" and reserved characters
			// become %XX, so "a b&c" gives "a+b%26c".
			encodedUrl = URLEncoder.encode(url, "ISO-8859-1");			
		} catch (UnsupportedEncodingException e) {
			// The value may be a password, so it is not logged
			ALog.e(API.class, "encodeURL()", e);
		} 
		return encodedUrl;
		
	}

	/**
	 * Create a user registration URL
	 * 
	 * @param String
	 *            login
	 * @param String
	 *            email1
	 * @param String
	 *            email2
	 * @param String
	 *            pwd1
	 * @param String
	 *            pwd2
	 * @param String
	 *            accountTitleCode
	 * @param String
	 *            forename
	 * @param String
	 *            surname
	 * @param String
	 *            birthDay
	 * @param String
	 *            birthMonth
	 * @param String
	 *            birthYear
	 * @param String
	 *            isPartnerMailSubscriber 1 || 0
	 * @param String
	 *            isPartnerTextMessageSubscriber 1 || 0
	 * @param String
	 *            isPartnerPhoneSubscriber 1 || 0
	 * @param String
	 *            isVmcSubscriber 1 || 0 
	 * 
	 * @return A user registration URL
	 */
	public static String getUserRegUrl(String login, String email1,
			String email2, String pwd1, String pwd2, String accountTitleCode,
			String forename, String surname, String birthDay, String birthMonth,
			String birthYear, String isPartnerMailSubscriber,
			String isPartnerTextMessageSubscriber,
			String isPartnerPhoneSubscriber, String isVmcSubscriber) {
	
		// Only the two passwords, the forename and the surname go through encodeURL. Login,
		// emails, title code, birth parts and partner flags are inserted as given.
		String tmpUrl = new String(USER_REG_WS_SERVER
				+ String.format(USER_REG_WS_CALL, login, email1,
						email2, encodeURL(pwd1),
						encodeURL(pwd2), accountTitleCode,
						encodeURL(forename), encodeURL(surname), birthDay, birthMonth,
						birthYear, isPartnerMailSubscriber,
						isPartnerTextMessageSubscriber,
						isPartnerPhoneSubscriber));
		
		// isVmcSubscriber must be non-null because length() is called on it. An empty string omits
		// the parameter, while "1" or "0" appends &is_vmc_subscriber=1 or =0.
		if (isVmcSubscriber.length() > 0)
			tmpUrl += "&is_vmc_subscriber=" + isVmcSubscriber;
		
		return tmpUrl;

	}

	
	
	/**
	 * Return the PRICEMINISTER LISTING WEB SERVICE URL filled format and kw
	 * 
	 * @param String
	 *            kw
	 * @param String
	 *            scope
	 * @param String
	 *            param
	 * @return PRICEMINISTER LISTING WEB SERVICE URL
	 */
	public static String getListingWsUrl(String kw, String scope, String param) {

		// For example, kw "a b", scope "LIMITED" and param KEYWORD_PARAM give WS_SERVER +
		// LISTING_WS + "&scope=LIMITED&kw=a+b". This is the only builder that uses WS_SERVER; the
		// other service builders use USER_REG_WS_SERVER.
		return new String(WS_SERVER + LISTING_WS + String.format(param, scope)
				+ encodeURL(kw));

	}

	/**
	 * Each sales and account getter encodes the credentials and formats them into its template
	 * after USER_REG_WS_SERVER. With username "a b", the query carries login=a+b.
	 */
	public static String getNewSalesUrl(String username, String password) {
		return new String(USER_REG_WS_SERVER
				+ String.format(GET_NEW_SALES, encodeURL(username),
						encodeURL(password)));
		 	
	}
	
	
	public static String getSalesToDoListUrl(String username, String password) {
		return new String(USER_REG_WS_SERVER
				+ String.format(GET_SALES_TODO_LIST, encodeURL(username),
						encodeURL(password)));
		 	
	}
	
	
	public static String getCurrentSalesUrl(String username, String password) {
		return new String(USER_REG_WS_SERVER
				+ String.format(GET_CURRENT_SALES, encodeURL(username),
						encodeURL(password)));
		 	
	}
	
	/**
	 * The item id is inserted without encoding, so it appears in the query exactly as passed.
	 */
	public static String getItemInfosUrl(String username, String password, String itemId) {
		return new String(USER_REG_WS_SERVER
				+ String.format(GET_ITEM_INFOS, encodeURL(username),
						encodeURL(password), itemId));
	}
	
	
	/**
	 * The purchase id goes in verbatim, after the encoded credentials.
	 */
	public static String getShippingInformationUrl(String username, String password, String purchaseId) {
		return new String(USER_REG_WS_SERVER
				+ String.format(GET_SHIPPING_INFORMATION, encodeURL(username),
						encodeURL(password), purchaseId));
	}
	
	public static String getAcceptSaleUrl(String username, String password, String itemId) {
		return new String(USER_REG_WS_SERVER
				+ String.format(ACCEPT_SALE, encodeURL(username),
						encodeURL(password), itemId));
		
	}
	
	public static String getRefuseSaleUrl(String username, String password, String itemId) {
		return new String(USER_REG_WS_SERVER
				+ String.format(REFUSE_SALE, encodeURL(username),
						encodeURL(password), itemId));
		
	}
	
	public static String getUserInfoUrl(String username, String password) {
		return new String(USER_REG_WS_SERVER
				+ String.format(GET_USER_INFO, encodeURL(username),
						encodeURL(password)));
		
	}
	
	
	/**
	 * itemId, mailParentId and content are placed as given, so any encoding of the message text is
	 * left to the caller.
	 */
	public static String getContactPriceMinisterUrl(String username, String password, String itemId, String mailParentId, String content) {
		return new String(USER_REG_WS_SERVER
				+ String.format(CONTACT_PRICEMINISTER, encodeURL(username),
						encodeURL(password), itemId, mailParentId, content));
		
	}
	
	
	/**
	 * The buyer-contact form has no mail parent slot: after the credentials come only itemId and
	 * content, both as given.
	 */
	public static String getContactUserUrl(String username, String password, String itemId, String content) {
		return new String(USER_REG_WS_SERVER
				+ String.format(CONTACT_USER, encodeURL(username),encodeURL(password), itemId, content));
		
	}

	
	/**
	 * content fills the comment parameter as given, after the encoded credentials and itemId.
	 */
	public static String getCancelItemUrl(String username, String password, String itemId, String content) {
		return new String(USER_REG_WS_SERVER
				+ String.format(CANCEL_ITEM, encodeURL(username),encodeURL(password), itemId, content));
		
	}
	

	public static String getReportInventoryUrl(String username, String password) {
		return new String(USER_REG_WS_SERVER
				+ String.format(ACTION_REPORT_INVENTORY_PARAMS,
						encodeURL(username), encodeURL(password)));
	
	}

	/**
	 * advertId is appended after the formatted string, directly after the comment value, with
	 * nothing in between. An empty advertId leaves the URL unchanged.
	 */
	public static String getQuickSaleUrl(String username, String password, String productId, String quality, String quantity, String price, String comment, String advertId) {
		return new String(USER_REG_WS_SERVER	
				+ String.format(QUICK_SALE,encodeURL(username),encodeURL(password),productId, quality, quantity, price, comment)) + advertId;
	}



	/**
	 * aid fills the advert id slot, and the version parameter stays last in the query.
	 */
	public static String getUploadPhotoUrl(String userName, String password, String aid) {
		return new String(USER_REG_WS_SERVER	
				+ String.format(UPLOAD_PHOTO,encodeURL(userName),encodeURL(password),aid));
	}



	/**
	 * imageId fills gal_image_id and aid fills advertid, matching the template's slot order.
	 */
	public static String getDeletePhotoUrl(String userName, String password, String imageId, String aid) {
		return new String(USER_REG_WS_SERVER	
				+ String.format(DELETE_PHOTO, encodeURL(userName), encodeURL(password), imageId, aid));
	}
	
	
	/**
	 * The status text is placed into the query without encoding.
	 */
	public static String getTwitterShareUrl(String status)
	{
		return String.format(URL_TWITTER_SHARE, status);
	}
	
	public static String getFacebookShareUrl(String url)
	{
		return String.format(URL_FACEBOOK_SHARE, url);
	}
	
	/**
	 * context is a help key such as HELP_M_FAQ. With help root R, the result is R +
	 * "help/m_faq/popup/true". Before setLocale, HELP_GENERAL_URL is empty, and so is the result.
	 */
	public static String getHelpUrl(String context)
	{
		return String.format(HELP_GENERAL_URL, context);
	}

}
