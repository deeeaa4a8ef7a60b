/*
 * Key-value cache contract that stores strings, ints, booleans and CacheEntry objects under string
 * keys, with a listener for change notices. The interface fixes no meaning for its localized, raw
 * and downloaded lookups or for the current key; implementations decide those.
 */
package com.mivorio.dev86290.app235165;

public interface CacheStore {

	public void registerListener(CacheItemListener listener);

	public void putString(String key, String value);

	public String getString(String key);

	public String getLocalizedString(String key);

	public String getRawString(String key);

	public void putInt(String key, int value);

	public int getInt(String key);

	public void putBoolean(String key, boolean value);

	public boolean contains(String key);

	public boolean isDownloaded(String key);

	public void putObject(String key, CacheEntry entry);

	public void putPositionAndStatus(String key, int position, CacheEntry value);

	public CacheEntry getObject(String key);

	public CacheItem getItem(String key);

	public String getCurrentKey();
}
