package net.mivorio.dev9576.app166775;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The home page and launcher: lists every navigation entry by its title and opens the one chosen.
 * Home/Up on every page comes back here.
 */
public class GalleryActivity extends SherlockListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.navigation_titles)));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		ActionBarHelper.openEntry(this, position);
	}
}
