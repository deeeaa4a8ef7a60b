/*
 * Handles the result of deleting the cached file for one key. On success it marks the key as not
 * loaded, resets its state to READY and broadcasts the deletion. On failure it broadcasts an error
 * message that names the file.
 */
package com.mivorio.dev86290.app235165;

final class DeleteFileCallback implements FileDeleteListener {

    final AudioCacheService service;
    final String key;
    final String fileName;

    DeleteFileCallback(final AudioCacheService cacheService, 
            final String keyString, final String keyFileName) {
        this.service = cacheService;
        this.key = keyString;
        this.fileName = keyFileName;
    }

    @Override
    public final void onDeleteFinished(final boolean deleted) {
        if (deleted) {
            this.service.cache.putBoolean(this.key, false);
            this.service.cache.putObject(this.key, CacheEntry.READY);
            this.service.broadcastDeleted(this.key, this.fileName);
        } else {
            this.service.broadcastErrorWithMessage(this.key,
                    "Unable to delete file: '" + this.fileName + "'");
        }			
    }
}
