// Stand-in for the AdMob SDK's banner view (not the real library). There is no ad server: a
// load always tells the listener, on the UI thread, that no ad came (NO_FILL).
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable noFill = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onFailedToReceiveAd(AdRequest.ErrorCode.NO_FILL);
			}
		}
	};

	/**
	 * The real AdView needs an activity, an ad size and an ad unit id; this one takes only a
	 * context.
	 */
	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A banner is 50dp high.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				(int) (50 * getResources().getDisplayMetrics().density + 0.5f));
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		handler.post(noFill);
	}

	public void stopLoading() {
		handler.removeCallbacks(noFill);
	}

	public void destroy() {
		stopLoading();
		listener = null;
	}
}
