/*
 * Holds one ad's name, links, category and item list, tied to the AdInfoProvider that owns it. All
 * strings and the list start empty.
 */
package com.mivorio.dev86290.app235165;

import java.util.ArrayList;
import java.util.List;

final class AdInfo { 
	final AdInfoProvider owner;
	String name;
	String url;
	String imageUrl;
	String category;
	List items;

	private AdInfo(AdInfoProvider ads) {
		owner = ads;
		name = "";
		url = "";
		imageUrl = "";
		category = "";
		items = new ArrayList();
	}

	AdInfo(AdInfoProvider ads, byte ignored) {
		this(ads);
	}
}
