/*
 * Shows one web page in a WebView inside an action-bar activity. onCreate sets up scripting,
 * storage, plugins and zoom, then picks the content: a bundled asset path when the launching
 * intent names one, otherwise saved state on recreation, otherwise a URL from a string resource.
 * Lifecycle callbacks forward resume and pause to the WebView by reflection, start and stop cookie
 * syncing, and call LifecycleHooks at fixed points. The refresh item is captured only in
 * onCreateOptionsMenu, so the progress helpers do nothing before the menu exists.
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
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Website141474 extends SherlockActivity {
	int navigationIndex = -1;  //Will be assigned in onCreate
	private static GalleryHelper homeAsUpHelper = new GalleryHelper();
	private int lastIndex = -1;
	boolean adsEnabled=false;
	boolean progressVisible = false;
	private MenuItem refreshItem;
	
	WebView webView;
	boolean geolocationEnabled=false;
	private boolean zoomEnabled = true;
	
	// Invokes a no-argument WebView method by name; failures are ignored
	private void callWebViewMethod(String name) {
		// Nothing happens while webView is still null, as it is before onCreate finds the view; a
		// missing method is caught rather than thrown.
		if (webView != null) {
			try {	
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
				return;
			} catch (IllegalAccessException e) {
				return;
			} catch (InvocationTargetException e) {
				return;
			}
		}
	}
	
	/**
	 * Replaces the refresh item's view with an indeterminate progress layout; with refreshItem
	 * still null this is a no-op.
	 */
	protected final void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	/**
	 * Passing null removes the progress view that showRefreshProgress attached, so the item shows
	 * normally again.
	 */
	protected final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.website141474);
		// -1 marks the index as unset, so a value assigned before onCreate is kept.
		if(navigationIndex == -1) {
			navigationIndex = ActionBarHelper.getNavigationIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.setNavigationMode(actionBar, navigationIndex);
		}
		
		// createInstance must run before the getInstance calls in onResume and onPause, which
		// throw IllegalStateException if it never ran.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new SiteChromeClient141474(this));
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new SiteWebViewClient141474(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name, e.g. package "a.b" gives
		// "/data/data/a.b/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		// The plugin setting is applied only above API level 7 (ECLAIR_MR1), because
		// setPluginState does not exist on older releases.
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ){
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// All four zoom and viewport settings follow the single zoomEnabled flag, which is true
		// here, so they switch on or off together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new SiteDownloadListener141474(this));

		// An empty start value sends a null intent to the fallback branch; getStringExtra can also
		// return null, and the check below covers that too.
		String navigationPage = "";
		Intent myIntent = getIntent();
		if (myIntent != null)
		{
			navigationPage = myIntent.getStringExtra("net.mivorio.dev9576.app166775.NAVIGATION_PAGE");
		}
		
		if ((navigationPage != null) && !navigationPage.equals("")) {
			webView.loadUrl("file:///android_asset/Website141474" + navigationPage);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website141474_webview_content));
			}
		}
				
		findViewById(R.id.contentLayout);
		

		LifecycleHooks.setEnabled(false);
		
		PageInitializer.initialize(this);
	}  
	

	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHooks.isReady();	

		ActionBarHelper.refreshNavigation(getSupportActionBar(), navigationIndex);
	}

	@Override
	protected void onStop() {		
		super.onStop();
		LifecycleHooks.clearState();
	}

	@Override
	protected void onResume() {		
		super.onResume();
		callWebViewMethod("onResume");    	
		CookieSyncManager.getInstance().startSync();
		LifecycleHooks.onActivityResumed(this);
	}
	@Override
	protected void onPause() {
		// The hooks are released and stopped before super.onPause; the WebView and cookie sync are
		// paused after it.
		LifecycleHooks.release();
		LifecycleHooks.stop();
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Writes the WebView history into the bundle so onCreate can restore it when no navigation
    	// page is passed.
    	webView.saveState(outState);
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Id 0 is built by DialogFactory; any other id gets the default Activity result.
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
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }
    
    @Override
    public void onBackPressed() {
    	
    	LifecycleHooks.onBackPressed(this);
    	
    	super.onBackPressed();
    }  
    
	@Override
	protected void onDestroy() {
		LifecycleHooks.start();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; only when there is no earlier page does the
        // key go to the default activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		ActionBarHelper.addMenuItems(inflater, menu, false);		

		//Find refresh menu item
		refreshItem = menu.findItem(R.id.refresh);
		// If progress was marked visible before the menu existed, the progress view is applied now
		// that refreshItem is set.
		if (progressVisible) {	
			showRefreshProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh reloads the current page and counts as handled; other items go to
		// ActionBarHelper and then the superclass, and the method returns false only if both
		// decline.
		switch (item.getItemId()) {
			case R.id.refresh :
				if (webView != null) {
					webView.reload();
				}
				break;
			default:
				if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
					return false;
				}
		}

		return true;
	}
}
