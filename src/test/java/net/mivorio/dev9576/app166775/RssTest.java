/*
 * Robolectric tests of the Rss31731 feed page against a local HTTP server that serves four fixed
 * feeds by path: RSS, Atom, RDF and malformed XML. Each test builds the page, and runService
 * consumes the RssService start the page requested: it checks that the start carries the
 * configured feed URL, swaps in a test URL, runs the IntentService synchronously, then idles the
 * main looper so its broadcasts and toasts arrive. rows() reads title and date from each row view
 * and the link from the adapter's cursor.
 */
package net.mivorio.dev9576.app166775;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RssTest {

	/**
	 * Keyed by request path; the server's handler looks up each request here.
	 */
	private static final Map<String, String> FEEDS = new HashMap<String, String>();

	static {
		// The escaped markup in the first description is part of the feed's text; the expected
		// rows show pubDate exactly as given.
		FEEDS.put("/rss", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Channel</title>"
				+ "<item><title>First</title><link>http://a.test/1</link><guid>r1</guid>"
				+ "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><description>&lt;b&gt;One&lt;/b&gt;</description></item>"
				+ "<item><title>Second</title><link>http://a.test/2</link><guid>r2</guid>"
				+ "<pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate><description>Two</description></item></channel></rss>");
		// The entry has a rel="self" link and a plain link, and the expected row uses the plain
		// one (a1); the entry's updated time is shown as its date.
		FEEDS.put("/atom", "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Feed</title>"
				+ "<updated>2024-02-01T12:00:00Z</updated><entry><title>Atom one</title><link rel=\"self\" href=\"http://a.test/self\"/>"
				+ "<link href=\"http://a.test/a1\"/><id>a1</id><updated>2024-02-01T10:00:00Z</updated><summary>S</summary></entry></feed>");
		// The first item has no dc:date and is expected to show the channel's date, 2024-03-01,
		// while the second shows its own.
		FEEDS.put("/rdf", "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
				+ " xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<channel rdf:about=\"http://a.test/\"><title>Rdf</title><dc:date>2024-03-01</dc:date></channel>"
				+ "<item rdf:about=\"http://a.test/d1\"><title>Rdf one</title><link>http://a.test/d1</link></item>"
				+ "<item rdf:about=\"http://a.test/d2\"><title>Rdf two</title><link>http://a.test/d2</link>"
				+ "<dc:date>2024-03-02</dc:date></item></rdf:RDF>");
		// The item element is never closed, so parsing fails and the page shows its XML error.
		FEEDS.put("/broken", "<rss><channel><item><title>Broken</title></channel></rss>");
	}

	/**
	 * Expected rows for /rss, as title|date|link.
	 */
	private static final List<String> RSS_ROWS = Arrays.asList("First|Mon, 01 Jan 2024 10:00:00 GMT|http://a.test/1",
			"Second|Tue, 02 Jan 2024 10:00:00 GMT|http://a.test/2");

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = FEEDS.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void eachFeedFormatFillsTheListAndARefreshReplacesIt() throws Exception {
		Rss31731 page = Robolectric.buildActivity(Rss31731.class).setup().get();
		runService(page, "/rss");
		assertEquals(RSS_ROWS, rows(page));

		// Each refresh queues a new RssService start, which the next runService consumes.
		shadowOf(page).clickMenuItem(R.id.refresh);
		runService(page, "/atom");
		assertEquals(Arrays.asList("Atom one|2024-02-01T10:00:00Z|http://a.test/a1"), rows(page));

		PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) page.findViewById(R.id.pull_refresh_list);
		pull.setRefreshing();
		// The refresh listener is private, so it is read by reflection and called as a pull
		// gesture would call it; afterwards the pull view must no longer be refreshing.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(pull)).onRefresh(pull);
		runService(page, "/rdf");
		assertEquals(Arrays.asList("Rdf one|2024-03-01|http://a.test/d1", "Rdf two|2024-03-02|http://a.test/d2"), rows(page));
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void tapAndLongPressActOnTheEntryUnderThem() {
		Rss31731 page = Robolectric.buildActivity(Rss31731.class).setup().get();
		runService(page, "/rss");
		ListView list = page.getEntryListView();
		// Position 0 is the pull-to-refresh header, so position 2 is the second entry.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		// The tap starts the content screen, whose open-link button starts a view of the entry's
		// link.
		Intent open = shadowOf(page).getNextStartedActivity();
		RSSClassicContentActivity content = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
		assertEquals("Second", ((TextView) content.findViewById(R.id.entry_title)).getText().toString());
		content.findViewById(R.id.open_link).performClick();
		assertEquals("http://a.test/2", shadowOf(content).getNextStartedActivity().getDataString());

		// Position 1 is the first entry; the dialog's third item starts a chooser, whose wrapped
		// intent carries the link as EXTRA_TEXT.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://a.test/1", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fetchErrorsShowTheirMessageAndKeepTheEntries() {
		Rss31731 page = Robolectric.buildActivity(Rss31731.class).setup().get();
		runService(page, "/rss");
		// An unresolvable host, a URL with no scheme and malformed XML each have their own
		// message, and after each one the list must still hold the earlier entries.
		String[][] cases = { { "http://nowhere.invalid/rss", page.getString(R.string.unable_to_resolve_host) },
				{ "a.test/rss", page.getString(R.string.invalid_url_unable_to_process_data) },
				{ base + "/broken", page.getString(R.string.error_parsing_xml) } };
		for (String[] error : cases) {
			page.refresh();
			runService(page, error[0]);
			assertEquals(error[1], ShadowToast.getTextOfLatestToast());
			assertEquals(RSS_ROWS, rows(page));
		}
	}

	/**
	 * Runs the RssService start that the page asked for, as Android would, with its URL pointed at
	 * the test's server when it is a path, and delivers the service's broadcasts and toasts.
	 */
	private void runService(Rss31731 page, String url) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Checks that the page asked for its configured feed URL before the URL is replaced.
		assertEquals(page.getString(R.string.Rss31731_rss_feed_url), intent.getStringExtra("URL"));
		// Paths are pointed at the local server; full URLs are passed unchanged so each error case
		// meets its own failure.
		intent.putExtra("URL", url.startsWith("/") ? base + url : url);
		// handleIntent runs onHandleIntent on the test thread, so the fetch and parse finish
		// before the looper is idled.
		Robolectric.buildIntentService(RssService.class, intent).create().handleIntent().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each row of the list as title|date|link. */
	private static List<String> rows(Rss31731 page) {
		RssEntryAdapter adapter = page.getEntryAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, page.getEntryListView());
			// getItem gives the cursor at row i; the link is read from its LINK column.
			Cursor entry = (Cursor) adapter.getItem(i);
			rows.add(((TextView) row.findViewById(R.id.entry_title)).getText() + "|" + ((TextView) row.findViewById(R.id.entry_date)).getText()
					+ "|" + entry.getString(entry.getColumnIndexOrThrow(RssEntries.LINK)));
		}
		return rows;
	}
}
