/*
 * Shows a podcast playlist as a list, drives playback through a bound audio service and manages
 * downloads through a bound cache service. onCreate either asks the playlist manager service to
 * load the stored playlist or builds it at once from resource arrays; the manager's replies come
 * back through the playlist receiver, which fills the list. onStart binds both services and
 * registers four receivers, and onStop saves the playlist, unbinds and unregisters them, so the
 * service fields may be null at any other time and every use checks them. Context-menu entries,
 * toolbar buttons and options items become intents or calls to the two services, and the track
 * info dialog is filled by background lookups.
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

public class Podcast3626 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so shared by every instance; it gates the download entries of the context menu and
	 * is passed to the audio service in updateServicePlaylist.
	 */
	static boolean downloadEnabled = true;
	boolean blinkVisible = false;
	private final Handler handler= new Handler();
	/**
	 * True when the track resources hold expandable entries. It decides between loading through
	 * the playlist manager and building from resources, and whether onStop saves the playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the refresh item stays in the options menu; saved and restored across rotation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when showProgress runs before the refresh item exists; onCreateOptionsMenu then starts
	 * the spinner.
	 */
	private boolean progressWhenActionReady;
	private boolean shareActionEnabled = false;
	/**
	 * Held from onRestoreInstanceState until onResume applies it to the list view.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	private View trackInfoView;
	private static GalleryHelper uiHelper = new GalleryHelper();
	private String statusText;
	private boolean configurationChanging;
	boolean needsScrollToCurrent;
	/**
	 * Added to list-row positions to turn them into playlist indices in the context menu and item
	 * clicks.
	 */
	private int playlistOffset;
	private ImageView backgroundImageView;
	private int displayRotation = -1;
    /**
     * These four flags gate the ringtone, notification, alarm and share entries of the context
     * menu; only share starts enabled.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
	/**
	 * Reused by setRepeatMode, so quick repeated taps replace the text of one toast instead of
	 * queueing new ones.
	 */
	private Toast toast = null;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * The item whose info is being fetched; saved across rotation so onCreate can tell that a
	 * lookup was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info lookup; onDestroy cancels it.
	 */
	Cancelable trackInfoTask;
	CacheStore pendingSelection;
	private PlaybackMode playbackType = PlaybackMode.STREAM;
	/**
	 * Set between bindService and the end of the binding; with audioServiceBound it stops a second
	 * bind and tells onStop that an unbind is due.
	 */
	private boolean serviceBindPending = false;
	boolean audioServiceBound = false;
	AudioService audioService;
	boolean cacheServiceBound;
	private boolean cacheBindPending;
	AudioCacheService cacheService;
	CacheRefreshTask3626 cacheLoadTask;
	private ServiceConnection audioServiceConnection = new PodcastServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection3626(this);
	private Podcast3626$AudioServiceReceiver audioServiceReceiver;
	private Podcast3626$SetRingtoneReceiver ringtoneReceiver;
	private Podcast3626$PlaylistManagerReceiver playlistReceiver;
	private Podcast3626$AudioCacheServiceReceiver cacheServiceReceiver;
	private RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkRunnable(this));
	SeekBar positionBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	Playlist playlist;
	Runnable refreshRunnable = new ProgressUpdater(this);
	/**
	 * Stays -1 until onCreate reads it from the action bar helper.
	 */
	int navigationIndex = -1;

	/**
	 * Builds the text "title (album, artist, date) uri" for the listening_to string. With album
	 * "A", artist "B" and no year it gives "T (A, B) uri". With no title the text is the uri
	 * alone. With a null item or empty uri it is empty, and then not passed through listening_to.
	 */
	private String buildDisplayTitle(AudioItem item) {
		String displayTitle;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getPubDate();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				// The date counts only when DateParser can parse it; an unparseable date is left
				// out instead of being shown raw.
				boolean hasYear = (year != null && DateParser.parse(year) != null);
				if (hasAlbum || hasArtist || hasYear) {
					title = title + " (";
					if (hasAlbum) {
						title = title + album;
						if (hasArtist) {
							title = title + ", " + artist;
						}
						if (hasYear) {
							title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title = title + artist;
						if (hasYear) {
							title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else { // hasYear only
						title = title + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title = title + ")";
				}
				// title is not empty at this point, so a single space always separates it from the
				// url.
				if (title.length() > 0) {
					title = title + " ";
				}
				title = title + item.getUrl();
				displayTitle = title;
			} else {
				title = item.getUrl();
				if (title != null && title.length() > 0) {
					displayTitle = item.getUrl();
				} else {
					displayTitle = "";
				}
			}
		} else {
			displayTitle = "";
		}
		return displayTitle.length() > 0 ? getString(R.string.listening_to, displayTitle) : "";
	}

	/**
	 * Checks in turn that external storage is mounted, that a playlist exists, that the position
	 * holds an item, that the item is not a live stream and, for phone ringtones, that the device
	 * has a phone radio. Each failed check shows its own toast; only when all pass are the item,
	 * its playlist folder and the type sent to SetRingtoneService.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A null TelephonyManager counts as phone-capable. Only PHONE_TYPE_NONE
						// blocks a phone ringtone; notification and alarm sounds are still allowed
						// on such devices.
						boolean gsmAvailable = (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) ? false : true;
						if (!gsmAvailable && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("net.mivorio.dev9576.app166775.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra("net.mivorio.dev9576.app166775.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the list adapter on first use and otherwise swaps the current playlist into the
	 * existing one, then restores the saved scroll position. It may start playback once when
	 * needsScrollToCurrent is set.
	 */
	void updateListView(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast3626));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cache service is not passed on, so the adapter keeps whatever cache
					// source it already has.
					if (cacheService != null) {
						adapter.setCacheSource(cacheService);
					}
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// The defaults of 0 put a fresh start at the top of the list; saveListPosition
				// writes both values.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// needsScrollToCurrent is a one-shot flag, cleared after a single check with a bound
			// service. Track 0 starts when the service is stopped, or paused on a different
			// playlist.
			if (needsScrollToCurrent && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				needsScrollToCurrent = false;
			}
		}
	}

	/**
	 * Keeps the text for onSaveInstanceState and shows it in the title view, which is looked up
	 * again whenever playTrack or onStop have cleared the cached reference.
	 */
	void setStatusText(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Applies the mode to both the service and the playlist so either one reports it, then stores
	 * its enum name under REPEAT_MODE in a named preference file. A null or empty message skips
	 * the toast, which the options-menu choices rely on.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"net.mivorio.dev9576.app166775.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						mode.name());
				// commit writes the preference synchronously before the toast is shown.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Returns true when the given uri has been downloaded to the cache.
	 */
	boolean isDownloaded(String uri) {
		// The short-circuit order keeps getPath from being called without a service or with a null
		// or empty uri.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Makes position current in the playlist, hands the playlist to the service, resets it and
	 * sends a play intent for that index. Nothing is sent while no service reference is held,
	 * though the playlist's current index is still updated.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The item is read from the list adapter, so getListAdapter must not be null and position
		// must be a valid row.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setActive(true);
				Intent intent = new Intent(
						audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", position);
				if (cacheService != null) {
					int seekTo = cacheService.getProgress(item.getUrl());
					// Only a stored progress of 0 or more is sent as SEEK_TO; a negative value
					// sends no seek extra.
					if (seekTo >= 0) {
						intent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", seekTo);
					}
				}
				startService(intent);
				// Clearing the cached title view makes setStatusText look it up again.
				trackTitleView = null;
				if (!audioServiceBound) {
					serviceBindPending = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Passes the given playlist to the playback service, carrying over the current track and state
	 * of the playlist the service already has.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// When the service already holds this exact playlist object, the index search is
				// skipped and only the state is copied. A service playlist that is not the same as
				// the new one ends the method before the service is touched.
				if (!oldPlaylist.isIdenticalTo(playlist)) {
					if (!oldPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int newIndex = oldPlaylist.getCurrentIndex();
					// The stored index is stale when it is -1 or no longer points at the service's
					// current item. The item is then looked up by identity first and by uri
					// second. Otherwise the old current item is looked up, as the new playlist may
					// hold it at another position.
					if (newIndex == -1 || !AudioItem.isSameAs(oldPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							newIndex = newPlaylist.indexOf(currentTrack);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOf(currentTrack.getUrl());
							}
						} else {
							newIndex = -1;
						}
					} else {
						newIndex = newPlaylist.indexOf(oldPlaylist.getItem(newIndex));
					}
					// Example: the service played item X at index 2 of its old list, and the new
					// list holds X at index 5, so 5 becomes current. A -1, from an item missing in
					// the new list, leaves the new playlist's own index.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The playback state is copied whenever the service already had a playlist,
				// whichever branch ran above.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
			audioService.setCacheEnabled(downloadEnabled);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names. Any other type throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
					name = getString(R.string.ringtone);
					break;
		case RingtoneManager.TYPE_NOTIFICATION:
					name = getString(R.string.notification_sound);
					break;
		case RingtoneManager.TYPE_ALARM:
					name = getString(R.string.alarm_sound);
					break;
		default:
					throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat indicators of the activity's
	 * layout.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is handed over and the service reset first, so the index in the
					// intent points into this playlist; a null playlist sends index 0.
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent playIntent = new Intent(
							audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE",
							2);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only while it holds this playlist. Otherwise
				// they only move the playlist's current index and redraw the rows, without
				// starting playback.
				if (isCurrentPlaylistPlaying()) {
					Intent prevIntent = new Intent(
							audioService.getRewindAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent nextIntent = new Intent(
							audioService.getSkipAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the order through getPlayOrder, so with no playlist it falls
				// back to the service's order or SEQUENTIAL.
				PlayOrder order = (getPlayOrder() == PlayOrder.SEQUENTIAL) ?
						PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL;
				if (audioService != null) {
					audioService.setPlayOrder(order);
				}
				if (playlist != null) {
					playlist.setPlayOrder(order);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the
				// playlist's mode first and the service's second. Example: a playlist at ONE_TRACK
				// moves to ALL_TRACKS and toasts the repeating-all text.
				RepeatMode mode = (playlist != null) ? playlist.repeatMode
						: (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF :
					setRepeatMode(RepeatMode.ONE_TRACK, getString(
							R.string.repeating_current_song));
					break;
				case ONE_TRACK :
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(
							R.string.repeating_all_songs));
					break;
				case ALL_TRACKS :
					setRepeatMode(RepeatMode.OFF, getString(
							R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Each item's id is its list-row position and its group id names the action, as added in
	 * onCreateContextMenu. Known groups always return true, even when the action did nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		final int index = item.getItemId();
		if (index != -1) {
			int groupId =  item.getGroupId();
			// Adding playlistOffset turns the row position into a playlist index.
			int position = index + playlistOffset;
			switch (groupId) {
			case 1:
						if (ringtoneMenuEnabled) {
							setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
						}
						break;
			case 2:
						if (notificationMenuEnabled) {
							setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
						}
						break;
			case 3:
						if (alarmMenuEnabled) {
							setAsRingtone(position, RingtoneManager.TYPE_ALARM);
						}
						break;
			case 4:
						// With no playlist or no item a toast is shown and no share activity
						// starts.
						Intent sendIntent = null;
						if (shareMenuEnabled) {
							if (playlist != null) {
								AudioItem selectedItem = playlist.getItem(position);
								if (selectedItem != null) {
									String title = buildDisplayTitle(selectedItem);
									// An empty title falls back to the screen's navigation title.
									if (title.length() == 0) {
										title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, navigationIndex));
									}
									sendIntent = new Intent(Intent.ACTION_SEND);
									sendIntent.setType("text/plain");
									sendIntent.putExtra(Intent.EXTRA_TEXT, title);
								} else {
									Toast.makeText(this, R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_no_playlist,
										Toast.LENGTH_LONG).show();
							}
							if (sendIntent != null) {
								startActivity(sendIntent);
							}
						}
						break;
			case 6:
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								selectedItem.getTrackType().isLive();
								// The item is stored for onPrepareDialog, which starts the info
								// lookup when dialog 3 is shown.
								trackInfoItem = selectedItem;
								showDialog(3);
							}
						}
						break;
			case 11:
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null && selectedItem.isRemote() && !selectedItem.getTrackType().isLive()) {
								// With the cache service bound the download is requested directly;
								// otherwise an intent starts the service with the same uri. Group
								// 11 sends AUTOPLAY true, which the cache receiver uses to start
								// playback once the file is there; group 12 sends false.
								if (cacheService != null) {
									cacheService.download(selectedItem.getUrl(), false, true);
								} else {
									Intent cacheDownloadIntent = new Intent(
											"net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									cacheDownloadIntent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", selectedItem.getUrl());
									cacheDownloadIntent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", true);
									startService(cacheDownloadIntent);
								}
							}
						}
						break;
			case 12:
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null && selectedItem.isRemote() && !selectedItem.getTrackType().isLive()) {
								if (cacheService != null) {
									cacheService.download(selectedItem.getUrl(), false, false);
								} else {
									Intent cacheDownloadIntent = new Intent(
											"net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									cacheDownloadIntent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", selectedItem.getUrl());
									cacheDownloadIntent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);
									startService(cacheDownloadIntent);
								}
							}
						}
						break;
			case 13:
						if (playlist != null && cacheService != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								cacheService.cancelDownload(selectedItem.getUrl());
							}
						}
						break;
			// The stream and play entries both start the track through playTrack.
			case 14 :
						playTrack(position);
						break;
			case 15 :
						playTrack(position);
						break;
			case 16:
						// Pause, stop and rewind act on the service only when it holds this
						// playlist and the position is playable.
						boolean isCurrentPlaylist = (audioService != null
						&& playlist != null && playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isPlayable(position));
						if (isCurrentPlaylist) {
							audioService.reset();
							audioService.setActive(true);
							Intent pauseIntent = new Intent(
									audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
						break;
			case 17:
						isCurrentPlaylist = (audioService != null
						&& playlist != null && playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isPlayable(position));
						if (isCurrentPlaylist) {
							audioService.reset();
							audioService.setActive(true);
							Intent stopIntent = new Intent(
									audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
						break;
			case 18:
						if (audioService != null && playlist != null) {
							isCurrentPlaylist = (playlist.isSameAs(audioService.getPlaylist())
									&& playlist.isPlayable(position));
							if (isCurrentPlaylist) {
								audioService.reset();
								audioService.setActive(true);
								// Rewind seeks the service to 0 and clears the stored progress, so
								// a later play also starts at the beginning.
								audioService.seekTo(0);
								if (cacheService != null) {
									cacheService.setProgress(playlist.getUrl(position), 0);
								}
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else {
								// Off the current playlist only the stored progress is cleared,
								// and only while the cache service is bound.
								if (cacheService != null) {
									cacheService.setProgress(playlist.getUrl(position), 0);
									BaseAdapter adapter = (BaseAdapter) getListAdapter();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
						break;
			case 19:
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								if (cacheService != null) {
									cacheService.deleteItem(selectedItem.getUrl());
								} else {
									Intent cacheDeleteIntent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DELETE", null,
											getApplicationContext(), AudioCacheService.class);
									cacheDeleteIntent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", selectedItem.getUrl());
									startService(cacheDeleteIntent);
								}
							}
						}
						break;
			default:
						// Unknown groups are passed to the superclass, whose answer is returned as
						// is.
						return super.onContextItemSelected(item);
			}
			processed = true;
		} else {
			// An id of -1 is not a row position, so the superclass decides.
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	/**
	 * Sets up the action bar and list, restores the track-info and progress flags from the saved
	 * state and then obtains the playlist, either through the playlist manager or from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		if (navigationIndex == -1) {
			navigationIndex = ActionBarHelper.getNavigationIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, uiHelper.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.setNavigationMode(actionBar, navigationIndex);
		}	
		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImageView = (ImageView) findViewById(R.id.background_image);
		if (backgroundImageView != null) {
			ImageLoader.load(backgroundImageView, getResources(), R.drawable.podcast3626_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item counts as restoring track info even when the dialog itself was
			// not showing.
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		needsScrollToCurrent = false;
		// When the manager is idle, an expandable playlist is loaded through it and a plain one is
		// built here. While it is busy only the flags are set, and the spinner shows if an
		// expansion is running.
		if (!Podcast3626_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =
					Playlist.hasExpandableTracks(this, R.array.Podcast3626_track_types, R.array.Podcast3626_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A 24-hour limit, 24 * 60 * 60 * 1000 = 86,400,000 ms, is sent only when no track
				// info dialog is showing or being restored; otherwise 0 is sent.
				long maxAge = 0;
				if (!showingTrackInfo && !restoringTrackInfo) {
					maxAge = 24 * 60 * 60 * 1000;
				}
				Intent loadIntent = new Intent(
						"net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.action.LOAD", null, this, Podcast3626_PlaylistManager.class);
				loadIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", "Podcast3626_playlist.json");
				loadIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(loadIntent);
			} else {
				// The plain case builds the playlist from the four resource arrays and shows it at
				// once.
				playlist = new PlaylistBuilder(this)
				.named("Podcast3626/podcast_playlist_166775_9576_3626")
						.fromResources(this,
								R.array.Podcast3626_track_files,
								R.array.Podcast3626_track_titles,
								R.array.Podcast3626_track_descriptions,
								R.array.Podcast3626_track_types)
								.source(PlaylistSource.MANUAL)
								.order(getPlayOrder())
								.repeat(RepeatMode.OFF)
								.activity("net.mivorio.dev9576.app166775.Podcast3626_Episode")
								.build();
				updateListView(lv);
			}
		} else {
			// After a rotation the restored flags are kept; only a fresh start works them out
			// again.
			if (savedInstanceState == null) {
				playlistExpandable =
						Playlist.hasExpandableTracks(this, R.array.Podcast3626_track_types, R.array.Podcast3626_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast3626_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		findViewById(R.id.contentLayout);
		LifecycleHooks.setEnabled(false);
		PageInitializer.initialize(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the row's menu. Each entry gets an action group id and the raw row position as item
	 * id; onContextItemSelected adds playlistOffset back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + playlistOffset;
		// Entries are added only for a valid index. With no cache service bound only Share can be
		// added.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				// Remote, non-local items not yet cached get the download branch; every other item
				// gets the play branch.
				if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.getUrl())) {
					if (downloadEnabled) {
						String downloadUri = item.getUrl();
						boolean download = false;
						if (cacheService != null) {
							CacheState state = cacheService.getState(downloadUri);
							// Download is offered unless the uri is queued, downloading,
							// downloaded or playing; download-and-play is also left out while the
							// uri is streaming.
							download = (state != CacheState.QUEUED
									&& state != CacheState.DOWNLOADING
									&& state != CacheState.DOWNLOADED
									&& state != CacheState.PLAYING);
						}
						if (download) {
							if (cacheService.getState(item.getUrl()) != CacheState.STREAMING) {
								menu.add(11, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}
					String uri = item.getUrl();
					boolean cancelDownload = false;
					if (cacheService != null) {
						cancelDownload = (cacheService.getState(uri) == CacheState.DOWNLOADING);
					}
					if (cancelDownload) {
						menu.add(13, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					String streamUri = item.getUrl();
					boolean stream = false;
					if (cacheService != null) {
						CacheState state = cacheService.getState(streamUri);
						// Stream is offered unless the uri is already streaming, downloading,
						// downloaded or playing.
						stream = (state != CacheState.STREAMING
								&& state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED
								&& state != CacheState.PLAYING);
					}
					if (stream) {
						menu.add(14, info.position, 0,
								R.string.audio_context_menu_stream);
					}
					boolean isCurrentPlaylist = (audioService != null
							&& playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isPlayable(position));
					if (isCurrentPlaylist && audioService.isPlaying()) {
						menu.add(16, info.position, 0,
								R.string.audio_context_menu_pause);
					}
					// Stop and rewind need this playlist to be current and playing or paused;
					// rewind also needs a service position past 0. Off the current playlist,
					// rewind appears when the cache holds a progress above 0.
					if (isCurrentPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(item.getUrl()) > 0) {
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isCurrentPlaylist = (audioService != null
							&& playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isPlayable(position));
					PlaybackState state = playlist.getState();
					// Play is left out only when this playlist is current and Playing.
					if (!isCurrentPlaylist || state != PlaybackState.Playing) {
						menu.add(15, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (isCurrentPlaylist) {
						if (state == PlaybackState.Playing
								|| state == PlaybackState.Preparing) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(17, info.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(item.getUrl()) > 0) {
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
					// Delete appears only for items the cache reports as cached.
					if (item != null && cacheService.isCached(item.getUrl())) {
						menu.add(19, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	/**
	 * Callback for creating dialogs that are managed (saved and restored) for you by the activity. 
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog ids: 0 is the About dialog, 3 is the progress dialog while track info loads, and
		// 2 shows the track info.
		switch (id) {
		case 0:
				dialog = DialogFactory.create(this);
				break;
		case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				String message = getString(R.string.getting_track_info);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				dialog = progressDialog;
				break;
		case 2:
				trackInfoView = LayoutInflater.from(this)
						.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new ClearFlagClickListener3626(this))
						.setOnCancelListener(new CancelFlagListener3626(this))
						.create();
				break;
		default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Removes the share and refresh items when they are disabled. If showProgress ran before the
	 * menu existed, the flag it left starts the spinner now that the refresh item is known.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				// The share provider gets its intent once, when the menu is built, so its text is
				// the now-playing text of that moment.
				ShareActionProvider actionProvider = (ShareActionProvider) mi.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu, true);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenActionReady) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info lookup, allowing interruption, and drops the item, the service
	 * reference and the background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHooks.start();
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	/**
	 * Opens the episode screen at the tapped track. The playlist is handed over through the
	 * manager's static current playlist, so it is set before startActivity.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int adjustedPosition = position + playlistOffset;
		if (adjustedPosition >= 0) {
			Intent episodeIntent = new Intent(this, Podcast3626_Episode.class);
			episodeIntent
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			episodeIntent.putExtra("TRACK_INDEX",
					adjustedPosition);
			Podcast3626_PlaylistManager.setCurrentPlaylist(playlist);
			startActivity(episodeIntent);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items leave processed false, so the action bar helper and the superclass still see
	 * them. Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
		case R.id.stop:
					if (audioService != null) {
						Intent stopIntent = new Intent(
								audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
					processed = true;
					break;
		case R.id.preferences :
					startActivity(new Intent(this, PodcastPreferences.class));
					processed = true;
					break;
		case R.id.refresh:
					// The scroll position is saved first so updateListView can restore it when the
					// refreshed playlist arrives.
					saveListPosition();
					expandPlaylist();
					processed = true;
					break;
		case R.id.share:
					startActivity(createShareIntent());
					processed = true;
					break;
		case R.id.shuffle_mode_on:
					PlayOrder mode = PlayOrder.SHUFFLE;
					if (audioService != null) {
						audioService.setPlayOrder(mode);
					}
					if (playlist != null) {
						playlist.setPlayOrder(mode);
					}
					processed = false;
					break;
		case R.id.shuffle_mode_off:
					mode = PlayOrder.SEQUENTIAL;
					if (audioService != null) {
						audioService.setPlayOrder(mode);
					}
					if (playlist != null) {
						playlist.setPlayOrder(mode);
					}
					processed = false;
					break;
		case R.id.repeat_mode_off :
					if (playlist != null) {
						setRepeatMode(RepeatMode.OFF, null);
						processed = true;
					}
					break;
		case R.id.repeat_mode_single :
					if (playlist != null) {
						setRepeatMode(RepeatMode.ONE_TRACK, null);
						processed = true;
					}
					break;
		case R.id.repeat_mode_all :
					if (playlist != null) {
						setRepeatMode(RepeatMode.ALL_TRACKS, null);
						processed = true;
					}
					break;
		case R.id.goto_current_track:
					int trackIndex =  -1;
					boolean isCurrentPlaylist = false;
					if (playlist != null && audioService != null) {
						isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
						trackIndex = playlist.getCurrentIndex();
					}
					// Only a track of the playlist the service holds can be opened; otherwise a
					// toast says there is none.
					if (isCurrentPlaylist && trackIndex != -1) {
						Intent episodeIntent = new Intent(this, Podcast3626_Episode.class);
						episodeIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						episodeIntent.putExtra("TRACK_INDEX",
								trackIndex);
						Podcast3626_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(episodeIntent);
					} else {
						Toast.makeText(this,
								R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
					processed = true;
					break;
		default :
					break;
		}
		if (!processed && ActionBarHelper.handleMenuItem(this, item)) {
			processed = true;
		}
		return (processed || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		LifecycleHooks.release();
		LifecycleHooks.stop();
		super.onPause();
		// Saving the scroll position on every pause keeps it for the next updateListView.
		saveListPosition();
		configurationChanging = false;
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields; dialog 3 starts the lookup that fills them.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
				// For each optional section, the heading, line and text views are shown together
				// when the value is non-empty and hidden together otherwise.
				if (showingTrackInfo
						&& trackInfoView != null) {
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
					}
					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// The runnable is posted rather than run now, so it executes after
								// the dialog has laid out the new text.
								sv.post(new ScrollToRunnable(this, sv));
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
				break;
		case 3:
				final AudioItem item = trackInfoItem;
				if (item != null) {
					// Live streams use the stream metadata lookup. Other tracks are read from the
					// app's assets when isAsset, otherwise from their url.
					if (item.getTrackType().isLive()) {
						trackInfoItem = item;
						final PodcastMetadataListener listener = new PodcastMetadataListener(Podcast3626.this, item);
						TrackInfoAsyncTask task = new TrackInfoAsyncTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{ item.getUrl() });
					} else {
						trackInfoItem = item;
						final TrackInfoCallback callback = new TrackInfoCallback(Podcast3626.this, item);
						if (item.isAsset()) {
							AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
							trackInfoTask = task;
							try {
								String path = item.getUrl();
								String basePath = playlist.getFolder();
								// Asset paths are relative to the playlist's folder when it has
								// one; folder a with url b.mp3 gives a/b.mp3.
								if (basePath != null && !"".equals(basePath)) {
									path = basePath + "/" + path;
								}
								task.execute(new AssetFileDescriptor[]{
										getAssets().openFd(path)});
							} catch (IOException e) {
								// If the asset cannot be opened, the task and item are cleared so
								// a rotation does not retry, and TrackInfoRunnable is posted in
								// place of the lookup.
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new TrackInfoRunnable(this, item));
								}
							}
						} else {
							MetadataTask task = new MetadataTask(callback);
							trackInfoTask = task;
							task.execute(new String[]{ item.getUrl() });
						}
					}
				} else {
					// With no item to look up, the error runnable is posted instead.
					if (handler != null) {
						handler.post(new TrackInfoErrorRunnable(this));
					}
				}
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		if (goToCurrentTrackItem != null) {
			boolean isCurrentPlaylist = false;
			int trackIndex = -1;
			if (playlist != null && audioService != null) {
				isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				trackIndex = playlist.getCurrentIndex();
				// Go to current track shows only when the service holds this playlist and it has a
				// current index.
				goToCurrentTrackItem.setVisible((isCurrentPlaylist && trackIndex != -1));
			} else {
				goToCurrentTrackItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {	
			LifecycleHooks.reset();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then cleared.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHooks.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set here and cleared again in onPause.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save list state
		listState = getListView().onSaveInstanceState();
		// The state is also kept in listState, which onResume applies.
		outState.putParcelable("listState", listState);
		// The pending item is saved only while a lookup is under way, so onCreate can tell a
		// restore from a fresh start.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is taken only from a dialog that is showing; otherwise the last stored
		// value is kept in the field.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					trackInfoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services and registers the four receivers. Each guard stops a
	 * second bind or registration if onStart runs again before onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHooks.start();
		ActionBarHelper.refreshNavigation(getSupportActionBar(), navigationIndex);
		playbackType = PodcastPreferences.getDefaultPlayMode(this);
		startAndBindAudio();
		// The cache bind is marked pending at once so a second onStart does not bind again.
		if (!cacheServiceBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent serviceIntent = new Intent(
					"net.mivorio.dev9576.app166775.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver listens for its service's actions with the default category; onStop
		// unregisters each one and nulls its field.
		if (cacheServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED");
			filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Podcast3626$AudioCacheServiceReceiver(this);
			if (cacheServiceReceiver != null) {
				registerReceiver(cacheServiceReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED");
			filter.addAction("net.mivorio.dev9576.app166775.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3626$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction("net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_SET");
			filter.addAction("net.mivorio.dev9576.app166775.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3626$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast3626$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	}

	/**
	 * Saves the playlist, cancels the cache refresh, unbinds both services, detaches the cache
	 * from the adapter and unregisters all receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// No save is started while the manager is still saving or expanding.
			if (!Podcast3626_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		// Unbinding also when only a bind is pending covers a bindService call whose connection
		// has not come in yet.
		if (audioServiceBound || serviceBindPending) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			serviceBindPending = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			// The adapter's cache source is cleared here because the cache service is unbound
			// next.
			adapter.setCacheSource(null);
		}
		if (cacheServiceBound || cacheBindPending) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindPending = false;
		}
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cached views are dropped; setStatusText and the audio receiver look them up again.
		trackTitleView = null;
		positionBar = null;
		hideProgress();
		LifecycleHooks.clearState();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Builds an intent to share the title of the current track.
	 * 
	 * @return The intent
	 */
	private Intent createShareIntent() {
		String title = "";
		// With an active service, the now-playing text (unless it is the no-track text) and the
		// current item's url are used. Otherwise the playlist's current item goes through
		// buildDisplayTitle.
		if (audioService != null && audioService.isActive()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (title.length() > 0) {
					title = title + " ";
				}
				title = title + item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = buildDisplayTitle(playlist.getCurrentItem());
		}
		// An empty title falls back to the screen's navigation title.
		if (title.length() == 0) {
			title = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, navigationIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		return intent;
	}

	/**
	 * Starts displaying an indeterminate progress "bar" to let the user know
	 * that we're doing something.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenActionReady = false;
		} else {
			// Without a refresh item yet, the request is remembered for onCreateOptionsMenu.
			progressWhenActionReady = true;
		}
	}

	/**
	 * Hides the progress spinner.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The flag is cleared even without a refresh item, so a later menu build does not start
		// the spinner.
		progressWhenActionReady = false;
	}

	/**
	 * Syncs the rows' cache states with playback, as the cache's LOADED broadcast does.
	 */
	final void refreshState() {
		cacheLoadTask = new CacheRefreshTask3626(this);
		cacheLoadTask.execute();
	}

	final void resetState() {
		// Cancels the pending cache refresh and drops the reference, as onStop does.
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
	}

	// the track-info lookup has ended or was cancelled
	final void clearTrackInfo() {
		trackInfoTask = null;
	}

	// the lookup's result or failure is handled, so a rotation does not carry it over
	final void resetTrackInfo() {
		trackInfoItem = null;
	}

	// a newly filled track-info dialog opens at its top
	final void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

	/**
	 * Shares the lazily looked-up time view with the audio receiver's position updates.
	 */
	final void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Starts the service that saves the playlist.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.action.SAVE",
				null, this, Podcast3626_PlaylistManager.class);
		saveIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", "Podcast3626_playlist.json");
		// The manager service takes the playlist from its static slot, so the slot is filled
		// before the intent is sent.
		Podcast3626_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Binds to the service that controls playback.
	 */
	final void startAndBindAudio() {
		// serviceBindPending stops a second bind while the first is under way; onStop clears it
		// after unbinding.
		if (!audioServiceBound && !serviceBindPending) {
			serviceBindPending = true;
			Intent serviceIntent = new Intent("net.mivorio.dev9576.app166775.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE",
					2);
			bindService(serviceIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Returns a value indicating whether the service controlling the
	 * playback is playing from this playlist.
	 * 
	 * @return true if this activity's playlist is current, false otherwise
	 */
	final boolean isCurrentPlaylistPlaying() {
		boolean isCurrentPlaylist = false;
		// The check is only that the service's playlist is the same as this one; whether anything
		// is playing is not tested.
		if (audioService != null && playlist != null) {
			isCurrentPlaylist = (playlist.isSameAs(audioService.getPlaylist()));
		}
		return isCurrentPlaylist;
	}

	/**
	 * Sends an intent to the playlist manager to expand the podcast playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast3626_PlaylistManager.class);
		// An empty playlist with only name, order, repeat mode and episode activity goes into the
		// manager's static slot; the intent carries the resource ids to expand from and asks for a
		// save afterwards.
		Playlist playlist = new PlaylistBuilder(this)
		.named("Podcast3626/podcast_playlist_166775_9576_3626")
				.source(PlaylistSource.MANUAL)
				.order(getPlayOrder())
				.repeat(RepeatMode.OFF)
				.activity("net.mivorio.dev9576.app166775.Podcast3626_Episode")
				.build();
		if (playlist != null) {
			Podcast3626_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3626_track_files);
			expandIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast3626_track_titles);
			expandIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast3626_track_descriptions);
			expandIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast3626_track_types);
			expandIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", "Podcast3626_playlist.json");
			expandIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showProgress();
		} else {
			// The toast is followed by a refresh of the list with the current playlist.
			Toast.makeText(this,
					R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());	
		}
	}

	/**
	 * Returns the play order used for this activity's playlist.
	 * 
	 * @return The play order
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder mode = null;
		// The playlist's order comes first, then the service's, then SEQUENTIAL.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves the position in the playlist so we can restore and scroll to the same position when we reopen the app.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// top is the first visible row's offset from the top of the list, or 0 when the list has
		// no child views; updateListView reads both values back.
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The playback state name and current index are stored only when a playlist
				// exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
}
