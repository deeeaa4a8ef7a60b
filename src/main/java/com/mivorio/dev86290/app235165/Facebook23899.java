/*
 * Hosts a single WebView screen with the ActionBarSherlock action bar, ads and analytics around
 * it. onCreate configures the WebView and either restores its saved history or loads the start
 * address from a string resource, and onSaveInstanceState feeds that restore path. The lifecycle
 * callbacks pause and resume the WebView, cookie syncing and ads together. The back key walks web
 * history before leaving the screen, and the refresh menu item reloads the page while showProgress
 * and hideProgress swap a spinner into that item.
 */
package com.mivorio.dev86290.app235165;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Facebook23899 extends SherlockActivity {
	/**
	 * -1 means no mode chosen yet, so onCreate asks ActionBarHelper once and onStart reapplies the
	 * stored value.
	 */
	int actionBarMode = -1;
	WebView webView;
	private MenuItem refreshItem;

	private static final int
		DIALOG_ABOUT = 0;

	private int spareIndex = -1;
	boolean spareFlag = false;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook23899);
		AnalyticsUtil.initTracking((Context) this);
		if (actionBarMode == -1) {
			actionBarMode = ActionBarHelper.getActionBarMode(this);
		}
		// Configure action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayHomeUp(actionBar, false);
			ActionBarHelper.applyMode(actionBar, actionBarMode);
		}
		
		// createInstance has to run before the CookieSyncManager.getInstance calls in onResume and
		// onPause.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new Facebook23899WebViewClient(this, (byte) 0));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Platform versions up to API 7 only offer the boolean setPluginsEnabled, and later ones
		// use setPluginState instead.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) 
			webView.getSettings().setPluginsEnabled(true);
		else
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.setDownloadListener(new Facebook23899DownloadListener(this));

		// A saved bundle holds the history written by onSaveInstanceState, so the start page is
		// loaded only on a fresh launch.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Facebook23899_webview_content));
		}

		AdHelper.initAds(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		AppHelper.onActivityCreated(this);
	}
	
	
	// Calls a WebView method by reflection, as it may not exist on every platform version
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// Any reflection failure is swallowed, so a method missing on this platform
				// version turns the call into a no-op.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException ex) {
			} catch (IllegalAccessException ex) {
			} catch (InvocationTargetException ex) {
			}
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case DIALOG_ABOUT:
			// onCreateDialog runs once per id, and the created dialog is reused afterwards.
			return AboutDialog.createAboutDialog(this);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case DIALOG_ABOUT:
			// onPrepareDialog runs before every showing, so the analytics notice is refreshed even
			// on a reused dialog.
			AboutDialog.updateAnalyticsNotice(dialog);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With web history the back key steps back a page; without it the default handling goes on
		// and can reach onBackPressed, which shows the exit ad.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}    

	
	@Override
	public void onBackPressed() {
		AdHelper.showExitAd(this);
		super.onBackPressed();
	}
	
	

	@Override // Create the options menu
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.inflateCommonItems(inflater, menu);
		
		refreshItem = menu.findItem(R.id.refresh);
		
		// The menu can be built after a page load has started, so the spinner is shown here too
		// and not only when loading begins.
		if (loading) {
			showProgress();
		}

		
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override // Invoke when an option is selected
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null)
				webView.reload();
			break;
		default:
			// Check ActionBarHelper for common actions
			if (ActionBarHelper.handleOptionsItem(this, item)) break;
			// If ActionBarHelper does not handle the action then pass it to
			// the next handler
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks the item as consumed; only items that ActionBarHelper also ignores
		// reach the superclass.
		return true;
	}


	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		AdHelper.pauseAds();
		// Ads are paused and then released here, and onResume resumes them with this activity.
		AdHelper.releaseAds();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		AdHelper.resumeAds(this);
	}

 	@Override
 	protected void onStart() {
 		super.onStart();
 		AdHelper.startAds();
		ActionBarHelper.updateMode(getSupportActionBar(), actionBarMode);
 		AnalyticsUtil.startActivitySession(this, "Website");
 	}

 	@Override
 	protected void onStop() {
 		super.onStop();
 		AdHelper.stopAds();
 		AnalyticsUtil.endActivitySession(this);
 	}
 	
	
	/**
	 * Read when the menu is built to decide whether the refresh item starts with the spinner.
	 */
	boolean loading = false;
 	
	protected final void showProgress() {
		// refreshItem stays null until onCreateOptionsMenu has run, so these calls do nothing
		// before the menu exists.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}


	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}
}
