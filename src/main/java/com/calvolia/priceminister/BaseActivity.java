/*
 * Base for activities that send analytics tags. Each resume re-creates the shared static tagging
 * object attag for the current activity, using fixed subdomain, site and subsite ids, and destroy
 * clears it. Subclasses call sendPageTag to report a page view and sendClickTag to report an
 * in-page action.
 */
package com.calvolia.priceminister;

import android.app.Activity;

import com.at.ATParams;
import com.at.ATTag;
import com.calvolia.priceminister.util.ALog;

public abstract class BaseActivity extends Activity {

	public static final String SUBDOMAIN = "logc11";
	public static final String SUBSITE="2";
	/**
	 * The value is copied once from API.TAGGING_SITE_ID, when this class is first initialised. If
	 * that happens before API.setLocale has run, the id stays empty.
	 */
	public static final String SITEID = API.TAGGING_SITE_ID;
	
	/**
	 * This field is static and shared with BaseListActivity, which writes the same field.
	 */
	protected static ATTag attag = null;

	
	@Override
	protected void onResume() {
		super.onResume();
		attag = ATTag.init(this,SUBDOMAIN, SITEID, SUBSITE);
	}

    // page tagging all action tags
	protected void sendPageTag(String page, String level2) {
		ALog.i("Sending page tag ("+page+","+level2+")");
		
		ATParams atp = new ATParams();
		atp.setPage(page);
		atp.setLevel2(level2);
		atp.xt_sendTag();
	}
		
    // click tagging for in page actions (not direct links)
	protected void sendClickTag(String level2, String clickName, ATParams.clicType clickType) {
		ALog.i("Sending click tag ("+level2+","+clickName+","+clickType+")");
		
		ATParams atp = new ATParams();
        atp.xt_click(level2, clickName, clickType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        attag = null;
	}
	
}
