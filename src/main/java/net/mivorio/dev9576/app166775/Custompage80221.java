/*
 * Shows one WebView page in an ActionBarSherlock activity. onCreate sets up action bar navigation
 * and the WebView settings, then loads a page taken from the launching intent, the saved state or
 * a string resource. The refresh menu item is kept in a field so the progress methods can swap its
 * action view once the menu exists. Pause and resume call LifecycleHooks, pause or resume the
 * WebView by reflection, and stop or start cookie syncing, which needs the CookieSyncManager
 * instance that onCreate creates.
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

public class Custompage80221 extends SherlockActivity {
	WebView webView;
	/**
	 * A value of -1 means not yet resolved. onCreate asks ActionBarHelper only while it still
	 * holds -1, and onStart passes it back when refreshing navigation.
	 */
	int navigationIndex = -1;
	private int pendingIndex = -1;
	/**
	 * Null until onCreateOptionsMenu runs, so both progress methods test it before setting the
	 * action view.
	 */
	private MenuItem refreshItem;
	boolean loadFlag = true;
	/**
	 * Checked in onCreateOptionsMenu, so a load that began before the menu was built still shows
	 * the spinner.
	 */
	boolean isLoading = false;
	boolean geolocationEnabled = false;
	private boolean isZoomEnabled = true;
	
	private static GalleryHelper helper = new GalleryHelper();

	/**
	 * Invoke a method on the WebView by reflection.
	 *
	 * @param name name of a no-argument WebView method
	 */
	private void invokeWebViewMethod(final String name) {
		// A null WebView, a method that isn't public on WebView, or an exception thrown inside the
		// method all end with nothing done and no error reported.
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
				// ignore
			} catch (IllegalAccessException e) {
				// ignore
			} catch (InvocationTargetException e) {
				// ignore
			}
		}
	}

	protected final void showRefreshProgress() {
		if (this.refreshItem != null)
		  this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	protected final void hideRefreshProgress() {
		if (this.refreshItem != null) 
		  this.refreshItem.setActionView(null);
	}

	@Override
	public void onBackPressed() {
		LifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);

		setContentView(R.layout.custompage80221);
		if (this.navigationIndex == -1) {
			this.navigationIndex = ActionBarHelper.getNavigationIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.setNavigationMode(actionBar, this.navigationIndex);
		}

		// This must run before onPause and onResume call CookieSyncManager.getInstance, which
		// throws IllegalStateException if no instance was created.
		CookieSyncManager.createInstance(this);
		this.webView = (WebView) findViewById(R.id.webView1);
		this.webView.setWebChromeClient(new PageChromeClient80221(this));
		if (geolocationEnabled) {
				this.webView.getSettings().setGeolocationEnabled(true);
		}
		this.webView.setWebViewClient(new PageWebViewClient80221(this));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		this.webView.getSettings().setDatabasePath("/data/data/" + (getPackageName()) + "/databases/");
		this.webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		this.webView.getSettings().setBuiltInZoomControls(isZoomEnabled);
		this.webView.getSettings().setSupportZoom(isZoomEnabled);
		this.webView.getSettings().setLoadWithOverviewMode(isZoomEnabled);
		this.webView.getSettings().setUseWideViewPort(isZoomEnabled);
		this.webView.setDownloadListener(new PageDownloadListener80221(this));

		String navPage = "";
		Intent startingIntent = getIntent();
		if (startingIntent != null) {
			navPage = startingIntent.getStringExtra("net.mivorio.dev9576.app166775.NAVIGATION_PAGE");
		}
		if ((navPage != null) && !navPage.equals("")) {
			webView.loadUrl(("file:///android_asset/Custompage80221" + navPage));
		} else if (instanceState != null) {
			webView.restoreState(instanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage80221_webview_content));
		}

		findViewById(R.id.contentLayout);

		LifecycleHooks.setEnabled(false);
		PageInitializer.initialize(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog createdDialog;
		// Dialog id 0 is built by DialogFactory. Every other id goes to the framework and returns
		// from inside the default branch.
		switch (dialogId) {
		default:
			createdDialog = super.onCreateDialog(dialogId);
			return createdDialog;
		case 0:
			createdDialog = DialogFactory.create(this);
		}
		return createdDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.addMenuItems(inflater, menu, false);
		this.refreshItem = menu.findItem(R.id.refresh);

		if (this.isLoading) {
			showRefreshProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHooks.start();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		boolean flag = false;
		// Back with WebView history steps back one page and consumes the key. Any other key, or
		// back with no history, gets the default handling, so back can still leave the activity.
		if ((code != KeyEvent.KEYCODE_BACK) || !this.webView.canGoBack()) {
			flag = super.onKeyDown(code, event);
		} else {
			flag = true;
			this.webView.goBack();
		}
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		// Returns false only when the item is not refresh and neither ActionBarHelper nor the
		// superclass handles it. ActionBarHelper is asked first.
		switch (item.getItemId()) {

		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			break;
		default:
			if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	protected void onPause() {
		LifecycleHooks.release();
		LifecycleHooks.stop();
		super.onPause();
		// Looked up by name, so a WebView with no public onPause skips the call silently.
		this.invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog preparedDialog) {
		super.onPrepareDialog(dialogId, preparedDialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

		LifecycleHooks.onActivityResumed(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle instanceState) {
		// Writes the WebView's back/forward history into the bundle that onCreate restores when no
		// navigation page was passed.
		this.webView.saveState(instanceState);
		super.onSaveInstanceState(instanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHooks.isReady();
		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.refreshNavigation(actionBar, this.navigationIndex);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleHooks.clearState();
	}
}
