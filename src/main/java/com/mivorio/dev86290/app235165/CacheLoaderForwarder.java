/*
 * Relays a cache item's state change to the receiver's service first and then to that service's
 * optional listener, so the service's own handling runs before the listener is told.
 */
package com.mivorio.dev86290.app235165;

final class CacheLoaderForwarder implements CacheItemListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    CacheLoaderForwarder(AudioCacheService$AudioCacheLoaderReceiver paramAudioCacheLoaderReceiver) {
        this.receiver = paramAudioCacheLoaderReceiver;
    }

    @Override
    public final void onItemChanged(final String key, final CacheEntry state) {
        this.receiver.service.handleItemChanged(key, state);
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onItemChanged(key, state);
        }
    }
}
