/*
 * Shows a pull-to-refresh list of entries for one fixed feed, whose URL comes from a string
 * resource, and supplies the hooks that RSSActivityBase calls: the list view, the adapter, the row
 * layout and the refresh start and stop. onCreate wires the list and its listeners before calling
 * super.onCreate, so those hooks already have a view to act on. Clicks are shifted by headerCount
 * before reaching openEntry or showEntryMenu. The list's scroll state is saved to the bundle under
 * "listState", picked up in onRestoreInstanceState and applied once in onResume.
 */
package net.mivorio.dev9576.app166775;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class Rss31731 extends RSSActivityBase
    implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{
    /**
     * Shared by every instance; only isGalleryEnabled uses it.
     */
    private static GalleryHelper bridge = new GalleryHelper();
    
    private PullToRefreshListView pullRefreshListView;

    /**
     * With textOnly true and mediaEntries false by default, getEntryRowLayout picks the media row
     * layouts.
     */
    private boolean textOnly = true;
    private boolean mediaEntries = false;
    LinkMode linkMode = LinkMode.OPEN_LINK_IN_BROWSER;

    private Parcelable listState = null;
    private int headerCount = 0;
    /**
     * 0 gives plain rows with a 2-pixel coloured divider, 1 gives card rows with no divider; no
     * shown code changes it from 0.
     */
    private int layoutStyle = 0;
    
    @Override
    protected final LinkMode getLinkMode() {
        return linkMode;
    }
    
    @Override
    protected final void setEntryAdapter(RssEntryAdapter adapter) {
        if (pullRefreshListView != null) {
            ListView actualListView = pullRefreshListView.getRefreshableView();

            if (actualListView != null) {
                actualListView.setAdapter(adapter);
            }
        }
    }
    
    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss31731_rss_feed_url);
    }
    
    @Override
    protected final boolean isTextOnly() {
        return this.textOnly;
    }
    
    @Override
    protected final boolean hasMediaEntries() {
        return this.mediaEntries;
    }
    
    @Override
    protected final int getEntryRowLayout() {
        // Plain rows are used only when both flags are false. With the defaults (textOnly true,
        // layoutStyle 0), the condition is false and the result is rss_media_entry_row.
        int layout = (this.textOnly == false && this.mediaEntries == false) ?
                (layoutStyle == 1 ? R.layout.rss_entry_row_card : R.layout.rss_entry_row)
                    : (layoutStyle == 1 ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row);

        return layout;
    }
    
    @Override
    protected final ListView getEntryListView() {
        return this.pullRefreshListView != null ? this.pullRefreshListView.getRefreshableView() : null;
    }
    
    @Override
    protected final RssEntryAdapter getEntryAdapter() {
        if (pullRefreshListView != null) {
            ListView actualListView = pullRefreshListView.getRefreshableView();

            if (actualListView != null) {
                // Assumes the list wraps its adapter in a HeaderViewListAdapter, as ListView does
                // when it has headers or footers; the entry adapter is unwrapped from it.
                HeaderViewListAdapter wrappedAdapter = (HeaderViewListAdapter)actualListView.getAdapter();
                return (RssEntryAdapter) wrappedAdapter.getWrappedAdapter();
            }
        }
        
        return null;
    }

    @Override
    protected final void completeRefresh() {
	    if (this.pullRefreshListView != null) {
	        this.pullRefreshListView.onRefreshComplete();
	    }
	}
	
    @Override
	protected final void startRefresh() {
	    if (this.pullRefreshListView != null) {
	    	this.pullRefreshListView.setRefreshing();
	    }
    }
	
    @Override
	protected final Class getContentActivityClass() {
	    return RSSClassicContentActivity.class;
    }

	@Override
	protected final boolean isGalleryEnabled() {
	    return Rss31731.bridge.shouldUseHomeAsUp(this, "gallery");
	}

    @Override
    protected final Intent getHomeIntent() {
        return ActionBarHelper.createIntent(this, Rss31731.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.rss_list_rss31731);

        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // Becomes -1, so list position 1 maps to entry 0. Position 0 is the slot in front of the
        // entries.
        headerCount--;

        if ( pullRefreshListView != null )
        {
            // Set a listener to be invoked when the list should be refreshed.
            pullRefreshListView.setOnRefreshListener(new FeedRefreshListener(this));

            ListView listView = pullRefreshListView.getRefreshableView();
            if (listView != null) {
                listView.setFooterDividersEnabled(false);
                
                if (this.layoutStyle == 0) {
                     listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.list_divider_color)));
                     listView.setDividerHeight(2);
                }
                else if (this.layoutStyle == 1) {
                    listView.setDivider(null);
                    listView.setDividerHeight(0);
                }

                listView.setOnItemLongClickListener(this);
                listView.setOnItemClickListener(this);
            }
        }
        
        // Runs last, after the content view, dividers and listeners are in place.
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        openEntry(this.headerCount + position);
    }

    @Override
    public boolean onItemLongClick(AdapterView av, View view, int position, long id)
    {
        showEntryMenu(this.headerCount + position);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Android calls this before onResume, so the state waits in listState until the list can
        // take it.
        listState = savedInstanceState.getParcelable("listState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        if (listState != null) {
            if (pullRefreshListView != null) {
                pullRefreshListView.getRefreshableView().onRestoreInstanceState(listState);
            }
            // Cleared so that a later resume without a restore does not jump back to an old scroll
            // position.
            listState = null;
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        if (pullRefreshListView != null) {
            listState = pullRefreshListView.getRefreshableView().onSaveInstanceState();
        }
        // Stores null when there is no list, or keeps an older state in that case.
        savedInstanceState.putParcelable("listState", listState);
    }
}
