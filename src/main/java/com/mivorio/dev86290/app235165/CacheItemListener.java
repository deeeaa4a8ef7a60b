package com.mivorio.dev86290.app235165;

/**
 * Notified with the key and the new value whenever a cache item changes.
 */
public interface CacheItemListener {

	/**
	* Called when an item in cache has changed
	* @params key String name associated with item in cache
	* @params value CacheEntry stored
	*/
	void onItemChanged(String key, CacheEntry value);
}
