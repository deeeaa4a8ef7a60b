/*
 * Supplies a SlidingBanner with the leadbolt_banner layout inflated into the leadbolt_stub stub.
 * It always reports itself available, and it treats inflation as succeeded whenever a view came
 * back.
 */
package com.mivorio.dev86290.app235165;

import android.view.View;

/**
 * Stand-in for the LeadBolt fallback network: a banner showing a plain placeholder layout
 * (leadbolt_banner) in the stub leadbolt_stub. No network is reached.
 */
final class LeadBoltProvider extends SlidingBanner {

	@Override
	protected int getLayoutId() {
		return R.layout.leadbolt_banner;
	}

	@Override
	protected int getStubId() {
		return R.id.leadbolt_stub;
	}

	@Override
	protected boolean isAvailable() {
		return true;
	}

	@Override
	protected boolean onInflated(final View view) {
		return view != null;
	}
}
