/*
 * Forwards each cache change first to the owning AudioCacheService and then, if set, to the
 * service's own listener, so the service handles the change before that listener hears of it.
 */
package com.mivorio.dev86290.app235165;

final class CacheServiceListener implements CacheItemListener {

		final AudioCacheService service;

		CacheServiceListener(AudioCacheService audioCacheService) {
			service = audioCacheService;
		}

		@Override
		public final void onItemChanged(String key, CacheEntry value) {
			service.handleItemChanged(key, value);
			if (service.listener != null) {
				service.listener.onItemChanged(key, value);
			}
		}
	}
