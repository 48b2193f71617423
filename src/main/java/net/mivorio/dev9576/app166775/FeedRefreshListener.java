package net.mivorio.dev9576.app166775;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The pull-to-refresh listener of an RSS page: a pull refreshes the page's feed. */
public class FeedRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final RSSActivityBase activity;

	public FeedRefreshListener(RSSActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.refresh();
	}
}
