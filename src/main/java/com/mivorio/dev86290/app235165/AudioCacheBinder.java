/*
 * Lets a client bound in the same process reach the service object directly; getService returns
 * the instance that was passed in.
 */
package com.mivorio.dev86290.app235165;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands the bound service itself to its clients.
 */
final class AudioCacheBinder extends Binder {
    private final Service service;

    AudioCacheBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
