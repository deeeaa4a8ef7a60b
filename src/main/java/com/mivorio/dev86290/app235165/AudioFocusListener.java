package com.mivorio.dev86290.app235165;

/**
 * Handles focus change events from {@code AudioFocusHelper}.
 */
public interface AudioFocusListener {

    /**
     * Called when focus gained.
     */
    void onFocusGained();

    /**
     * Called when focus is lost.
     * 
     * @param canDuck true if the focus loss can duck, false if full pause should be applied.
     */
    void onFocusLost(final boolean canDuck);
}
