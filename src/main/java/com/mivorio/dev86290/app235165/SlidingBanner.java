/*
 * Base for banners that an activity shows either by filling a ViewStub or by adding the banner to
 * a container and later sliding it away. Subclasses supply the layout and stub ids, report whether
 * the banner is available, and receive each inflated view in onInflated. inflateInto fills the
 * stub only when AdSupport reports support, gives the banner a 50dp minimum height and hides the
 * stub when nothing was inflated. slideIn adds the banner to a container and, when animations are
 * enabled and the edge is UP or DOWN, schedules a 500 ms slide-out 20 seconds later.
 */
package com.mivorio.dev86290.app235165;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlidingBanner {

    AdFallbackListener host;

    boolean shown = false;

    /**
     * Returns null when the banner is unavailable or the inflater is null; otherwise it inflates
     * with no parent and calls onInflated, whose result this method ignores.
     */
    public View inflateView(final LayoutInflater inflater) {
        View inflatedView = null; 
        final int layoutId = this.getLayoutId();
        if (this.isAvailable() && inflater != null) {
            inflatedView = inflater.inflate(layoutId, null);
            if (inflatedView != null) {
                onInflated(inflatedView);
            }
        }
        return inflatedView;
    }
    
    /**
     * Inflates the banner layout into the activity's view stub. The stub is
     * hidden if nothing was inflated.
     * 
     * @param activity holding the view stub.
     * @return true if inflation succeeded, false otherwise.
     */
    public boolean inflateInto(final Activity activity) {
        boolean inflated = false;
        if (this.isAvailable() && activity != null) {
            final ViewStub stub = (ViewStub)activity.findViewById(this.getStubId());
            if (activity != null && stub != null) {
                if (AdSupport.isSupported(activity)) {
                    // Minimum height of 50dp in pixels.
                    final float scale = (activity != null) ? activity.getResources().getDisplayMetrics().density : 1;
                    // Example: at density 2.0, 50 times 2 plus 0.5 is 100.5, which truncates to
                    // 100 px; adding 0.5 rounds to the nearest pixel.
                    final int height = (int)((50 * scale) + 0.5f);
                    stub.setLayoutResource(this.getLayoutId());
                    // With NO_ID the inflated layout keeps its own id instead of taking one from
                    // the stub.
                    stub.setInflatedId(View.NO_ID);
                    // Inflating replaces the stub in its parent, so a later call on the same
                    // activity finds no stub and returns false.
                    final View inflatedLayout = stub.inflate();
                    if (inflatedLayout != null) {
                        if (height > 0) {
                            inflatedLayout.setMinimumHeight(height);
                        }
                        
                        inflated = this.onInflated(inflatedLayout);
                    }
                }
                // If support is missing or onInflated returns false, the stub is set to GONE so it
                // takes no space.
                if (!inflated) {
                    stub.setVisibility(View.GONE);
                }
            }
        }
        return inflated;
    }

    /**
     * Returns true once the banner has been added to the container; a null activity, a null
     * container or a failed inflation gives false.
     */
    public boolean slideIn(final Activity activity, final ViewGroup container, final SlideDirection edge) {
        boolean shown = false;
        if (activity != null && container != null) {
            final View bar = this.inflateView(activity.getLayoutInflater());
            if (bar != null) {
                container.addView(bar);
    
                // Slide the banner out of view after 20 seconds.
                switch(edge) {
                case DOWN:
                    if (AnimationSettings.areAnimationsEnabled(activity)) {
                        final Handler handler = new Handler();
                        // A Y delta from 0 to 1, relative to the view itself, moves the banner
                        // down by its own height, off a bottom edge.
                        final TranslateAnimation finalanim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 1);
                        finalanim.setDuration(500);
                        finalanim.setInterpolator(new AccelerateInterpolator(1));
                        finalanim.setAnimationListener(new SlideOutListener(bar));
                        // AnimationStarter starts the slide-out 20000 ms after the banner is
                        // added, and SlideOutListener on the bar handles the end of the animation.
                        handler.postDelayed(new AnimationStarter(bar, finalanim), 20000L);
                        return true;
                    }
                    break;
                case UP:
                    if (AnimationSettings.areAnimationsEnabled(activity)) {
                        final Handler handler = new Handler();
                        // A Y delta from 0 to -1 moves the banner up by its own height, off a top
                        // edge.
                        final TranslateAnimation finalanim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, -1);
                        finalanim.setDuration(500);
                        finalanim.setInterpolator(new AccelerateInterpolator(1));
                        finalanim.setAnimationListener(new SlideOutListener(bar));
                        handler.postDelayed(new AnimationStarter(bar, finalanim), 20000L);
                    }
                    break;
                // Any other edge leaves the banner in place with no slide-out.
                default:
                    break;
                }
                shown = true;
            }
        }
        return shown;
    }

    /**
     * @return The layout ID of the banner.
     */
    protected abstract int getLayoutId();

    /**
     * @return A layout stub ID.
     */
    protected abstract int getStubId();

    /**
     * Check if the banner is available.
     * @return true if available, false otherwise.
     */
    protected abstract boolean isAvailable();

    /**
     * Inflater callback. Called when inflation completes.
     * @param view inflated.
     */
    protected abstract boolean onInflated(final View view);
}
