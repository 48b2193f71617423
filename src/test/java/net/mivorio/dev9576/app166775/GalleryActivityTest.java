/*
 * Checks the launcher list: its rows must be the navigation titles in resource order, and a click
 * must either start the entry's activity or fire a view intent for the entry's link.
 */
package net.mivorio.dev9576.app166775;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	@Test
	public void launcherListsEveryEntryByTitle() {
		GalleryActivity home = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ListView list = home.getListView();
		String[] titles = home.getResources().getStringArray(R.array.navigation_titles);
		// The count is fixed at 15 while the loop walks the resource array, so the adapter's items
		// must be the plain title strings in that order.
		assertEquals(15, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], list.getAdapter().getItem(i));
		}
	}

	@Test
	public void choosingAnEntryStartsItsPageOrRunsItsLink() {
		GalleryActivity home = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		shadowOf(home.getListView()).performItemClick(ActionBarHelper.getIndex(home, Website238593.class.getName()));
		// Robolectric records started intents instead of launching them, and
		// getNextStartedActivity takes the oldest one off the queue, so each click's intent is
		// read right after that click.
		assertEquals(Website238593.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		shadowOf(home.getListView()).performItemClick(ActionBarHelper.getIndex(home, Website113765.class.getName()));
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse(home.getString(R.string.Website113765_webview_content)), link.getData());
	}
}
