/*
 * List-screen counterpart of BaseActivity. It reuses BaseActivity's static attag field and tagging
 * ids, re-creating the tag on each resume and clearing it on destroy, and offers the same page and
 * click tag helpers.
 */
package com.calvolia.priceminister;

import android.app.ListActivity;

import com.at.ATParams;
import com.at.ATTag;
import com.calvolia.priceminister.util.ALog;

public class BaseListActivity extends ListActivity {

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.attag = ATTag.init(this, BaseActivity.SUBDOMAIN, BaseActivity.SITEID, BaseActivity.SUBSITE);
    }

    // page tagging all action tags
    protected void sendPageTag(String page, String level2) {

        // Unlike BaseActivity.sendPageTag, this writes no log line before the page tag is sent.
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
        BaseActivity.attag = null;
    }
}
