package net.mivorio.dev9576.app166775;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * The app's navigation: the entries of R.array.navigation_classes, titled by
 * R.array.navigation_titles, shown on the home page and in each page's list navigation.
 */
public final class ActionBarHelper {

	private ActionBarHelper() {
	}

	/** Index of the calling page in the navigation, negative when it is not an entry. */
	public static int getNavigationIndex(Activity activity) {
		return getIndex(activity, activity.getClass().getName());
	}

	/** Index of the entry with the given full class name, negative when absent. */
	public static int getIndex(Context context, String className) {
		return Arrays.asList(context.getResources().getStringArray(R.array.navigation_classes)).indexOf(className);
	}

	public static String getTitle(Context context, int index) {
		return context.getResources().getStringArray(R.array.navigation_titles)[index];
	}

	public static void setupActionBar(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Installs the list navigation with entry index selected; choosing another entry opens it. */
	public static void setNavigationMode(final ActionBar actionBar, final int index) {
		final Context context = actionBar.getThemedContext();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.sherlock_spinner_item,
				context.getResources().getStringArray(R.array.navigation_titles));
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				if (itemPosition != index) {
					openEntry(context, itemPosition);
					actionBar.setSelectedNavigationItem(index);
				}
				return true;
			}
		});
		actionBar.setSelectedNavigationItem(index);
	}

	/** Selects the page's own entry again, after another entry was chosen from it. */
	public static void refreshNavigation(ActionBar actionBar, int index) {
		actionBar.setSelectedNavigationItem(index);
	}

	public static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	public static void addMenuItems(MenuInflater inflater, Menu menu, boolean audioPage) {
		inflater.inflate(R.menu.app_options_menu, menu);
	}

	/** Handles Home/Up and the items of addMenuItems; false for any other item. */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				activity.startActivity(createIntent(activity, GalleryActivity.class));
				return true;
			case R.id.about:
				activity.showDialog(0);
				return true;
			default:
				return false;
		}
	}

	public static Intent createIntent(Context context, Class<?> cls) {
		return new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	public static android.app.ActionBar getActionBar(Activity activity) {
		return activity.getActionBar();
	}

	/** Starts an activity entry, or runs a link entry's runIntent(Context). */
	public static void openEntry(Context context, int index) {
		String className = context.getResources().getStringArray(R.array.navigation_classes)[index];
		try {
			Class<?> cls = Class.forName(className);
			if (Activity.class.isAssignableFrom(cls)) {
				context.startActivity(createIntent(context, cls));
			} else {
				cls.getMethod("runIntent", Context.class).invoke(cls.newInstance(), context);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot open " + className, e);
		}
	}
}
