/*
 * States for loading, expanding and saving, each with cancelled and error variants, plus FRESH,
 * STALE, NOT_FOUND and UNKNOWN.
 */
package com.mivorio.dev86290.app235165;

public enum LoadStatus {
    LOADING,

    FRESH,
    STALE,
    NOT_FOUND,

    EXPANDING,
    EXPANDED,

    SAVING,
    SAVED,

    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    CANCELLED_SAVING,

    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,

    UNKNOWN
}
