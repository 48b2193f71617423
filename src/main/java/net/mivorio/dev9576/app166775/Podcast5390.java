/*
 * An activity that lists a podcast playlist, plays it through a bound AudioService, downloads
 * items through a bound AudioCacheService and loads, expands and saves the playlist through the
 * Podcast5390_PlaylistManager service. onCreate either builds the playlist from resource arrays
 * or, when the tracks are expandable, asks the manager to load it; the result returns through the
 * playlist receiver. onStart binds both services and registers four receivers, and onStop undoes
 * all of it and saves the playlist. The receivers and helper classes read and write the
 * package-private fields here, such as playlist, audioService, audioCacheService and seekBar.
 * Context menu group ids choose the action, and item ids carry list positions.
 */
package net.mivorio.dev9576.app166775;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast5390 extends SherlockListActivity implements View.OnClickListener
{
	private ImageView backgroundView;
	/**
	 * Cancelled and cleared in onStop; a new one is created on each cache LOADED broadcast.
	 */
	CacheStateUpdateTask cacheStateTask;
	CacheStore cacheSource;
	/**
	 * One-shot request read and cleared by refreshList; onCreate resets it to false.
	 */
	boolean needsSync = false;
	/**
	 * Added to a list position to get a playlist index; no code here assigns it, so it keeps its
	 * default of 0.
	 */
	private int playlistOffset;
	/**
	 * Shared with the receivers; null until built from resources in onCreate or delivered by the
	 * playlist manager.
	 */
	Playlist playlist;
	private View trackInfoView;
	/**
	 * Whether the options menu keeps the refresh item; it is saved and restored as
	 * NeedRefreshAction.
	 */
	private boolean needsRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Null until the options menu is built, or when the refresh item is removed from it.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when the indicator is requested before the refresh item exists; onCreateOptionsMenu then
	 * shows it, and it is saved as StartProgressWhenActionReady.
	 */
	private boolean refreshing;
	private final Handler handler = new Handler();
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	/**
	 * Static, so it is shared by all instances; it gates the download items of the context menu
	 * and is passed to the service as its cache setting.
	 */
	private static boolean downloadEnabled = true;

	static private GalleryHelper galleryBridge = new GalleryHelper();
	/**
	 * Non-null exactly while registered; onStart only registers when it is null, and onStop clears
	 * it.
	 */
	private Podcast5390$AudioCacheServiceReceiver cacheReceiver;
	boolean cacheBound;
	/**
	 * Set before bindService so that onStart does not bind twice while a connection is pending;
	 * onStop clears it together with cacheBound.
	 */
	private boolean cacheBinding;
	AudioCacheService audioCacheService;
	private String statusText;
	private TextView titleView;
    /**
     * -1 means not yet determined; onCreate fills it from ActionBarHelper.
     */
    int navigationIndex = -1;
    private PlaybackMode playMode = PlaybackMode.STREAM;
	/**
	 * One toast is reused so that quick repeat-mode changes replace its text instead of queueing
	 * several toasts.
	 */
	private Toast toast = null;
	/**
	 * Scroll offset of the track info dialog, saved on rotation and restored by
	 * ScrollToPositionRunnable.
	 */
	int trackInfoScrollY;

	/**
	 * The track info strings are saved and restored across recreation and rendered by
	 * onPrepareDialog for dialog 2.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Item whose info is being fetched; it is saved as GettingTrackInfo so that onCreate can see a
	 * fetch was pending.
	 */
	AudioItem pendingItem;

	/**
	 * Running info fetch; it is cancelled in onDestroy.
	 */
	Cancelable currentTask;

	boolean showingTrackInfo;

	boolean audioBound = false;

	/**
	 * Set before bindService in bindAudioService and playItem so a second bind is not started
	 * while one is pending.
	 */
	private boolean audioBinding = false;

	/**
	 * These feature flags gate the context menu actions; the ringtone, notification and alarm
	 * actions stay off and sharing stays on.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of setting up its action
	 * provider.
	 */
	private boolean shareMenuEnabled = false;

	boolean trackInfoLoading = false;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;

	/**
	 * List view state from the saved bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;

	/**
	 * Updated by the audio receiver; onStop sets it to null.
	 */
	SeekBar seekBar;

	TextView currentTimeView;

	// blink phase of currentTimeView while paused
	boolean blinkVisible = false;

	private Podcast5390$AudioServiceReceiver audioReceiver;

	private Podcast5390$SetRingtoneReceiver ringtoneReceiver;

	private Podcast5390$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Null until the connection delivers the service; onDestroy clears it, and every use is
	 * guarded by a null check.
	 */
	AudioService audioService;

	private ServiceConnection audioConnection = new AudioServiceConnection5390(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection5390(this);

	private RepeatingTimer blinkTimer = new RepeatingTimer(new ToggleVisibilityRunnable(this));

	Runnable progressRunnable = new ProgressRunnable(this);
	
	/**
	 * Shared with the audio receiver to turn a millisecond position into display text.
	 */
	static String formatTime(int milliseconds)
	{
		return TimeFormat.formatMillis(milliseconds);
	}
	
	/**
	 * Creates a description for an item suitable for including in an intent such as
	 * a share intent.
	 */
	private String describeItem(AudioItem item)
	{
		String text = "";
		
		if (item != null)
		{
			String name = item.getTitle();
			boolean hasTitle = (name != null && name.length() > 0);

			// Without a title, the text is the URL alone, or empty when the URL is also empty.
			if (!hasTitle)
			{
				name = item.getUrl();
				if (name != null && name.length() > 0)
					text = item.getUrl();
				else
					text = "";
			}
			else
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getPubDate();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				// A year counts only if DateParser can parse it, so an unparseable date is left
				// out of the text entirely.
				boolean hasYear = (year != null && year.length() > 0 && DateParser.parse(year) != null);
				// Parentheses are added only when at least one of album, artist or a year that
				// parses is there, so an empty "()" never appears.
				if ((hasAlbum || hasArtist || hasYear))
				{
					// For example, title "Ep1", album "Show", artist "Ann" and no usable year give
					// "Ep1 (Show, Ann)", followed by a space and the URL.
					text = name + " (";

					if (hasAlbum)
					{
						text = text + album;
						if (hasArtist)
							text = text + ", " + artist;
						if (hasYear)
							text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					else if (hasArtist)
					{
						text = text + artist;
						if (hasYear)
							text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					else
					{
						if (hasYear)
						{
							text = text + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
			
					text = text + ")";
				}
				else
					text = name;

				if (text.length() > 0)
					text = text + " ";
				// Every titled item ends with its URL, even when the URL is null or empty.
				text = text + item.getUrl();
			}
		}
		
		// An empty result stays empty rather than being wrapped, so callers can substitute the
		// application title.
		return text.length() > 0 ? getString(net.mivorio.dev9576.app166775.R.string.listening_to, text) : "";
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a non-live item, and
	 * a phone when a ringtone is wanted; then it hands the item, the playlist's folder and the
	 * sound type to SetRingtoneService. Each failed check shows a toast and stops.
	 */
	private void setAsSound(final int track, final int ringtoneType)
	{
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			if (playlist != null)
			{
				AudioItem item = null;

				// An invalid index leaves the item null, which leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(track))
					item = playlist.getItem(track);

				if (item != null)
				{
					// Live streams can't be used as a sound
					if (item.getTrackType().isLive())
					{
						String errorMessage = getString(net.mivorio.dev9576.app166775.R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(Podcast5390.this, errorMessage, Toast.LENGTH_LONG).show();
						return;
					}

					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					boolean hasPhone = true;
					// When no TelephonyManager is available, the device is treated as having a
					// phone.
					if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
						hasPhone = false;
						
					// A ringtone can only be set on a device with a phone
					if (!hasPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, net.mivorio.dev9576.app166775.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("net.mivorio.dev9576.app166775.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("net.mivorio.dev9576.app166775.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
				else
					Toast.makeText(Podcast5390.this, net.mivorio.dev9576.app166775.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, net.mivorio.dev9576.app166775.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} 
		else 
		{
			String errorMessage = getString(net.mivorio.dev9576.app166775.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the adapter on the first call, with the current playlist and the cache service,
	 * which may still be null; later calls swap in the current playlist, and the cache source when
	 * bound. The scroll position saved by saveListState is then restored.
	 */
	void refreshList(final ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, net.mivorio.dev9576.app166775.R.layout.podcast_list_row_podcast5390);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
						adapter.setCacheSource(audioCacheService);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Defaults of 0 and 0 put the first row at the top when nothing has been saved
				// yet.
				getListView().setSelectionFromTop(index, top);
			}
			
			// One-shot sync. Play from track 0 if the service is paused, or if it is paused and
			// holds a different playlist.
			if (needsSync && playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean sameServicePlaylist = playlist.isSameAs(servicePlaylist);

				if (audioService.isPaused() || (audioService.isPaused() && !sameServicePlaylist))
				{
					playItem(0);
				}
				
				// Cleared whether or not anything was played, so the sync happens at most once per
				// request.
				needsSync = false;
			}
		}
	}

	/**
	 * The text is kept in statusText so onSaveInstanceState can carry it across recreation; the
	 * view is looked up lazily because playItem and onStop reset titleView.
	 */
	void setStatusText(String status)
	{
		statusText = status;
		
		if (titleView == null)
			titleView = (TextView) findViewById(net.mivorio.dev9576.app166775.R.id.track_title);
		if (titleView != null)
			titleView.setText(status);
	}

	/**
	 * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE in
	 * the named preferences file. A toast is shown only when text is passed: the repeat box passes
	 * text, while the options menu passes null.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences preferences = getSharedPreferences("net.mivorio.dev9576.app166775.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			if (toastText != null && toastText.length() > 0)
			{
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}

				if (toast != null)
				{
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}

	boolean isCachedFileAvailable(String uri)
	{
		// False whenever the cache service is unbound or the URI is empty; otherwise it checks
		// whether the file at the service's path exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Moves the playlist cursor, points the service at this playlist and starts the play action
	 * with the track index and, when the cache service has one, the saved position as SEEK_TO.
	 * Without a bound service only the cursor moves.
	 */
	final void playItem(final int itemIndex)
	{
		if (playlist != null)
			playlist.setCurrentIndex(itemIndex);

		// The adapter's position is used as the playlist index here, which assumes playlistOffset
		// is 0, as it is in this class.
		AudioItem item = (AudioItem) getListAdapter().getItem(itemIndex);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setActive(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, Podcast5390.this, audioService.getClass());
			intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", itemIndex);

			if (audioCacheService != null)
			{
				int position = audioCacheService.getProgress(item.getUrl());
				// Only a non-negative saved position is sent; otherwise the intent carries no
				// SEEK_TO extra.
				if (position >= 0)
					intent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", position);
			}
			
			startService(intent);
			// Forces setStatusText to look the title view up again.
			titleView = null;
			if (!audioBound)
			{
				audioBinding = true;
				// The same play intent is used to bind, and audioBinding is set first so that
				// bindAudioService does not start a second bind.
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Hands localPlaylist to the service while keeping the service's track. When the service holds
	 * another playlist that isSameAs localPlaylist, the playing item is located in it: the
	 * service's index is used if the item there matches, otherwise the item is searched for by
	 * content and then by URL. For example, the service at index 4 plays X, and the reloaded list
	 * has X at 2: getItem(4) does not match, indexOf(X) returns 2, and the cursor moves to 2. A
	 * playlist that is not isSameAs the service's makes the method return without touching the
	 * service.
	 */
	void syncServicePlaylist(Playlist localPlaylist)
	{
		if (audioService != null && localPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				if (!servicePlaylist.isIdenticalTo(playlist))
				{
					// A different playlist is now loaded. If it is compatible with the
					// service's playlist, point it at the currently-playing track;
					// otherwise leave the service as it is.
					if (!servicePlaylist.isSameAs(localPlaylist))
						return;

					// check if current item is still at the expected position
					// specified by servicePlaylist
					int newIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if localPlaylist's item at that index is
					// the item it is playing. Otherwise the track is searched in localPlaylist by
					// content, then by URL. -1 means not found.
					if (newIndex == -1 || !AudioItem.isSameAs(localPlaylist.getItem(newIndex), audioService.getCurrentItem()))
					{
						// Find current index by looking up by content, then by URL
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							newIndex = localPlaylist.indexOf(currentItem);
							if (newIndex == -1)
								newIndex = localPlaylist.indexOf(currentItem.getUrl());
						}
						else
							newIndex = -1;
					}
					
					// A search that found nothing leaves -1, and the cursor then stays where it
					// was.
					if (localPlaylist.isValidIndex(newIndex))
					{
						localPlaylist.setCurrentIndex(newIndex);
					}
				}

				// The play order is copied from the service whenever the service had a playlist,
				// including an identical one.
				localPlaylist.setPlayOrder(audioService.getPlayOrder());
			}

			// Reached also when the service had no playlist, so a freshly started service receives
			// this one.
			audioService.setPlaylist(localPlaylist);
			audioService.reset();
			audioService.setCacheEnabled(downloadEnabled);
		}
	}
		
	/**
	 * Maps the three RingtoneManager types to display names and throws for any other value;
	 * setAsSound passes only these three.
	 */
	private String getRingtoneTypeName(final int ringtoneType)
	{
		String soundTypeName = null;
		
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(net.mivorio.dev9576.app166775.R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(net.mivorio.dev9576.app166775.R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(net.mivorio.dev9576.app166775.R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return soundTypeName;
	}

	/**
	 * Creates an empty named playlist with the current order and publishes it as the manager's
	 * current playlist before starting EXPAND. The manager fills it from the resource arrays,
	 * saves it because of the flag, and broadcasts PLAYLIST_EXPANDED. If the builder returns null,
	 * the old playlist is shown again with an error toast.
	 */
	final void expandPlaylist()
	{
		// Launch service to expand playlist
		Intent intent = new Intent("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast5390_PlaylistManager.class);
		PlayOrder order = getPlayOrder();

		Playlist newPlaylist = new PlaylistBuilder(this)
			.named("Podcast5390/podcast_playlist_166775_9576_5390")
			.source(PlaylistSource.MANUAL)
			.order(order)
			.repeat(RepeatMode.OFF)
			.activity("net.mivorio.dev9576.app166775.Podcast5390_Episode")
			.build();
		if (newPlaylist != null)
		{
			Podcast5390_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILES_RES_ID", net.mivorio.dev9576.app166775.R.array.Podcast5390_track_files);
			intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TITLES_RES_ID", net.mivorio.dev9576.app166775.R.array.Podcast5390_track_titles);
			intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.DESCRIPTIONS_RES_ID", net.mivorio.dev9576.app166775.R.array.Podcast5390_track_descriptions);
			intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TRACK_TYPES_RES_ID", net.mivorio.dev9576.app166775.R.array.Podcast5390_track_types);
			intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", "Podcast5390_playlist.json");
			intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The indicator is hidden again by the playlist receiver when the expansion ends or
			// fails.
			showRefreshIndicator();
		}
		else
		{
			Toast.makeText(this, net.mivorio.dev9576.app166775.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The order is taken from the playlist, else from the service, else it is SEQUENTIAL; for
	 * example, with no playlist yet and a bound service in SHUFFLE, the result is SHUFFLE.
	 */
	final PlayOrder getPlayOrder()
	{
		PlayOrder order = null;

		if (order == null)
		{
			if (playlist != null)
				order = playlist.getPlayOrder();
			else
			{
				if (audioService != null)
				{
					order = audioService.getPlayOrder();
				}
				else
				{
					order = PlayOrder.SEQUENTIAL;
				}
			}
		} 
		return order;
	}

	private void saveListState()
	{
		// Save list view item position to preferences
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// The pixel offset of the first visible row, so refreshList can restore a partly scrolled
		// position exactly; it is 0 when the list has no children.
		int listTop = (view == null ? 0 : view.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null)
				{
					// The playback state and the current track are stored next to the list
					// position whenever a playlist exists.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
					
				editor.commit();
			}
		}
	}

	void setTimeCurrent(final String timeText)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(net.mivorio.dev9576.app166775.R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	/**
	 * True only when the service is bound and holds a playlist that isSameAs this activity's; the
	 * controls and the audio receiver depend on this.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * While the service plays, the text is the now-playing label, unless it is the no-track text,
	 * followed by the current item's URL. Otherwise the current playlist item is described. If all
	 * of these are empty, "listening to" the application title is used, so the share text is never
	 * empty.
	 */
	private Intent buildShareIntent()
	{
		String label = "";

		if (audioService != null && audioService.isPlaying())
		{
			String text = audioService.getNowPlayingText();
			if (text != null && text.length() > 0 && !text.equals(getString(net.mivorio.dev9576.app166775.R.string.no_track)))
				label = getString(net.mivorio.dev9576.app166775.R.string.listening_to, text);
			
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null)
			{
				if (label.length() > 0)
					label = label + " ";
				label = label + currentItem.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			label = describeItem(playlist.getCurrentItem());
		}
		
		if (label.length() == 0)
		{
			String applicationName = ActionBarHelper.getTitle(Podcast5390.this, navigationIndex);
			label = getString(net.mivorio.dev9576.app166775.R.string.listening_to, applicationName);
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, label);
		return shareIntent;
	}

	/**
	 * Without a menu item yet, the request is stored in refreshing and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshIndicator()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(net.mivorio.dev9576.app166775.R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		}
		else
			refreshing = true;
	}

	final void hideRefreshIndicator()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshing = false;
	}
	
	void startCacheStateTask()
	{
		// Replaces any earlier reference; cancellation happens only in onStop.
		cacheStateTask = new CacheStateUpdateTask(this);
		if (cacheStateTask != null)
			cacheStateTask.execute();
	}

	/**
	 * The track info fetch has ended or was cancelled.
	 */
	void clearTrackInfo()
	{
		currentTask = null;
	}

	/**
	 * Once handled, a track info fetch is not restarted after a recreation (see onSaveInstanceState).
	 */
	void resetTrackInfo()
	{
		pendingItem = null;
	}

	/**
	 * A newly filled track info dialog opens at its top.
	 */
	void prepareTrackInfo()
	{
		trackInfoScrollY = 0;
	}

	/**
	 * The manager reads the playlist from its static current playlist, so it is set before the
	 * SAVE intent starts.
	 */
	final void savePlaylistFile()
	{
		Intent intent = new Intent("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.action.SAVE", null, Podcast5390.this, Podcast5390_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", "Podcast5390_playlist.json");

		Podcast5390_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void bindAudioService()
	{
		// Neither a completed bind nor one under way is repeated.
		if (!audioBound && !audioBinding)
		{
			audioBinding = true;

			Intent intent = new Intent("net.mivorio.dev9576.app166775.audio.action.START", null, this, AudioService.class);
			intent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The hook runs before super, because super.onBackPressed may finish the activity.
		LifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles clicks on the player controls.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			// Play points the service at this playlist and starts from its current index, or from
			// 0 when there is no playlist.
			if (id == net.mivorio.dev9576.app166775.R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.reset();

					Intent intent = new Intent(audioService.getPlayAction(), null, Podcast5390.this, audioService.getClass());
					intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			}
			else if (id == net.mivorio.dev9576.app166775.R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, Podcast5390.this, audioService.getClass()));
				}
			}
			else if (id == net.mivorio.dev9576.app166775.R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, Podcast5390.this, audioService.getClass()));
				}
			}
			else if (id == net.mivorio.dev9576.app166775.R.id.prev)
			{
				// When the service plays this playlist the service moves; otherwise only the local
				// cursor moves and the list redraws to show it.
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getRewindAction(), null, Podcast5390.this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} 
				else
					Toast.makeText(this, net.mivorio.dev9576.app166775.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == net.mivorio.dev9576.app166775.R.id.next)
			{
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getSkipAction(), null, Podcast5390.this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} 
				else
					Toast.makeText(this, net.mivorio.dev9576.app166775.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == net.mivorio.dev9576.app166775.R.id.indicator_shuffle_box)
			{
				PlayOrder newOrder;

				// Toggles between SEQUENTIAL and SHUFFLE; any order other than SEQUENTIAL becomes
				// SEQUENTIAL.
				if (getPlayOrder() == PlayOrder.SEQUENTIAL)
					newOrder = PlayOrder.SHUFFLE;
				else
					newOrder = PlayOrder.SEQUENTIAL;

				if (audioService != null)
					audioService.setPlayOrder(newOrder);
				if (playlist != null)
					playlist.setPlayOrder(newOrder);
			}
			else if (id == net.mivorio.dev9576.app166775.R.id.indicator_repeat_box)
			{
				// Cycle between repeat modes:

				RepeatMode prevRepeatMode = audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;

				// The cycle starts from the service's mode, or OFF when unbound: OFF to ONE_TRACK
				// to ALL_TRACKS and back to OFF, each step with a toast.
				switch (prevRepeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(net.mivorio.dev9576.app166775.R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(net.mivorio.dev9576.app166775.R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(net.mivorio.dev9576.app166775.R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		Intent intent = null;
		boolean handled;
		
		int itemId = item.getItemId();
		// An item id of -1 is not one of ours; onCreateContextMenu uses the list position as the
		// item id.
		if (itemId != -1)
		{
			// Convert position in list to index of item in playlist
			int groupId = item.getGroupId();
			// For example, list position 2 with an offset of 0 is playlist index 2.
			int index = itemId + playlistOffset;

			switch (groupId)
			{
			case 1:
				if (ringtoneEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled)
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							String text = describeItem(selectedItem);
							if (text.length() == 0)
							{
								String applicationName = ActionBarHelper.getTitle(Podcast5390.this, navigationIndex);
								text = getString(net.mivorio.dev9576.app166775.R.string.listening_to, applicationName);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} 
						else
							Toast.makeText(this, net.mivorio.dev9576.app166775.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} 
					else
						Toast.makeText(this, net.mivorio.dev9576.app166775.R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6:
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null)
					{
						selectedItem.getTrackType().isLive();
						// Set before showDialog, because onPrepareDialog for dialog 3 reads
						// pendingItem to choose and start the fetch.
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			case 11:
			case 12:
			{
				// Group 11 is download-and-play and group 12 is download only; the flag travels
				// with the request and comes back in the cache service's DOWNLOADED or
				// ALREADY_IN_CACHE broadcast.
				boolean autoPlay = (groupId == 11);

				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(index);
					// Only remote, non-live items are downloaded; when the cache service is
					// unbound, a DOWNLOAD intent starts it instead.
					if (selectedItem != null && selectedItem.isRemote() && !selectedItem.getTrackType().isLive())
					{
						if (audioCacheService != null)
							audioCacheService.download(selectedItem.getUrl(), false, autoPlay);
						else
						{
							Intent download = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							download.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", selectedItem.getUrl());
							download.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", autoPlay);
							startService(download);
						}
					}
				}
				break;
			}
			case 13:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null)
					{
						audioCacheService.cancelDownload(selectedItem.getUrl());
					}
				}
				break;
			case 14:
				playItem(index);
				break;
			case 15:
				playItem(index);
				break;
			case 16:
				if (audioService != null && playlist != null)
				{
					// Pause and stop act only when the service holds this playlist and the index
					// is playable, so a menu built for another playlist does nothing.
					boolean doPause = playlist.isSameAs(audioService.getPlaylist()) && playlist.isPlayable(index);

					if (doPause)
					{
						audioService.reset();
						audioService.setActive(true);

						startService(new Intent(audioService.getPauseAction(), null, Podcast5390.this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null)
				{
					boolean doStop = playlist.isSameAs(audioService.getPlaylist()) && playlist.isPlayable(index);

					if (doStop)
					{
						audioService.reset();
						audioService.setActive(true);

						startService(new Intent(audioService.getStopAction(), null, Podcast5390.this, audioService.getClass()));
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null)
				{
					// If this playlist is playing, the service seeks to 0; in either case the
					// cache's saved position for the URL is set to 0, so playItem does not resume
					// from it.
					boolean doRewind = playlist.isSameAs(audioService.getPlaylist()) && playlist.isPlayable(index);
					boolean handledRewind = false;

					if (doRewind)
					{
						audioService.reset();
						
						audioService.setActive(true);
						audioService.seekTo(0);
						
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUrl(index), 0);
						handledRewind = true;
					} 
					else if (audioCacheService != null)
					{
						// Reset the saved position
						audioCacheService.setProgress(playlist.getUrl(index), 0);
						handledRewind = true;
					}

					if (handledRewind)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null)
					{
						if (audioCacheService != null)
							audioCacheService.deleteItem(selectedItem.getUrl());
						else
						{
							Intent deleteRequest = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteRequest.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", selectedItem.getUrl());
							startService(deleteRequest);
						}
					}
				}
				break;
			default:
				// Be sure to call the superclass implementation
				return super.onContextItemSelected(item);
			}

			handled = true;
		}
		else
			handled = super.onContextItemSelected(item);

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before getListView and the findViewById calls below.
		setContentView(net.mivorio.dev9576.app166775.R.layout.audio_list);

		// Determine the navigation index
		if (navigationIndex == -1)
			navigationIndex = ActionBarHelper.getNavigationIndex(this);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// The gallery helper decides whether the home button is shown as up.
			ActionBarHelper.setupActionBar(actionBar, false, galleryBridge.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.setNavigationMode(actionBar, navigationIndex);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundView = (ImageView) findViewById(net.mivorio.dev9576.app166775.R.id.background_image);
		if (backgroundView != null)
			ImageLoader.load(backgroundView, getResources(), net.mivorio.dev9576.app166775.R.drawable.podcast5390_background_image);

		View frostingView = findViewById(net.mivorio.dev9576.app166775.R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7F333333);

		boolean fetchedMetadata = false;

		// Only present after a recreation; it restores the track info dialog state, the status
		// text and the refresh flags.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was pending or the info dialog was open.
			fetchedMetadata = (pendingItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setStatusText(statusText);
			
			refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;
		// While the manager is already loading, for example after a rotation during a load, no new
		// request is sent; the result arrives through the playlist receiver.
		if (!Podcast5390_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.hasExpandableTracks(this, net.mivorio.dev9576.app166775.R.array.Podcast5390_track_types, net.mivorio.dev9576.app166775.R.array.Podcast5390_track_files);
			// Expandable tracks are loaded through the manager, whose broadcast is handled once
			// onStart has registered the receiver; other tracks are built straight from the
			// resource arrays.
			if (playlistExpandable)
			{
				needsRefreshAction = true;
				
				long maxAge = 0;
				// Passes a max age of 0 after track info activity, and one day otherwise.
				if (showingTrackInfo || fetchedMetadata)
					maxAge = 0;
				else
					maxAge = DateUtils.DAY_IN_MILLIS; // 24 hours
				
				Intent intent = new Intent("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.action.LOAD", null, this, Podcast5390_PlaylistManager.class);
				intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", "Podcast5390_playlist.json");
				intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			}
			else
			{
				playlist = new PlaylistBuilder(this)
					.named("Podcast5390/podcast_playlist_166775_9576_5390")
					.fromResources(this, net.mivorio.dev9576.app166775.R.array.Podcast5390_track_files, net.mivorio.dev9576.app166775.R.array.Podcast5390_track_titles, net.mivorio.dev9576.app166775.R.array.Podcast5390_track_descriptions, net.mivorio.dev9576.app166775.R.array.Podcast5390_track_types)
					.source(PlaylistSource.MANUAL)
					.order(getPlayOrder())
					.repeat(RepeatMode.OFF)
					.activity("net.mivorio.dev9576.app166775.Podcast5390_Episode").
					build();
				
				refreshList(listView);
			}
		}
		else
		{
			// Flags are recomputed only on a fresh start; after a recreation the restored values
			// stay.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.hasExpandableTracks(this, net.mivorio.dev9576.app166775.R.array.Podcast5390_track_types, net.mivorio.dev9576.app166775.R.array.Podcast5390_track_files);
				needsRefreshAction = playlistExpandable;
			}

			// Shows the spinner if the load in progress is an expansion; it is deferred until the
			// menu exists.
			if (Podcast5390_PlaylistManager.isExpanding(this))
				showRefreshIndicator();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(net.mivorio.dev9576.app166775.R.id.contentLayout);
		LifecycleHooks.setEnabled(false);
		PageInitializer.initialize(this);

		// The rotation is recorded; it stays -1 if the display is null.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Convert position in list to index of item in playlist
		int index = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);

			if (item != null)
				menu.setHeaderTitle(item.getTitle());
			else
				menu.setHeaderTitle(net.mivorio.dev9576.app166775.R.string.audio_context_menu_title);

			// Without a bound cache service only the share item is offered.
			if (audioCacheService != null)
			{
				// A remote, non-local, uncached item gets download, cancel, stream and transport
				// items by cache state; anything else gets play, pause, stop, rewind and delete
				// items by playback state.
				if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.getUrl()))
				{
					if (downloadEnabled)
					{
						String uri = item.getUrl();
						boolean enableDownload = false;

						if (audioCacheService != null)
						{
							// Items that are queued, downloading, downloaded or playing can't be downloaded again
							CacheState state = audioCacheService.getState(uri);
							// For example, an item in the QUEUED state gets no download items; a
							// NONE or STREAMING item does.
							enableDownload = (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING);
						}

						if (enableDownload)
						{
							// Don't give the user option of playing and downloading simultaneously 
							if (audioCacheService.getState(item.getUrl()) != CacheState.STREAMING)
								menu.add(11, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_download_and_play);
							
							menu.add(12, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_download);
						}
					}
					
					boolean allowCancelDownload = false;
					String cancelUrl = item.getUrl();
					if (audioCacheService != null)
					{
						CacheState state = audioCacheService.getState(cancelUrl);
						// Cancel is offered only while the item is actually downloading.
						allowCancelDownload = (state == CacheState.DOWNLOADING);
					}

					if (allowCancelDownload)
						menu.add(13, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_cancel_download);
					
					boolean enableStream = false;
					String streamUrl = item.getUrl();
					if (audioCacheService != null)
					{
						CacheState state = audioCacheService.getState(streamUrl);
						// Stream is hidden while the item is streaming, downloading, downloaded or
						// playing.
						enableStream = !(state == CacheState.STREAMING || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING);
					}
						
					if (enableStream)
						menu.add(14, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_stream);

					// Pause, stop and rewind are offered only when the service holds this playlist
					// and the index is playable.
					boolean showPlay = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isPlayable(index);
					
					if (showPlay && audioService.isPlaying())
						menu.add(16, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_pause);
					
					if (showPlay && (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(17, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_stop);
					
						// Rewind appears when the player position is past 0; otherwise, in the
						// else branch, when the cache has a saved position above 0.
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_rewind);
					}
					else if (audioCacheService.getProgress(item.getUrl()) > 0)
						menu.add(18, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_rewind);
				}
				else
				{
					boolean showPlay = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isPlayable(index);
					
					PlaybackState state = playlist.getState();
			
					// Play is offered unless this playlist is the one playing in the service.
					if (!showPlay || state != PlaybackState.Playing)
						menu.add(15, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_play);
					if (showPlay)
					{
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing)
							menu.add(16, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_pause);
						if (state != PlaybackState.Stopped)
							menu.add(17, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_stop);

						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_rewind);
					}
					else if (audioCacheService.getProgress(item.getUrl()) > 0)
						menu.add(18, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_rewind);
					
					// Delete is offered only for items already in the cache.
					if (item != null && audioCacheService.isCached(item.getUrl()))
						menu.add(19, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_delete);
				}
			}

			if (shareEnabled)
				menu.add(4, info.position, ContextMenu.NONE, net.mivorio.dev9576.app166775.R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog 0 comes from DialogFactory, 2 shows track info, and 3 is the progress shown while
		// info is fetched; other ids go to super.
		Dialog dialog = null;
		
		switch (id)
		{
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// The inflated view is kept in trackInfoView, so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(net.mivorio.dev9576.app166775.R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(net.mivorio.dev9576.app166775.R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
			break;
		case 3:
			{
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				
				progress.setMessage(getString(net.mivorio.dev9576.app166775.R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the progress dialog goes to TaskCancelListener with this activity.
				progress.setOnCancelListener(new TaskCancelListener(this));
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(net.mivorio.dev9576.app166775.R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(net.mivorio.dev9576.app166775.R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				// The share provider gets its intent only when the menu is built, so its text
				// reflects the state at that time.
				Intent shareIntent = buildShareIntent();
				shareActionProvider.setShareIntent(shareIntent);
			}
		}
		else
			menu.removeItem(net.mivorio.dev9576.app166775.R.id.share);
		ActionBarHelper.addMenuItems(inflater, menu, true);

		// The refresh item is kept only for expandable playlists; a spinner request deferred by
		// showRefreshIndicator is replayed here.
		if (needsRefreshAction)
		{
			refreshItem = menu.findItem(net.mivorio.dev9576.app166775.R.id.refresh);
			if (refreshing)
				showRefreshIndicator();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(net.mivorio.dev9576.app166775.R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// The hook runs before super.onDestroy, and the task is cancelled after it.
		LifecycleHooks.start();

		super.onDestroy();

		if (currentTask != null)
		{
			currentTask.cancel(true);
			currentTask = null;
		}
		
		pendingItem = null;
		// Receivers and helpers check audioService for null, so clearing it stops them from using
		// the service after destruction.
		this.audioService = null;
		
		if (backgroundView != null)
		{
			// Dropping both drawables lets the background image be released along with the
			// activity.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}	

	@Override
	protected void onListItemClick(ListView listView, View view, int itemIndex, long id)
	{
		// Convert position in list to index of item in playlist
		int index = itemIndex + playlistOffset;

		// The episode activity reads the playlist from the manager's static, so it is set just
		// before the activity starts.
		if (index >= 0)
		{
			// Start episode activity with selected index
			Intent intent = new Intent(this, Podcast5390_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // prevent episode from being started on top of old episode
			intent.putExtra("TRACK_INDEX", index);
			Podcast5390_PlaylistManager.setCurrentPlaylist(playlist);
			startActivity(intent);
		}
		
		super.onListItemClick(listView, view, itemIndex, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		// Items left unhandled go to ActionBarHelper first and then to super.
		boolean handled = true;
		
		// Handle item selection
		switch (item.getItemId())
		{
		case net.mivorio.dev9576.app166775.R.id.stop:
		{
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, Podcast5390.this, audioService.getClass()));
			break;
		}
		case net.mivorio.dev9576.app166775.R.id.preferences:
		{
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		}
		case net.mivorio.dev9576.app166775.R.id.refresh:
			// The list position is saved before refreshing, so refreshList can restore it once the
			// expanded playlist arrives.
			saveListState();
			expandPlaylist();
			break;
		case net.mivorio.dev9576.app166775.R.id.share:
		{
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			break;
		}
		case net.mivorio.dev9576.app166775.R.id.shuffle_mode_on:
			// Shuffle items set the order, then fall through to ActionBarHelper and then to super.
			if (audioService != null)
				audioService.setPlayOrder(PlayOrder.SHUFFLE);
			if (playlist != null)
				playlist.setPlayOrder(PlayOrder.SHUFFLE);
			handled = false;
			break;
		case net.mivorio.dev9576.app166775.R.id.shuffle_mode_off:
			if (audioService != null)
				audioService.setPlayOrder(PlayOrder.SEQUENTIAL);
			if (playlist != null)
				playlist.setPlayOrder(PlayOrder.SEQUENTIAL);
			handled = false;
			break;
		case net.mivorio.dev9576.app166775.R.id.repeat_mode_off:
			// Repeat items need a playlist; without one they pass to ActionBarHelper.
			if (playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else
				handled = false;
			break;
		case net.mivorio.dev9576.app166775.R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				handled = false;
			break;
		case net.mivorio.dev9576.app166775.R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				handled = false;
			break;
		case net.mivorio.dev9576.app166775.R.id.goto_current_track:
			if (playlist != null && audioService != null)
			{
				boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				
				// Matches the visibility rule in onPrepareOptionsMenu, so a toast is shown only if
				// the menu is out of date.
				if (!isSamePlaylist || currentIndex == -1)
				{
					Toast.makeText(this, net.mivorio.dev9576.app166775.R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				else
				{
					// Start episode activity with selected index
					Intent intent = new Intent(this, Podcast5390_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // prevent episode from being started on top of old episode
					intent.putExtra("TRACK_INDEX", currentIndex);
					Podcast5390_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				}
			} 
			else
				Toast.makeText(this, net.mivorio.dev9576.app166775.R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}

		return (handled ? true : (ActionBarHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item)));
	}

	@Override
	protected void onPause()
	{
		// Hooks are released and stopped before super.onPause runs.
		LifecycleHooks.release();
		LifecycleHooks.stop();

		super.onPause();

		// Saves the scroll position that refreshList restores.
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 fills each section from the saved strings; a missing or empty value hides its
		// heading, separator line and text together.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView) trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.title_text);
				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(net.mivorio.dev9576.app166775.R.string.track_has_no_title));
				}
				
				View header = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.artist_heading);
				View line = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				header = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.album_heading);
				line = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.year_heading);
				line = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.shoutcast_heading);
				line = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} 
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				header = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.description_heading);
				line = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						// Restore the saved scroll position
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the scroll is applied after the dialog has been laid out;
							// ScrollToPositionRunnable reads trackInfoScrollY.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			// onPrepareDialog runs each time dialog 3 is shown, so every showDialog(3) starts a
			// new fetch for pendingItem.
			if (pendingItem != null)
			{
				boolean isStreaming = pendingItem.getTrackType().isLive();

				// Live streams are fetched with TrackInfoAsyncTask from the URL, assets from a
				// file descriptor, and all other items with MetadataTask from the URL.
				if (isStreaming)
				{
					AudioItem item = pendingItem;
					StreamInfoDialogListener listener = new StreamInfoDialogListener(this, item);
					TrackInfoAsyncTask task = new TrackInfoAsyncTask(listener);
					currentTask = task;
					task.execute(item.getUrl());
				}
				else
				{
					AudioItem item = pendingItem;
					TrackInfoLoadedCallback listener = new TrackInfoLoadedCallback(this, item);
					if (!item.isAsset())
					{
						MetadataTask task = new MetadataTask(listener);
						currentTask = task;
						task.execute(item.getUrl());
					}
					else
					{
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
						currentTask = assetTask;

						try
						{
							String assetPath = item.getUrl();
							String folder = playlist.getFolder();
							// An asset's path is prefixed with the playlist folder when one is
							// set; for example, folder "audio" and "a.mp3" give "audio/a.mp3".
							String filename = (folder != null && !"".equals(folder)) ? folder + "/" + assetPath : assetPath;
							AssetFileDescriptor fd = getAssets().openFd(filename);

							assetTask.execute(fd);
						}
						catch(IOException e)
						{
							e.printStackTrace();
							// On an open failure the task and the pending item are cleared before
							// TrackInfoReadyRunnable is posted for the item.
							currentTask = null;
							pendingItem = null;
							
							if (handler != null)
								handler.post(new TrackInfoReadyRunnable(this, item));
						}
					}
				}
			}
			else
			{
				// With no pending item, for example after a restore without one, the error
				// runnable is posted.
				if (handler != null)
					handler.post(new TrackInfoErrorRunnable5390(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		com.actionbarsherlock.view.MenuItem gotoItem = menu.findItem(net.mivorio.dev9576.app166775.R.id.goto_current_track);
		if (gotoItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());

				int currentIndex = playlist.getCurrentIndex();
				// The item is visible only when the service holds this playlist and a current
				// index exists.
				boolean canPlay = isSamePlaylist && currentIndex != -1;
				gotoItem.setVisible(canPlay);
			}
			else
				gotoItem.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Called when the activity goes from stopped state to started state.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// The hook is reset only for expandable playlists.
		if (playlistExpandable)
			LifecycleHooks.reset();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Stored rather than applied here, because onResume applies it once the list is ready.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHooks.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration-change recreation; onPause clears the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// The list state is saved both in listState and in the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (pendingItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last stored value is kept.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(net.mivorio.dev9576.app166775.R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		// The keys written here match those read back in onCreate.
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshing);
		savedInstanceState.putBoolean("NeedRefreshAction", needsRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHooks.isReady();
		ActionBarHelper.refreshNavigation(getSupportActionBar(), navigationIndex);
		// The default play mode is read again on every start, so a change made in the preferences
		// screen applies when the user returns.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// The audio service is bound before the cache service; both binds are skipped if one is
		// done or pending.
		bindAudioService();

		if (!cacheBound && !cacheBinding)
		{
			// Prevent binding to the service twice
			cacheBinding = true;
			bindService(new Intent("net.mivorio.dev9576.app166775.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only when null, so a second onStart does not
		// register it twice; onStop unregisters all four.
		if (cacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast5390$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, filter);
		}

		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Podcast5390$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_SET");
			filter.addAction("net.mivorio.dev9576.app166775.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Podcast5390$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Podcast5390$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved on each stop unless the manager is already saving.
		if (playlistExpandable && !Podcast5390_PlaylistManager.isSaving(this))
			savePlaylistFile();
		
		if (cacheStateTask != null)
		{
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		
		// The pending flag is checked too, so a bind still in progress is also released.
		if (audioBound || audioBinding)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		// The adapter drops its cache source before the cache service is unbound.
		if (adapter != null)
			adapter.setCacheSource(null);
		
		if (cacheBound || cacheBinding)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
		}

		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views are cleared so they are looked up again after the next start.
		titleView = null;
		seekBar = null;
		
		hideRefreshIndicator();
		
		LifecycleHooks.clearState();
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
}
