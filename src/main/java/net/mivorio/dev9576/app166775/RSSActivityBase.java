package net.mivorio.dev9576.app166775;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * An RSS page: the stored entries of one feed in a list, refreshed by RssService when the page
 * opens, on a pull and from the options menu. A tap opens an entry's content screen, a long press
 * offers the entry's actions. The subclass supplies the feed, the list and the row layout.
 */
public abstract class RSSActivityBase extends SherlockActivity {

	static final String FEED_STARTING = "net.mivorio.dev9576.app166775.intent.action.FEED_STARTING";
	static final String FEED_PROCESSED = "net.mivorio.dev9576.app166775.intent.action.FEED_PROCESSED";

	private int navigationIndex = -1;

	/** RssService's broadcasts: the spinner while a feed is fetched, then the entries as stored. */
	private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("STARTING", false)) {
				startRefresh();
			} else {
				completeRefresh();
				getEntryAdapter().changeCursor(queryEntries());
			}
		}
	};

	protected abstract LinkMode getLinkMode();

	protected abstract void setEntryAdapter(RssEntryAdapter adapter);

	protected abstract String getFeedUrl();

	protected abstract boolean isTextOnly();

	protected abstract boolean hasMediaEntries();

	protected abstract int getEntryRowLayout();

	protected abstract ListView getEntryListView();

	protected abstract RssEntryAdapter getEntryAdapter();

	protected abstract void completeRefresh();

	protected abstract void startRefresh();

	protected abstract Class getContentActivityClass();

	protected abstract boolean isGalleryEnabled();

	protected abstract Intent getHomeIntent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigationIndex = ActionBarHelper.getNavigationIndex(this);
		ActionBarHelper.setupActionBar(getSupportActionBar(), false, isGalleryEnabled());
		ActionBarHelper.setNavigationMode(getSupportActionBar(), navigationIndex);
		setEntryAdapter(new RssEntryAdapter(this, queryEntries(), getEntryRowLayout(), isTextOnly(), hasMediaEntries()));
		IntentFilter filter = new IntentFilter(FEED_STARTING);
		filter.addAction(FEED_PROCESSED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(feedReceiver, filter);
		if (savedInstanceState == null) {
			refresh();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActionBarHelper.refreshNavigation(getSupportActionBar(), navigationIndex);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(feedReceiver);
		getEntryAdapter().changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return id == 0 ? DialogFactory.create(this) : super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu, false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			refresh();
			return true;
		}
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/** Has RssService fetch the feed again; its broadcasts update the page. */
	void refresh() {
		String url = getFeedUrl();
		Intent intent = new Intent(this, RssService.class);
		intent.putExtra("URL", url);
		intent.putExtra("CHANNEL_ID", getChannelId());
		intent.putExtra("MEDIA_SUPPORT", hasMediaEntries());
		intent.putExtra("FLICKR_ACTIVITY", url.contains("flickr.com"));
		intent.putExtra("YOU_TUBE_FEED", url.contains("youtube.com"));
		intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
		startService(intent);
	}

	/** Opens the content screen of entry entryIndex of the list. */
	protected void openEntry(int entryIndex) {
		Intent intent = new Intent(this, getContentActivityClass());
		intent.setData(ContentUris.withAppendedId(RssEntries.CONTENT_URI, getEntryAdapter().getItemId(entryIndex)));
		intent.putExtra(RSSClassicContentActivity.LINK_MODE, getLinkMode());
		intent.putExtra(RSSClassicContentActivity.HOME_INTENT, getHomeIntent());
		startActivity(intent);
	}

	/** Offers the actions on entry entryIndex of the list: open it, open its link, share its link. */
	protected void showEntryMenu(final int entryIndex) {
		Cursor entry = (Cursor) getEntryAdapter().getItem(entryIndex);
		final String title = entry.getString(entry.getColumnIndexOrThrow(RssEntries.TITLE));
		final String link = entry.getString(entry.getColumnIndexOrThrow(RssEntries.LINK));
		new AlertDialog.Builder(this).setTitle(title).setItems(R.array.rss_entry_actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					openEntry(entryIndex);
				} else if (which == 1) {
					getLinkMode().open(RSSActivityBase.this, link);
				} else {
					Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
							.putExtra(Intent.EXTRA_TEXT, link);
					startActivity(Intent.createChooser(share, null));
				}
			}
		}).show();
	}

	/** The feed's channel in RssEntries and in RssService's refresh dates. */
	private long getChannelId() {
		return getFeedUrl().hashCode();
	}

	private Cursor queryEntries() {
		return getContentResolver().query(RssEntries.CONTENT_URI, null, RssEntries.CHANNEL_ID + " = ?",
				new String[] { String.valueOf(getChannelId()) }, RssEntries.POSITION);
	}
}
