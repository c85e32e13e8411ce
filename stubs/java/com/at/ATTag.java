package com.at;

import android.content.Context;

/**
 * Stand-in for the analytics library's tagger, which can't be had here: it keeps the settings
 * that init gets and sends nothing.
 */
public class ATTag {

	private final String subdomain;
	private final String siteId;
	private final String subsite;

	private ATTag(String subdomain, String siteId, String subsite) {
		this.subdomain = subdomain;
		this.siteId = siteId;
		this.subsite = subsite;
	}

	public static ATTag init(Context context, String subdomain, String siteId, String subsite) {
		return new ATTag(subdomain, siteId, subsite);
	}
}
