/*
 * Robolectric tests that drive every web page activity in PAGES, and the link and PDF entries,
 * through navigation, menus, WebView callbacks and outgoing intents. Each page test loops over
 * PAGES, starts the activity with start() and reaches its WebView through webView(). nextStarted()
 * consumes started intents one at a time, so each check reads the intent caused by the step just
 * before it. Expected content comes from a string resource named after the class's simple name, so
 * a page added to PAGES needs that resource.
 */
package net.mivorio.dev9576.app166775;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * Every class here must extend SherlockActivity, hold a WebView with id webView1 and have a
	 * "<simple name>_webview_content" string; start() and the tests cast and look up on that
	 * basis.
	 */
	private static final Class<?>[] PAGES = {Website238593.class, Website238691.class, Website141474.class,
			Facebook24301.class, Custompage80221.class, Custompage80224.class, Custompage81795.class};

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * setup().visible() runs create, start and resume and attaches the window, so the action bar
	 * and options menu exist before any assertion.
	 */
	private static SherlockActivity start(Class<?> cls, Intent intent) {
		return Robolectric.buildActivity(cls.asSubclass(SherlockActivity.class), intent).setup().visible().get();
	}

	private static WebView webView(SherlockActivity page) {
		return (WebView) page.findViewById(R.id.webView1);
	}

	/**
	 * Pops the oldest unread started intent from the application shadow; null means nothing more
	 * was launched, which several tests assert.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachPageLoadsItsContentOrAssetPageWithItsOwnEntrySelected() throws Exception {
		for (Class<?> cls : PAGES) {
			String name = cls.getSimpleName();
			SherlockActivity page = start(cls, null);
			// getIdentifier returns 0 when the resource is missing, and getString(0) then throws,
			// so a missing content string fails here.
			int content = app.getResources().getIdentifier(name + "_webview_content", "string", app.getPackageName());
			assertEquals(name, app.getString(content), shadowOf(webView(page)).getLastLoadedUrl());
			int own = ActionBarHelper.getIndex(app, cls.getName());
			assertEquals(name, own, page.getSupportActionBar().getSelectedNavigationIndex());

			// Picks an entry other than the page's own: 1 when its own index is 0, otherwise 0.
			// The selection therefore always changes and must start that entry's activity.
			page.getSupportActionBar().setSelectedNavigationItem(own == 0 ? 1 : 0);
			// Navigation is posted to the main looper, so it must be idled before the started
			// intent can be read.
			shadowOf(page.getMainLooper()).idle();
			assertEquals(name, app.getResources().getStringArray(R.array.navigation_classes)[own == 0 ? 1 : 0],
					nextStarted().getComponent().getClassName());
			// Selecting Website238770's entry must send an ACTION_VIEW intent. The check after it
			// expects the bar to fall back to the page's own index rather than stay on the link
			// entry.
			page.getSupportActionBar().setSelectedNavigationItem(ActionBarHelper.getIndex(app, Website238770.class.getName()));
			shadowOf(page.getMainLooper()).idle();
			assertEquals(name, Intent.ACTION_VIEW, nextStarted().getAction());
			assertEquals(name + " after a link entry", own, page.getSupportActionBar().getSelectedNavigationIndex());

			Intent deepLink = new Intent(app, cls).putExtra("net.mivorio.dev9576.app166775.NAVIGATION_PAGE", "/index.html");
			page = start(cls, deepLink);
			assertEquals("file:///android_asset/" + name + "/index.html", shadowOf(webView(page)).getLastLoadedUrl());
			// Opening the asset proves the file really ships with the app; open throws IOException
			// if it does not.
			page.getAssets().open(name + "/index.html").close();
		}
	}

	@Test
	public void eachPageRefreshesGoesUpShowsAboutAndBacksThroughHistory() {
		for (Class<?> cls : PAGES) {
			String name = cls.getSimpleName();
			SherlockActivity page = start(cls, null);
			WebView webView = webView(page);
			// clickMenuItem returns false when the item is not in the menu, so each assertTrue
			// here also checks that the item exists.
			assertTrue(name, shadowOf(page).clickMenuItem(R.id.refresh));
			assertEquals(name, 1, shadowOf(webView).getReloadInvocations());

			// android.R.id.home is the action bar's up button; it must start GalleryActivity.
			assertTrue(name, shadowOf(page).clickMenuItem(android.R.id.home));
			assertEquals(name, GalleryActivity.class.getName(), nextStarted().getComponent().getClassName());
			assertTrue(name, shadowOf(page).clickMenuItem(R.id.about));
			assertEquals(name, app.getString(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

			// With history, back must call goBack and leave the activity running. Without history,
			// the next press must finish it.
			shadowOf(webView).setCanGoBack(true);
			pressBack(page);
			assertEquals(name, 1, shadowOf(webView).getGoBackInvocations());
			assertFalse(name, page.isFinishing());
			shadowOf(webView).setCanGoBack(false);
			pressBack(page);
			assertTrue(name, page.isFinishing());
		}
	}

	/**
	 * Sends a full press, down then up, because the platform's back handling can act on either
	 * event.
	 */
	private static void pressBack(SherlockActivity page) {
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void eachPageSpinnerFollowsLoadsAndLinksAndDownloadsGoToOtherApps() {
		for (Class<?> cls : PAGES) {
			String name = cls.getSimpleName();
			SherlockActivity page = start(cls, null);
			WebView webView = webView(page);
			// Calling the client's callbacks directly simulates page loads without any network.
			WebViewClient client = shadowOf(webView).getWebViewClient();
			client.onPageStarted(webView, "https://www.example.com/", null);
			assertTrue(name, hasSpinner(page.getWindow().getDecorView()));
			// Rebuilding the menu must not lose the progress spinner while a load is still
			// running.
			page.invalidateOptionsMenu();
			assertTrue(name + " after the menu is rebuilt", hasSpinner(page.getWindow().getDecorView()));
			client.onPageFinished(webView, "https://www.example.com/");
			assertFalse(name, hasSpinner(page.getWindow().getDecorView()));

			// http(s) and asset URLs stay inside the WebView (false). A mailto: URL is handed to
			// another app (true), with the URL as the intent data.
			assertFalse(name, client.shouldOverrideUrlLoading(webView, "https://www.example.com/a"));
			assertFalse(name, client.shouldOverrideUrlLoading(webView, "file:///android_asset/" + name + "/index.html"));
			// Confirms that the two in-page loads above started nothing.
			assertNull(name, nextStarted());
			assertTrue(name, client.shouldOverrideUrlLoading(webView, "mailto:someone@example.com"));
			assertEquals(name, Uri.parse("mailto:someone@example.com"), nextStarted().getData());

			// A download must go out as an ACTION_VIEW intent for its URL rather than being
			// fetched in-app.
			shadowOf(webView).getDownloadListener().onDownloadStart("https://www.example.com/f.zip", "", "", "application/zip", 1);
			Intent download = nextStarted();
			assertEquals(name, Intent.ACTION_VIEW, download.getAction());
			assertEquals(name, Uri.parse("https://www.example.com/f.zip"), download.getData());

			// The one-element array lets the anonymous callback record its argument. It stays null
			// if the prompt never calls back, and then the FALSE assertion fails.
			final Boolean[] allowed = new Boolean[1];
			shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com",
					new GeolocationPermissions.Callback() {
						@Override
						public void invoke(String origin, boolean allow, boolean retain) {
							allowed[0] = allow;
						}
					});
			assertEquals(name, Boolean.FALSE, allowed[0]);
		}
	}

	/**
	 * Depth-first search for a ProgressBar whose isShown() is true, which also needs every
	 * ancestor to be visible; it returns at the first match.
	 */
	private static boolean hasSpinner(View view) {
		if (view instanceof ProgressBar && view.isShown()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasSpinner(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void linkEntriesSendTheirUrlAndNothingWhenItIsEmpty() {
		// Only getApplicationContext() differs from app, and its Resources return "" from
		// getString(int). The calls on emptyLinks therefore pass only if runIntent reads its link
		// strings through the application context.
		Context emptyLinks = new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return new ContextWrapper(app) {
					@Override
					public Resources getResources() {
						Resources res = app.getResources();
						// The wrapper reuses the real assets, metrics and configuration, so only
						// string lookups change.
						return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
							@Override
							public String getString(int id) {
								return "";
							}
						};
					}
				};
			}
		};
		// With the real context, each link entry must send its configured URL as the intent data.
		new Website113765().runIntent(app);
		assertEquals(Uri.parse(app.getString(R.string.Website113765_webview_content)), nextStarted().getData());
		new Website226665().runIntent(app);
		assertEquals(Uri.parse(app.getString(R.string.Website226665_webview_content)), nextStarted().getData());
		new Website238770().runIntent(app);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(app.getString(R.string.Website238770_webview_content)), view.getData());

		new Website113765().runIntent(emptyLinks);
		new Website226665().runIntent(emptyLinks);
		new Website238770().runIntent(emptyLinks);
		// A single null check covers all three calls: an empty link string must start nothing.
		assertNull(nextStarted());
	}

	@Test
	public void pdfEntryOpensItsDocumentOrOffersAReaderFromTheStore() {
		// At this point no app resolves the PDF intent, so runIntent must show an offer dialog
		// instead of starting anything.
		SherlockActivity page = start(Website238593.class, null);
		new Pdf18682().runIntent(page);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertNull(nextStarted());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's result is posted, so the looper is idled before reading the store intent.
		shadowOf(page.getMainLooper()).idle();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader"), nextStarted().getData());
		new Pdf18682().runIntent(page);
		offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(page.getMainLooper()).idle();
		// The negative button only dismisses the dialog; no intent may follow.
		assertTrue(shadowOf(offer).hasBeenDismissed());
		assertNull(nextStarted());

		Intent pdf = new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.parse(app.getString(R.string.Pdf18682_pdf_content)), "application/pdf");
		// After both intents are registered as resolvable, runIntent must send the document
		// straight to a viewer with the PDF MIME type.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(pdf, viewer("pdf.viewer"));
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, viewer("store"));
		new Pdf18682().runIntent(page);
		Intent sent = nextStarted();
		assertEquals("application/pdf", sent.getType());
		assertEquals(pdf.getData(), sent.getData());
		// With an app resolving the market: URI, the store listener must use that URI rather than
		// the web link checked earlier.
		new OpenReaderStoreClickListener(new Pdf18682(), page).onClick(offer, DialogInterface.BUTTON_POSITIVE);
		assertEquals(market.getData(), nextStarted().getData());
	}

	/**
	 * A package name and an activity name are enough for the package manager shadow to report a
	 * match.
	 */
	private static ResolveInfo viewer(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Viewer";
		return info;
	}
}
