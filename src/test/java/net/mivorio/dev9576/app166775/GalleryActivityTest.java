package net.mivorio.dev9576.app166775;

import static org.junit.Assert.assertEquals;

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
		assertEquals(15, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], list.getAdapter().getItem(i));
		}
	}
}
