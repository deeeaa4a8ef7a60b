package com.mivorio.dev86290.app235165;

/**
 * Static class for easing functions.
 */
public final class EasingUtils {
    /**
     * Cubic ease out, starting from zero.
     *
     * @param t time since start.
     * @param c change in value
     * @param d duration of t.
     */
    public static float easeOutCubic(
            float t, 
            float c,
            float d) {
        // d must be non-zero. Example with c = 1: t = 0 gives 0, t = d/2 gives 0.875, and t = d
        // gives 1.
        t /= d;
        t--;

        // cubed
        float t3 = t * t * t;
        float t3plusOne = t3 + 1;
        float t3plusOneScaled = c * t3plusOne;
        return t3plusOneScaled;
    }
}
