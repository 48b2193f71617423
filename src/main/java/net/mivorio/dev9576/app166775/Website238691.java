/*
 * Displays one web page in a WebView inside an action-bar activity, with zoom and wide-viewport
 * settings turned off by zoomEnabled. onCreate sets up the WebView, then loads a bundled asset
 * when the launching intent names a page, otherwise restores saved state, otherwise loads a URL
 * from a string resource. Lifecycle callbacks pass resume and pause to the WebView through
 * reflection, start and stop cookie syncing, and call LifecycleHooks. refreshItem is set only in
 * onCreateOptionsMenu, so showing or hiding progress before then does nothing.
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

public class Website238691 extends SherlockActivity {
	int navigationIndex = -1;  //Will be assigned in onCreate
	private static GalleryHelper homeAsUpHelper = new GalleryHelper();
	private int lastIndex = -1;
	boolean adsEnabled=false;
	boolean progressVisible = false;
	private MenuItem refreshItem;
	
	WebView webView;
	boolean geolocationEnabled=false;
	private boolean zoomEnabled = false;
	
	// Invokes a no-argument WebView method by name; failures are ignored
	private void callWebViewMethod(String name) {
		// Skipped while webView is null; reflection errors are caught and end the call.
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
	 * Puts an indeterminate progress view on the refresh item, and does nothing while refreshItem
	 * is null.
	 */
	protected final void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	/**
	 * Null removes the progress view, so the item shows normally again.
	 */
	protected final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.website238691);
		// -1 is the unset marker; only then is the index looked up.
		if(navigationIndex == -1) {
			navigationIndex = ActionBarHelper.getNavigationIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.setNavigationMode(actionBar, navigationIndex);
		}
		
		// Must precede the getInstance calls in onResume and onPause, which throw
		// IllegalStateException if no instance was created.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new SiteChromeClient238691(this));
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new SiteWebViewClient238691(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// For package "a.b" this gives "/data/data/a.b/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		// setPluginState exists only above API level 7 (ECLAIR_MR1), so older devices skip it.
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ){
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// zoomEnabled is false here, so built-in zoom controls, zoom support, overview mode and
		// wide viewport are all switched off together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new SiteDownloadListener238691(this));

		// An empty default handles a null intent, and the null test below handles an absent extra.
		String navigationPage = "";
		Intent myIntent = getIntent();
		if (myIntent != null)
		{
			navigationPage = myIntent.getStringExtra("net.mivorio.dev9576.app166775.NAVIGATION_PAGE");
		}
		
		if ((navigationPage != null) && !navigationPage.equals("")) {
			webView.loadUrl("file:///android_asset/Website238691" + navigationPage);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website238691_webview_content));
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
		// Hook release and stop run before super.onPause; the WebView and cookie sync pause
		// afterwards.
		LifecycleHooks.release();
		LifecycleHooks.stop();
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Stores WebView history for restoreState in onCreate.
    	webView.saveState(outState);
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Id 0 is created by DialogFactory; other ids get the superclass result.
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
        // Back moves to the previous WebView page when one exists; otherwise the default activity
        // handling receives the key.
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
		// Shows progress that was flagged before the menu and refreshItem existed.
		if (progressVisible) {	
			showRefreshProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh reloads and reports the item as handled; other items go to ActionBarHelper and
		// then the superclass, and false is returned only if neither handles them.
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
