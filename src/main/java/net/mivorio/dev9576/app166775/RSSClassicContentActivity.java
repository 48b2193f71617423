/*
 * Shows one stored RSS entry. onCreate queries the entry URI from the intent's data and fills the
 * title, date and web view from its first row. It hides or wires the open-link button, which
 * resolves the LinkMode extra only when tapped. Up starts the HOME_INTENT extra and finishes this
 * screen.
 */
package net.mivorio.dev9576.app166775;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * One RSS entry (the RssEntries row in the intent's data): title, date and content, with a button
 * that opens the entry's link as the LINK_MODE extra says. Up leads to the HOME_INTENT extra.
 */
public class RSSClassicContentActivity extends SherlockActivity {

	static final String LINK_MODE = "LINK_MODE";
	static final String HOME_INTENT = "HOME_INTENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_content);
		ActionBarHelper.setupActionBar(getSupportActionBar(), true, true);
		// The data is a CONTENT_URI/# entry URI, so at most one row comes back; if it is gone, no
		// view is filled, but the cursor is still closed below.
		Cursor entry = getContentResolver().query(getIntent().getData(), null, null, null, null);
		if (entry.moveToFirst()) {
			((TextView) findViewById(R.id.entry_title)).setText(entry.getString(entry.getColumnIndexOrThrow(RssEntries.TITLE)));
			((TextView) findViewById(R.id.entry_date)).setText(entry.getString(entry.getColumnIndexOrThrow(RssEntries.DATE)));
			String content = entry.getString(entry.getColumnIndexOrThrow(RssEntries.CONTENT));
			// An entry without full content falls back to its description, and to an empty page
			// when both are null.
			if (content == null) {
				content = entry.getString(entry.getColumnIndexOrThrow(RssEntries.DESCRIPTION));
			}
			// The link serves as the base URL, so relative links and images in the content resolve
			// against the entry's page.
			final String link = entry.getString(entry.getColumnIndexOrThrow(RssEntries.LINK));
			((WebView) findViewById(R.id.entry_content)).loadDataWithBaseURL(link, content == null ? "" : content, "text/html", "utf-8", null);
			View openLink = findViewById(R.id.open_link);
			// With no link the button is hidden, so its click handler never opens a null link.
			openLink.setVisibility(link == null ? View.GONE : View.VISIBLE);
			openLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((LinkMode) getIntent().getSerializableExtra(LINK_MODE)).open(RSSClassicContentActivity.this, link);
				}
			});
		}
		entry.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up starts the home intent given by the list screen and finishes this one, rather
			// than going back through the task's stack.
			startActivity((Intent) getIntent().getParcelableExtra(HOME_INTENT));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
