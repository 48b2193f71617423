package net.mivorio.dev9576.app166775;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the podcast tests share: the services the app starts, run from their intents; the services the
 * pages bind; a show served from 127.0.0.1 (the JVM's HTTP proxy setting points the pages' URLs there);
 * and the pages opened from the navigation and read row by row. One per test; close() ends it.
 */
class PodcastHarness {
	private static final String P = "net.mivorio.dev9576.app166775.";

	final Application app = RuntimeEnvironment.getApplication();
	final Map<String, ServiceController<? extends Service>> started = new HashMap<>();
	/** The paths the server was asked for. */
	final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	int startId;
	private HttpServer server;

	/** Serves feed for each .xml path and 20000 bytes for any other, as the HTTP proxy. */
	void serve(String feed) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body = path.endsWith(".xml") ? feed.getBytes("UTF-8") : new byte[20000];
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	void close() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		for (ServiceController<? extends Service> service : started.values()) {
			service.destroy();
		}
		if (server != null) {
			server.stop(0);
		}
	}

	int count(String path) {
		int count = 0;
		for (String request : new ArrayList<>(requests)) {
			count += request.equals(path) ? 1 : 0;
		}
		return count;
	}

	/** Lets MediaPlayer play each of the files in dir, a minute long. */
	static void media(String dir, String... names) {
		for (String name : names) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + name), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	/** Creates the service the pages bind, and answers their binds with it. */
	<T extends Service> T service(Class<T> type, String... actions) {
		ServiceController<T> controller = Robolectric.buildService(type).create();
		started.put(type.getName(), controller);
		for (String action : actions) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + action, null, app, type),
					new ComponentName(app, type), controller.get().onBind(new Intent()));
		}
		return controller.get();
	}

	/** Runs each service the app started with its intent, creating it on its first start. */
	void runStartedServices() {
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			String name = next.getComponent().getClassName();
			ServiceController<? extends Service> service = started.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				started.put(name, service);
			}
			service.withIntent(next).startCommand(0, ++startId);
		}
	}

	/** Runs the services the app started, then the main looper, until done holds. */
	void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the page as the navigation does and waits for its list and for ready. */
	<T extends ListActivity> ActivityController<T> open(Class<T> type, Predicate<T> ready) {
		GalleryActivity home = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ActionBarHelper.openEntry(home, ActionBarHelper.getIndex(home, type.getName()));
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<T> page = Robolectric.buildActivity(type, intent).setup().visible();
		await(() -> page.get().getListAdapter() != null && page.get().getListAdapter().getCount() > 0 && ready.test(page.get()));
		return page;
	}

	/** Each row as title|description|date|status. */
	static List<String> rows(ListActivity page) {
		List<String> rows = new ArrayList<>();
		ListView list = page.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.title) + "|" + text(row, R.id.description) + "|" + text(row, R.id.date) + "|" + text(row, R.id.status));
		}
		return rows;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The long-press menu of a row: gives its titles, and selects the one titled title. */
	static List<String> longPress(ListActivity page, int position, String title) {
		ListView list = page.getListView();
		ContextMenuBuilder menu = new ContextMenuBuilder(page);
		page.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position));
		List<String> titles = new ArrayList<>();
		android.view.MenuItem chosen = null;
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				chosen = menu.getItem(i);
			}
		}
		if (title != null) {
			assertTrue(titles + " lacks " + title, chosen != null);
			page.onContextItemSelected(chosen);
		}
		return titles;
	}

	/** The row's play marker ("none" when hidden) and status. */
	static String marker(ListActivity page, int position) {
		ListView list = page.getListView();
		View row = list.getAdapter().getView(position, null, list);
		ImageView marker = (ImageView) row.findViewById(R.id.play_marker);
		int drawable = marker.getVisibility() == View.VISIBLE ? shadowOf(marker.getDrawable()).getCreatedFromResId() : 0;
		String name = drawable == 0 ? "none" : page.getResources().getResourceEntryName(drawable);
		return name + "|" + text(row, R.id.status);
	}
}
