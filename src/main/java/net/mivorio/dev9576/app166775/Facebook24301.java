/*
 * An activity that shows one WebView under an ActionBarSherlock action bar, with navigation mode
 * and extra menu items handled by ActionBarHelper. onCreate configures the WebView and picks what
 * to show: an asset page named by the launching intent's NAVIGATION_PAGE extra, else saved WebView
 * state, else the URL in a string resource. The lifecycle callbacks call LifecycleHooks and pause
 * or resume the WebView and cookie syncing in step with the activity. The refresh menu item also
 * serves as a progress indicator, and refreshPending lets progress that is already due show as
 * soon as the menu is built.
 */
package net.mivorio.dev9576.app166775;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Facebook24301 extends SherlockActivity {
	
	/**
	 * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
	 * rely on onCreate having run.
	 */
	WebView webView;
	/**
	 * Static, so every instance of this activity shares it; onCreate asks it with the key
	 * "gallery" whether home-as-up is used.
	 */
	private static GalleryHelper homeAsUpHelper = new GalleryHelper();

	// Actionbar options
	int navigationIndex = -1;
	private int pendingNavigationMode = -1;
	
	/**
	 * Null until onCreateOptionsMenu runs, so showProgress and hideProgress do nothing before the
	 * menu exists.
	 */
	private MenuItem refreshItem;
	boolean reloadOnResume = false;
	boolean refreshPending = false;
	
	/**
	 * Both flags are read only in onCreate, so changing them afterwards does not reconfigure an
	 * existing WebView.
	 */
	boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	// Calls a WebView lifecycle method by reflection, ignoring it where it is not available
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				// getMethod finds only public methods with no parameters, so name must match such
				// a WebView method; an exception thrown by the method itself is swallowed as well.
				Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	protected final void showProgress() {
		// Replaces the refresh icon with the indeterminate progress layout; hideProgress clears
		// the action view so the normal icon comes back.
		if (refreshItem != null) refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	protected final void hideProgress() {
		if (refreshItem != null) refreshItem.setActionView(null);
	}

	@Override
	public void onBackPressed() {
		// Runs before super.onBackPressed, because the default back handling finishes the
		// activity.
		LifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.facebook24301);
		// Reads the index from the helper only while it is still -1, so an index set before onCreate
		// is kept.
		if (navigationIndex == -1) {navigationIndex = ActionBarHelper.getNavigationIndex(this);}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "gallery"));ActionBarHelper.setNavigationMode(actionBar, navigationIndex);}
	
		
		// The CookieSyncManager instance must exist before onResume and onPause call getInstance.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient(this));
		if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new WebClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name, giving
		// /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// setPluginState needs API 8 or later; ECLAIR_MR1 is API 7, so the test admits API 8 and
		// up.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// The single zoomEnabled flag controls zoom controls, zoom support, overview mode and wide
		// viewport together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		//Handle file downloads.
		webView.setDownloadListener(new DownloadHandler(this));
		
		String viewUrl = "";
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, so both null and "" fall to the
		// else branch below.
		if (intent != null) {viewUrl = intent.getStringExtra("net.mivorio.dev9576.app166775.NAVIGATION_PAGE");}
		if (viewUrl != null && !viewUrl.equals("")) {
			viewUrl = "file:///android_asset/Facebook24301" + viewUrl;
			webView.loadUrl(viewUrl);
		} else {
			// Saved state is restored only when the intent names no page, so an explicit page
			// always wins over the previous history.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {webView.loadUrl(getString(R.string.Facebook24301_webview_content));}
		}
		
		findViewById(R.id.contentLayout);
		
		LifecycleHooks.setEnabled(false);
		PageInitializer.initialize(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		  
  		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.addMenuItems(inflater, menu, false);
        
        refreshItem = menu.findItem(R.id.refresh);
        // Covers progress that was requested before the menu was inflated, when refreshItem was
        // still null.
        if (refreshPending) showProgress();
        
		  return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHooks.start();
		super.onDestroy();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history; only when there is no page to go back to
		// does the activity get the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
		} else {
	        return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// Handle item selection
		boolean result = false;
		
		switch (item.getItemId()) {
			case R.id.refresh:
				// The item counts as handled even when there is no WebView to reload.
				if (webView != null) webView.reload();
				result = true;
				break;
			default:
				// Items this activity does not know go to ActionBarHelper first, then to the
				// superclass.
				if (ActionBarHelper.handleMenuItem(this, item)) {
					result = true;
				} else {
					result = super.onOptionsItemSelected(item);
				}
				break;
		}
		return result;
  	}
	
	@Override
	protected void onPause() {
		// The hooks run before super.onPause, while the WebView is paused only after it.
		LifecycleHooks.release();
		LifecycleHooks.stop();
		super.onPause();
		invokeWebViewMethod("onPause");
		// Matches the startSync in onResume, so cookies sync only while the activity is in the
		// foreground.
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		LifecycleHooks.onActivityResumed(this);	
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes into the same bundle that onCreate restores from when the relaunch carries no
		// page extra.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHooks.isReady();
		// Reapplies the stored navigation index each time the activity becomes visible.
		ActionBarHelper.refreshNavigation(getSupportActionBar(), navigationIndex);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleHooks.clearState();
	}

}
