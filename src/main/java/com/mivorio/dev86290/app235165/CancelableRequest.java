package com.mivorio.dev86290.app235165;

/**
 * A cancelable request.
 */
public interface CancelableRequest extends Cancelable {
}
