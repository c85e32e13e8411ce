package com.calvolia.priceminister;

import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost keeps each tab's indicator to itself; on a device it sits in the tab
 * widget, where the offers screen sizes and disables it.
 */
@Implements(TabHost.class)
public class TabHostWithIndicators extends ShadowTabHost {

	@RealObject
	private TabHost tabHost;

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		View indicator = Shadow.<ShadowTabSpec>extract(spec).getIndicatorAsView();
		tabHost.removeView(indicator);
		getTabWidget().addView(indicator);
	}
}
