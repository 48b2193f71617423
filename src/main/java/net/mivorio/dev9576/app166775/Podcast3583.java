/*
 * Shows one podcast's episode list and drives playback, downloads, sharing, ringtone setting and
 * track info for its items. The playlist is either built at once from resource arrays or, when
 * some tracks need expanding, supplied later by the playlist manager service through a broadcast.
 * onStart binds the audio and cache services and registers four receivers, and onStop undoes all
 * of it, so audioService and audioCacheService can be null at any moment and are checked before
 * use. The adapter, the receivers and the context menu all work on the shared playlist field, and
 * a list position becomes a playlist index by adding playlistOffset.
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

/**
 * A list activity that is also the click listener for the playback buttons; onClick tells them
 * apart by view id.
 */
public class Podcast3583 extends SherlockListActivity implements View.OnClickListener {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, computed in int (well inside its range) and widened to
     * long. onCreate passes it as the maximum age when asking the manager to load the saved
     * playlist.
     */
    private static final long TWENTY_FOUR_HOURS_IN_MILLISECS = (24 * 60 * 60 * 1000);

    /**
     * -1 means not looked up yet. onCreate fetches it once from ActionBarHelper, and it is then
     * reused for the action bar navigation and the app title used in share text.
     */
    int navigationIndex = -1;

    // added to list positions to get playlist indexes
    private int playlistOffset;

    private RepeatingTimer progressAnimator = new RepeatingTimer(new ControlsBlinkTask(this));
    private Parcelable savedListState;

    // set while the activity is being retained for a configuration change
    private boolean retainingInstance;

    // the text shown in the track title view
    private String statusText;

    // the content of the track info dialog
    private View trackInfoView;

    /**
     * Saved across rotation. onPrepareDialog fills the track info dialog only while it is true,
     * and onCreate uses it to choose the playlist load's maximum age.
     */
    boolean trackInfoShowing;

    // track info for the track info dialog
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoDescription;
    String trackInfoShoutcast;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    /**
     * Vertical scroll of the track info dialog, read from the scroll view in onSaveInstanceState
     * and restored in onCreate, with 0 when no value was saved.
     */
    int trackInfoScrollY;
    /**
     * The running lookup started by onPrepareDialog; onDestroy cancels it with interruption
     * allowed.
     */
    Cancelable trackInfoTask;

    /**
     * shareEnabled gates both the Share context menu entry and its action; showShareAction decides
     * whether the options menu keeps its share item.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = false;

    /**
     * Each flag gates its context menu group in onContextItemSelected; with a flag false the
     * choice is consumed but does nothing.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;

    boolean optionEnabled = false;

    /**
     * Created on the main thread, so runnables posted to it run there after the current callback
     * returns.
     */
    private final Handler uiHandler = new Handler();

    private MenuItem refreshMenuItem;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackMode playMode = PlaybackMode.STREAM;
    private Toast statusToast = null;

    private ImageView backgroundImage;
    private TextView trackTitleView;
    /**
     * Set to null in onStop; AudioServiceReceiver checks for null before moving it.
     */
    SeekBar progressSeekBar;
    /**
     * Looked up lazily in setTimeCurrentText.
     */
    TextView timeCurrentView;
    // blink phase of the time view while paused
    boolean blinkVisible = false;

    /**
     * Shared with the receivers, the adapter and the playlist manager. For expandable playlists it
     * stays null until a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast fills it, so code that
     * reads it tests for null.
     */
    Playlist playlist;

    /**
     * serviceBindRequested is set as soon as bindService is called, so bindAudioService does not
     * issue a second bind before the connection reports. onStop unbinds if either flag is set and
     * clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * The same pair of bound and binding-in-progress flags for the cache service, checked in
     * onStart and cleared in onStop.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;

    /**
     * Service instances reached through the bindings; either may be null before binding completes,
     * and onDestroy sets audioService to null.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * Started by the cache receiver when the cache file is loaded; cancelled by cancelCacheRefresh
     * and in onStop.
     */
    CacheRefreshTask cacheLoadTask;
    CacheStore cachedItemsAdapterSource;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * Non-null only between onStart and onStop. The null checks in onStart keep a receiver from
     * being registered twice.
     */
    private Podcast3583$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast3583$AudioServiceReceiver audioServiceReceiver;
    private Podcast3583$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast3583$PlaylistManagerReceiver playlistManagerReceiver;

    private ServiceConnection playerConnection = new AudioServiceConnection3583(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * True when the resource arrays hold tracks that need expanding. In that case the playlist
     * comes from the manager, onStop saves it and onRestart calls LifecycleHooks.reset.
     */
    private boolean playlistExpandable;
    /**
     * A request to show the refresh spinner made before the menu item existed; onCreateOptionsMenu
     * replays it. It is saved across rotation.
     */
    private boolean refreshProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; saved across rotation.
     */
    private boolean refreshNeeded;

    // start playing the first track once the list has been filled
    boolean pendingPlayback;

    Runnable playlistRunnable = new PlaybackProgressUpdater(this);

    /**
     * Builds the "listening to" text for sharing one item. With a title the text is "Title (Album,
     * Artist, Date) url", leaving out empty parts, and leaving out the brackets when all three are
     * empty. For example, title "T" and artist "A" give "T (A) " followed by the URL. Without a
     * title the text is just the URL. Without a title and URL, or for a null item, the text is
     * empty, so callers fall back to the app title.
     */
    private String getTrackDescription(AudioItem item) {
        String description = "";

        if (item != null) {
            description = item.getTitle();

            if (description == null || description.length() <= 0) {
                description = item.getUrl();

                // The title is missing, so the URL alone becomes the description when it is
                // present.
                if (description != null && description.length() > 0) {
                    description = item.getUrl();
                } else {
                    description = "";
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getPubDate();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                // The year counts only when DateParser accepts it, so the parse calls below
                // receive text that already parsed here.
                boolean hasYear = (year != null && year.length() > 0 && DateParser.parse(year) != null);

                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";

                    if (hasAlbum) {
                        description += album;

                        if (hasArtist) {
                            description += ", " + artist;
                        }

                        if (hasYear) {
                            // The year text is parsed and shown as an abbreviated date through
                            // DATE_FORMATTER_FLAGS, not as the raw string; one that does not parse
                            // is left out like an empty one.
                            description += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DATE_FORMATTER_FLAGS);
                        }
                    } else if (hasArtist) {
                        description += artist;

                        if (hasYear) {
                            description += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DATE_FORMATTER_FLAGS);
                        }
                    } else if (hasYear) {
                        description += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DATE_FORMATTER_FLAGS);
                    }

                    description += ")";
                }

                // The space separates the title or closing bracket from the URL that follows.
                if (description.length() > 0) {
                    description += " ";
                }

                description += item.getUrl();
            }
        }

        // A non-empty result already carries the listening_to wording, so callers must not wrap it
        // again.
        return (description.length() > 0) ? this.getString(R.string.listening_to, new Object[] { description }) : "";
    }
    
    /**
     * Runs checks in this order: external storage mounted, a playlist, an item at the index, not a
     * live stream, and for ringtones a phone. The first check that fails shows a toast and stops.
     * Otherwise the item, the playlist folder and the type go to SetRingtoneService, whose result
     * broadcasts reach SetRingtoneReceiver. itemNumber is a playlist index (list position plus
     * playlistOffset). type must be one of the three RingtoneManager types, or getRingtoneLabel
     * throws on the failure paths.
     */
    private void setRingtone(int itemNumber, int type) {
        String state = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state);

        if (mounted) {
            if (playlist != null) {
                AudioItem item = null;
                // An invalid index leaves item null, which falls to the
                // could-not-get-selected-item toast.
                if (playlist.isValidIndex(itemNumber)) {
                    item = playlist.getItem(itemNumber);
                }
                if (item != null) {
                    if (item.getTrackType().isLive()) {
                        String typeName = this.getRingtoneLabel(type);
                        String whyProblem = this.getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, whyProblem, Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having a phone. Only the ringtone
                        // type is refused here; notification and alarm sounds still go through.
                        boolean hasCell = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

                        if (!hasCell && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("net.mivorio.dev9576.app166775.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("net.mivorio.dev9576.app166775.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneLabel(type);
            String whyProblem = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, whyProblem, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Creates the adapter on the first call, and afterwards swaps the current playlist (and the
     * cache service, when bound) into the existing one. It then restores the scroll position
     * stored by saveListPosition. A null listView makes the whole call a no-op, pending playback
     * included.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3583);
                this.setListAdapter(adapter);
            } else {
                // The cast assumes the adapter was created here; any other adapter type would
                // throw ClassCastException.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);

                    if (audioCacheService != null) {
                        adapter.setCacheSource(audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                // Both default to 0, so with nothing saved the list scrolls to its top. The
                // position is applied through getListView(), not the listView argument.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // pendingPlayback fires at most once because it is cleared whether or not a track
            // started. Track 0 starts only if the service is already playing, or if it is paused
            // while holding some other playlist.
            if (pendingPlayback && playlist != null && (audioService != null)) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isPlaying() || (audioService.isPaused() && samePlaylist == false)) {
                    playTrack(0);
                }

                pendingPlayback = false;
            }
        }
    }
    
    /**
     * The text is stored before the view lookup, so onSaveInstanceState can carry it over even
     * when the view is missing. The view is looked up again whenever playTrack or onStop clears
     * trackTitleView.
     */
    void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE in the
     * named preferences with a synchronous commit, and shows the message. The menu paths pass null
     * and show no toast, while the repeat button passes text. A single Toast is created once and
     * reused, so quick taps update one toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("net.mivorio.dev9576.app166775.SoundBoardActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (statusToast != null) {
                    statusToast.setText(message);
                    statusToast.show();
                }
            }
        }
    }

    // true if the cached file for the url exists on disk
    boolean isDownloaded(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getPath(url)).exists();
    }

    /**
     * position goes both to the playlist and to the adapter's getItem, so it must be valid for
     * both, and the list adapter must exist or getItem throws a NullPointerException. Without an
     * item or a bound service nothing plays, but the playlist still records the chosen index.
     */
    final void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) this.getListAdapter().getItem(position);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // The service is re-pointed, reset and marked active before the PLAY intent, so
            // TRACK_INDEX refers to this playlist.
            audioService.reset();
            audioService.setActive(true);

            Class<? extends AudioService> intentTarget = audioService.getClass();
            Intent intent = new Intent(audioService.getPlayAction(), null, this, intentTarget);
            intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", position);

            if (audioCacheService != null) {
                // Resumes from the progress the cache stored for this URL; a negative value means
                // none, and then no SEEK_TO extra is sent.
                int seekTo = audioCacheService.getProgress(item.getUrl());

                if (seekTo >= 0) {
                    intent.putExtra("net.mivorio.dev9576.app166775.extra.SEEK_TO", seekTo);
                }
            }

            startService(intent);

            // Forces setTrackTitle to look the title view up again.
            trackTitleView = null;

            // The same intent is used to bind, so the service that starts playing is the one the
            // activity connects to.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // hands the new playlist to the audio service, keeping the service's current track and repeat mode
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds the old list, nothing is remapped and only the
                // repeat mode carries over. When it holds a list that is neither the old one nor
                // the same as the new one, the method returns without touching the service.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    // The service's index is kept only while it points at the track being played in
                    // the new list too. Otherwise the playing item is searched for in the new list,
                    // first as an item and then by its URL. Without a current item the index stays
                    // -1.
                    int oldIndex = servicePlaylist.getCurrentIndex();
                    if (oldIndex == -1 || !AudioItem.isSameAs(newPlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            oldIndex = newPlaylist.indexOf(currentItem);
                            if (oldIndex == -1) {
                                oldIndex = newPlaylist.indexOf(currentItem.getUrl());
                            }
                        } else {
                            oldIndex = -1;
                        }
                    }

                    // For example, the service was on index 3 and the same episode now sits at
                    // index 5. newPlaylist.getItem(3) is a different item, the item search returns
                    // 5, and the new list's current index becomes 5. An index that is not valid is
                    // never copied.
                    if (newPlaylist.isValidIndex(oldIndex)) {
                        newPlaylist.setCurrentIndex(oldIndex);
                    }
                }

                // This overrides the OFF that PlaylistManagerReceiver sets just before calling
                // here, so a reload keeps the user's repeat mode whenever the service had a list.
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }

            // Reached whenever both objects exist and the early return was not taken.
            // autoFetchEnabled is static, so every instance gives the service the same cache
            // setting.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
            audioService.setCacheEnabled(autoFetchEnabled);
        }
    }

    /**
     * Maps RingtoneManager's ringtone, notification and alarm types to their display labels, for
     * toasts only; any other value throws IllegalArgumentException.
     */
    private String getRingtoneLabel(int type) {
        String typeName;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = this.getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = this.getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = this.getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return typeName;
    }

    /**
     * Builds a playlist with the same name, source, order, repeat mode and target activity as
     * onCreate's, but without the resource tracks. It publishes that list as the manager's current
     * one and asks the manager to expand it from the four resource arrays, then save it to
     * PLAYLIST_FILENAME. The local variable shadows the field; the activity's own playlist changes
     * only when PLAYLIST_EXPANDED arrives, and that broadcast or ERROR hides the progress shown
     * here.
     */
    final void expandPlaylist() {
        String action = "net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.action.EXPAND";
        Context context = getApplicationContext();
        Class<? extends Podcast3583_PlaylistManager> serviceClass = Podcast3583_PlaylistManager.class;
        Intent refreshIntent = new Intent(action, null, context, serviceClass);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist = builder
                .named("Podcast3583/podcast_playlist_166775_9576_3583")
                .source(PlaylistSource.MANUAL)
                .order(getPlayOrder())
                .repeat(RepeatMode.OFF)
                .activity("net.mivorio.dev9576.app166775.Podcast3583_Episode")
                .build();

        if (playlist != null) {
            // The playlist reaches the manager through the static setCurrentPlaylist, not as an
            // intent extra, so it is set before startService.
            Podcast3583_PlaylistManager.setCurrentPlaylist(playlist);
            refreshIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3583_track_files);
            refreshIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3583_track_titles);
            refreshIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3583_track_descriptions);
            refreshIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3583_track_types);

            refreshIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            refreshIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(refreshIntent);

            showProgress();
        } else {
            // When build returns null the list is refreshed with whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Precedence: the playlist's order, then the service's, then SEQUENTIAL. During onCreate the
     * playlist is still null, so the service or the default decides.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder order = null;

        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Stores the first visible position and the pixel offset of its top edge; refreshList reads
     * them back through setSelectionFromTop. An empty list has no first row and stores a top of 0.
     * The playlist's state and current index are stored alongside when a playlist exists.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstRow = getListView().getChildAt(0);
        int top = (firstRow == null) ? 0 : firstRow.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * The test behind AudioServiceReceiver's filter, the prev and next buttons, and several menu
     * conditions: the service must exist and hold a list that isSameAs this one.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    }

    void setTimeCurrentText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * While the service is active, the share text is its now-playing text, unless that is the
     * no-track placeholder, followed by a space and the current item's URL. Otherwise it describes
     * the playlist's current item. Empty text falls back to the app title. For example, an active
     * service playing "Ep 1" from URL u gives listening_to("Ep 1") + " " + u.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();

            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, new Object[] { nowPlaying });
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null) {
                if (message.length() > 0) {
                    message += " ";
                }

                message += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            message = getTrackDescription(item);
        }

        if (message.length() == 0) {
            String appTitle = ActionBarHelper.getTitle(this, navigationIndex);
            message = this.getString(R.string.listening_to, new Object[] { appTitle });
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        return shareIntent;
    }

    /**
     * Before the options menu exists, refreshMenuItem is null and the request is kept in
     * refreshProgressPending; onCreateOptionsMenu calls back in once it has found the item.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * The pending flag is cleared even without a menu item, so an old request is not replayed when
     * the menu is built later.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Called from AudioCacheServiceReceiver when the cache file is loaded; the new task replaces
     * the field before it runs.
     */
    void startCacheLoadTask() {
        cacheLoadTask = new CacheRefreshTask(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute(new Void[0]);
        }
    }

    /**
     * cancel(true) lets a running task be interrupted; the field is dropped so onStop does not
     * cancel it a second time.
     */
    void cancelCacheRefresh() {
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
    }

    /**
     * A track info lookup is carried over a rotation while trackInfoItem is set (see
     * onSaveInstanceState). Once its result or failure has been handled, it is not.
     */
    void resetTrackInfo() {
        trackInfoItem = null;
    }

    // the lookup task has ended or was cancelled
    void clearTrackInfo() {
        trackInfoTask = null;
    }

    // a newly filled track info dialog opens at its top
    void prepareTrackInfo() {
        trackInfoScrollY = 0;
    }

    /**
     * The manager is handed the list through setCurrentPlaylist before startService. It reports
     * PLAYLIST_SAVED, which PlaylistManagerReceiver ignores.
     */
    final void savePlaylist() {
        Intent intent = new Intent("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.action.SAVE", null, this, Podcast3583_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast3583_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Safe to call repeatedly: onStart and cache autoplay both use it, and the two flags stop a
     * second bind until onStop clears them. BIND_AUTO_CREATE creates the service if it is not
     * running.
     */
    final void bindAudioService() {
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent service = new Intent("net.mivorio.dev9576.app166775.audio.action.START", null, this, AudioService.class);
            service.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
            bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();

            // Plays the playlist's current index, or 0 without a playlist. Unlike playTrack it
            // neither marks the service active nor binds it, so nothing happens until the service
            // is connected.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    Class<? extends AudioService> intentTarget = audioService.getClass();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, intentTarget);
                    intent.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Class<? extends AudioService> intentTarget = audioService.getClass();
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, intentTarget);
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Class<? extends AudioService> intentTarget = audioService.getClass();
                    Intent intent = new Intent(audioService.getStopAction(), null, this, intentTarget);
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this list, the service rewinds. Otherwise only the
                // playlist's current index moves back and the list redraws; nothing starts
                // playing.
                if (isPlayingPlaylist()) {
                    Class<? extends AudioService> intentTarget = audioService.getClass();
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, intentTarget);
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as prev: the service skips, or else the playlist advances with reason
                // MANUAL and the list redraws.
                if (isPlayingPlaylist()) {
                    Class<? extends AudioService> intentTarget = audioService.getClass();
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, intentTarget);
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE; any other order becomes SEQUENTIAL. The
                // change goes to the service and the playlist but is not stored in preferences.
                PlayOrder order = getPlayOrder();
                if (order == PlayOrder.SEQUENTIAL) {
                    order = PlayOrder.SHUFFLE;
                } else {
                    order = PlayOrder.SEQUENTIAL;
                }

                if (audioService != null) {
                    audioService.setPlayOrder(order);
                }

                if (playlist != null) {
                    playlist.setPlayOrder(order);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Reads the playlist's repeatMode field directly, then the service's mode, then
                // OFF. Each tap moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
                // with a toast naming the new mode.
                final RepeatMode mode = (playlist != null) ? playlist.repeatMode : (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;

                switch (mode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }

                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }

                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }

                    default: {

                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        final int itemNumber = item.getItemId();
        if (itemNumber != -1) {
            final int i = itemNumber + playlistOffset;

            switch (item.getGroupId()) {
                case MENU_GROUP_SHARE: {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        String message = "";
                        if (playlist != null) {
                            // getTrackDescription already adds the listening_to wording; only an
                            // empty result falls back to the app title.
                            AudioItem audioItem = playlist.getItem(i);
                            if (audioItem != null) {
                                message = getTrackDescription(audioItem);

                                if (message.length() == 0) {
                                    String appTitle = ActionBarHelper.getTitle(this, navigationIndex);
                                    message = this.getString(R.string.listening_to, new Object[] { appTitle });
                                }

                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);

                        if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLive()) {
                            // With the cache service bound the download starts directly. Otherwise
                            // a DOWNLOAD intent with AUTOPLAY true starts the service, and its
                            // DOWNLOADED broadcast is what AudioCacheServiceReceiver turns into
                            // playback. Only remote, non-live items qualify.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", true);

                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_DOWNLOAD_ONLY: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLive()) {
                            // Same as the download-and-play case, except that false is passed
                            // where that case passes true, matching the AUTOPLAY extra.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_CANCEL_DOWNLOAD: {
                    if (playlist != null) {
                        // Cancelling needs the bound service; there is no intent fallback as there
                        // is for downloads.
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(i);

                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUrl());
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_STREAM: {
                    // Stream and Play both go through playTrack; whether the data is streamed or
                    // read from the cache is left to the services.
                    this.playTrack(i);

                    handled = true;
                    break;
                }

                case MENU_GROUP_SET_RINGTONE: {
                    if (canSetRingtone) {
                        setRingtone(i, RingtoneManager.TYPE_RINGTONE);
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_SET_NOTIFICATION: {
                    if (canSetNotification) {
                        setRingtone(i, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_SET_ALARM: {
                    if (canSetAlarm) {
                        setRingtone(i, RingtoneManager.TYPE_ALARM);
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_PLAY: {
                    this.playTrack(i);

                    handled = true;
                    break;
                }

                case MENU_GROUP_PAUSE: {
                    // Pause and Stop act only when the service holds this list and the index is
                    // playable; the service is reset and marked active before the action intent.
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isPlayable = playlist.isPlayable(i);

                        if (samePlaylist && isPlayable) {
                            audioService.reset();

                            audioService.setActive(true);

                            Class<? extends AudioService> intentTarget = audioService.getClass();
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, intentTarget);
                            startService(intent);
                        }
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_STOP: {
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isPlayable = playlist.isPlayable(i);

                        if (samePlaylist && isPlayable) {
                            audioService.reset();

                            audioService.setActive(true);

                            Class<? extends AudioService> intentTarget = audioService.getClass();
                            Intent intent = new Intent(audioService.getStopAction(), null, this, intentTarget);
                            startService(intent);
                        }
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_REWIND: {
                    if (audioService != null && playlist != null) {
                        boolean completed = false;
                        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isPlayable = playlist.isPlayable(i);

                        // With this list playing, the service seeks to 0 and the saved progress is
                        // cleared. Otherwise only the saved progress is cleared, which needs the
                        // cache service. The list redraws only when one of these happened.
                        if (samePlaylist && isPlayable) {
                            audioService.reset();
                            audioService.setActive(true);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUrl(i), 0);
                            }

                            completed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUrl(i), 0);
                            completed = true;
                        }

                        if (completed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_DELETE_CACHED: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);

                        if (audioItem != null) {
                            // The DELETE intent fallback starts the cache service, whose DELETED
                            // broadcast then shows the deleted toast.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent("net.mivorio.dev9576.app166775.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev9576.app166775.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                case MENU_GROUP_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);

                        if (audioItem != null) {
                            audioItem.getTrackType().isLive();
                            // The item must be stored before showDialog, because onPrepareDialog
                            // starts the lookup from trackInfoItem.
                            trackInfoItem = audioItem;
                            this.showDialog(GETTING_TRACK_INFO_DIALOG_TYPE);
                        }
                    }

                    handled = true;
                    break;
                }

                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);

        // A value already set is kept, so the lookup happens once per instance.
        if (navigationIndex == -1) {
            navigationIndex = ActionBarHelper.getNavigationIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            boolean useLogo = false;

            ActionBarHelper.setupActionBar(actionBar, useLogo, galleryHelper.shouldUseHomeAsUp(this, "gallery"));
            ActionBarHelper.setNavigationMode(actionBar, navigationIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            int backgroundId = R.drawable.podcast3583_background_image;
            ImageLoader.load(backgroundImage, getResources(), backgroundId);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // True when a lookup was still running at the last save; onPrepareDialog then restarts it
        // for the restored item.
        boolean isTrackInfoReadyToShow = false;

        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            isTrackInfoReadyToShow = (trackInfoItem != null);

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restoring these flags keeps the refresh item and its spinner across rotation.
            refreshProgressPending = savedInstanceState.getBoolean(START_PROGRESS_OPTION);
            refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(EXPANDABLE_PLAYLIST);
        }

        // no automatic playback after creating the activity
        pendingPlayback = false;

        // the playlist manager may already be loading or expanding the playlist
        if (!Podcast3583_PlaylistManager.isLoadingOrExpanding(this)) {
            // The manager is asked to load the saved file, and PLAYLIST_LOADED or
            // PLAYLIST_NOT_LOADED comes back to the receiver registered in onStart.
            playlistExpandable = Playlist.hasExpandableTracks(this, R.array.Podcast3583_track_types, R.array.Podcast3583_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;
                boolean isNewDialog = (!trackInfoShowing && !isTrackInfoReadyToShow);

                // A fresh open with no track info dialog in play passes 86,400,000 ms as the
                // maximum age; when a dialog was showing or a lookup was pending, 0 is passed.
                long maxAgeInMS = isNewDialog ? TWENTY_FOUR_HOURS_IN_MILLISECS : 0L;
                Intent intent = new Intent("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.action.LOAD", null, this, Podcast3583_PlaylistManager.class);
                intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
                intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMS);
                startService(intent);
            } else {
                // Without expandable tracks the playlist is built from the resource arrays at once
                // and the list is filled right away.
                PlaylistBuilder builder = new PlaylistBuilder(this);

                playlist = builder
                        .named("Podcast3583/podcast_playlist_166775_9576_3583")
                        .fromResources(this, R.array.Podcast3583_track_files, R.array.Podcast3583_track_titles,
                                R.array.Podcast3583_track_descriptions, R.array.Podcast3583_track_types)
                        .source(PlaylistSource.MANUAL)
                        .order(getPlayOrder())
                        .repeat(RepeatMode.OFF)
                        .activity("net.mivorio.dev9576.app166775.Podcast3583_Episode")
                        .build();

                refreshList(listView);
            }
        } else {
            // On recreation the restored flags are kept; only a fresh start recomputes them while
            // the manager is busy.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasExpandableTracks(this, R.array.Podcast3583_track_types, R.array.Podcast3583_track_files);
                refreshNeeded = playlistExpandable;
            }

            // The manager is already expanding, so the spinner is shown, or kept pending until the
            // menu exists.
            if (Podcast3583_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentLayout);
        LifecycleHooks.start();
        PageInitializer.initialize(this);

        // remember the display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final int position = info.position;
        // info.position itself is stored as the menu item id, and onContextItemSelected adds
        // playlistOffset again.
        final int i = playlistOffset + position;

        if (playlist != null && playlist.isValidIndex(i)) {
            AudioItem audioItem = playlist.getItem(i);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // Items that cannot be downloaded (null, not remote, local files) or are already
                // cached get playback controls; the rest get download and stream choices. Without
                // the cache service only Share is offered.
                if (audioItem == null || !audioItem.isRemote() || audioItem.isLocalFile() || audioCacheService.isCached(audioItem.getUrl())) {
                    // the item can't be downloaded or is already cached, offer the playback controls
                    boolean controlsMatchCurrentPlaylist = ((audioService != null) && playlist.isSameAs(audioService.getPlaylist()));
                    // Controls apply only when the service holds this list and the index is
                    // playable.
                    boolean isPlayable = (controlsMatchCurrentPlaylist && playlist.isPlayable(i));

                    PlaybackState playerState = playlist.getState();
                    // Play is hidden only when the item is playable here and the playlist's state
                    // is Playing.
                    if (!isPlayable || playerState != PlaybackState.Playing) {
                        menu.add(MENU_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (isPlayable) {
                        // Pause needs Playing or Preparing, Stop needs any state but Stopped, and
                        // Rewind needs a service position above 0.
                        if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing) {
                            menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        if (playerState != PlaybackState.Stopped) {
                            menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // An item not playing here can still be rewound when the cache holds
                        // progress above 0 for it.
                        int progress = audioCacheService.getProgress(audioItem.getUrl());

                        if (progress > 0) {
                            menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    if (audioItem != null && audioCacheService.isCached(audioItem.getUrl())) {
                        menu.add(MENU_GROUP_DELETE_CACHED, info.position, 0, R.string.audio_context_menu_delete);
                    }
                } else {
                    // offer to download or stream the item
                    if (autoFetchEnabled) {
                        // Download choices appear only while autoFetchEnabled. They are hidden
                        // when the item is queued, downloading, downloaded or playing, and
                        // download-and-play is also hidden while it streams. For example, a QUEUED
                        // item gets Stream but no Download.
                        boolean showDownload = true;

                        String url = audioItem.getUrl();
                        if (audioCacheService != null) {
                            CacheState status = audioCacheService.getState(url);
                            showDownload = (status != CacheState.QUEUED && status != CacheState.DOWNLOADING
                                    && status != CacheState.DOWNLOADED && status != CacheState.PLAYING);
                        }

                        if (showDownload) {
                            if (audioCacheService.getState(audioItem.getUrl()) != CacheState.STREAMING) {
                                menu.add(MENU_GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_GROUP_DOWNLOAD_ONLY, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean isDownloading = false;
                    String url = audioItem.getUrl();
                    if (audioCacheService != null) {
                        isDownloading = (audioCacheService.getState(url) == CacheState.DOWNLOADING);
                    }

                    if (isDownloading) {
                        menu.add(MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean showStream = true;

                    url = audioItem.getUrl();
                    if (audioCacheService != null) {
                        // Stream is hidden while the item is streaming, downloading, downloaded or
                        // playing.
                        CacheState status = audioCacheService.getState(url);
                        showStream = (status != CacheState.STREAMING && status != CacheState.DOWNLOADING
                                && status != CacheState.DOWNLOADED && status != CacheState.PLAYING);
                    }

                    if (showStream) {
                        menu.add(MENU_GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // For these items the controls use the service's isPlaying and isPaused rather
                    // than the playlist's state.
                    boolean controlsMatchCurrentPlaylist = ((audioService != null) && playlist.isSameAs(audioService.getPlaylist()));
                    boolean isPlayable = (controlsMatchCurrentPlaylist && playlist.isPlayable(i));

                    if (isPlayable && audioService.isPlaying()) {
                        menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    if (isPlayable && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int progress = audioCacheService.getProgress(audioItem.getUrl());

                        if (progress > 0) {
                            menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                }
            }

            // Share is added for every valid index, whether or not the cache service is bound.
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case FILE_NOT_FOUND: {
                dialog = DialogFactory.create(this);
                break;
            }
            case TRACK_INFO_DIALOG_TYPE: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
                    .setOnCancelListener(new CancelFlagListener(this));

                dialog = builder.create();

                break;
            }
            case GETTING_TRACK_INFO_DIALOG_TYPE: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadingListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();

                final String SHARE_HISTORY = "share_history.xml";
                provider.setShareHistoryFileName(SHARE_HISTORY);
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu, true);

        // With refreshNeeded the item is kept and a pending spinner request is shown now.
        // Otherwise refreshMenuItem becomes null, so later showProgress calls stay pending.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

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

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int listPosition, long id) {
        int itemNumber = playlistOffset + listPosition;

        if (itemNumber >= 0) {
            Intent intent = new Intent(this, Podcast3583_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", itemNumber);

            Podcast3583_PlaylistManager.setCurrentPlaylist(playlist);

            startActivity(intent);
        }

        super.onListItemClick(l, v, listPosition, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Class<? extends AudioService> intentTarget = audioService.getClass();
                    Intent intent = new Intent(audioService.getStopAction(), null, this, intentTarget);
                    startService(intent);
                }
                handled = true;
                break;
            }

            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);

                handled = true;
                break;
            }

            case R.id.refresh: {
                // The list position is saved first, so refreshList restores it once the expanded
                // list arrives.
                saveListPosition();
                expandPlaylist();

                handled = true;
                break;
            }

            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);

                handled = true;
                break;
            }

            // The shuffle cases leave handled false, so the item still reaches ActionBarHelper and
            // the superclass.
            case R.id.shuffle_mode_on: {
                PlayOrder order = PlayOrder.SHUFFLE;
                if (audioService != null) {
                    audioService.setPlayOrder(order);
                }
                if (playlist != null) {
                    playlist.setPlayOrder(order);
                }
                break;
            }

            case R.id.shuffle_mode_off: {
                PlayOrder order = PlayOrder.SEQUENTIAL;
                if (audioService != null) {
                    audioService.setPlayOrder(order);
                }
                if (playlist != null) {
                    playlist.setPlayOrder(order);
                }
                break;
            }

            // Repeat choices act only with a playlist and pass no message, so no toast is shown.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                // Opens the episode screen only when the service holds this list and it has a
                // current index other than -1, the same test onPrepareOptionsMenu uses to show the
                // item.
                boolean gotoTrack = false;
                if (playlist != null) {
                    if (audioService != null) {
                        boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                        int serviceIndex = playlist.getCurrentIndex();

                        if (isCurrentPlaylist && serviceIndex != -1) {
                            Intent intent = new Intent(this, Podcast3583_Episode.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("TRACK_INDEX", serviceIndex);

                            Podcast3583_PlaylistManager.setCurrentPlaylist(playlist);

                            startActivity(intent);
                            gotoTrack = true;
                        }
                    }
                }

                if (!gotoTrack) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }

                handled = true;
                break;
            }
        }

        // Short-circuit order: a handled item stops here; otherwise ActionBarHelper gets it before
        // the superclass.
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHooks.release();
        LifecycleHooks.stop();

        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DIALOG_TYPE: {
                // Each optional section (artist, album, year, shoutcast, description) shows its
                // heading, line and text when its value is non-empty, and hides all three with
                // GONE otherwise. The title is always shown, with a placeholder when it is empty.
                if (trackInfoShowing && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(this.getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the stored scroll is applied after the view has laid
                                // out the new text.
                                scrollView.post(new ScrollToPositionTask(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case GETTING_TRACK_INFO_DIALOG_TYPE: {
                // Starts one lookup by item kind: live streams through TrackInfoAsyncTask on the
                // URL, assets through AssetTrackInfoTask on an opened descriptor, and anything
                // else through MetadataTask on the URL. Each task is kept in trackInfoTask so it
                // can be cancelled.
                AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.getTrackType().isLive()) {
                        trackInfoItem = item;

                        TrackInfoCallbackAdapter callback = new TrackInfoCallbackAdapter(this, item);
                        TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUrl());
                    } else {
                        trackInfoItem = item;

                        ShowMetadataDialogListener callback = new ShowMetadataDialogListener(this, item);

                        if (item.isAsset()) {
                            // the track is stored in the app's assets
                            AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                            trackInfoTask = task;

                            AssetFileDescriptor fd = null;

                            try {
                                String fileName = item.getUrl();
                                // This needs a non-null playlist. The asset path is folder/file,
                                // or just the file name when the folder is null or empty; for
                                // example, folder "a" and file "b.mp3" open "a/b.mp3".
                                String subfolder = playlist.getFolder();
                                String fullName = (subfolder == null || "".equals(subfolder)) ? fileName : subfolder + "/" + fileName;
                                fd = getAssets().openFd(fullName);
                                task.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();

                                // When the asset cannot be opened, task and item are cleared and
                                // the info dialog is shown from the posted runnable, after this
                                // callback returns.
                                trackInfoTask = null;
                                trackInfoItem = null;

                                if (uiHandler != null) {
                                    uiHandler.post(new ShowInfoDialogTask(this, item));
                                }
                            }
                        } else {
                            MetadataTask task = new MetadataTask(callback);
                            trackInfoTask = task;
                            task.execute(item.getUrl());
                        }
                    }
                } else {
                    // With no item to look up, an error runnable is posted instead of starting a
                    // task.
                    if (uiHandler != null) {
                        uiHandler.post(new ShowTrackInfoErrorTask(this));
                    }
                }

                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same test as the goto-current-track action, so the item is visible only when it can act.
        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            boolean showIt = false;

            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                int serviceIndex = playlist.getCurrentIndex();
                showIt = (isCurrentPlaylist && serviceIndex != -1);
            }

            currentTrackItem.setVisible(showIt);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Runs only for playlists that come from the manager.
        if (playlistExpandable) {
            LifecycleHooks.reset();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHooks.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Parcelable parcelable = getListView().onSaveInstanceState();
        savedListState = parcelable;

        outState.putParcelable("listState", parcelable);

        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

        outState.putBoolean(SHOWING_TRACK_INFO, trackInfoShowing);

        if (trackInfoShowing && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_OPTION, refreshProgressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, refreshNeeded);
        outState.putBoolean(EXPANDABLE_PLAYLIST, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHooks.isReady();

        ActionBarHelper.refreshNavigation(getSupportActionBar(), navigationIndex);

        playMode = PodcastPreferences.getDefaultPlayMode(this);

        bindAudioService();

        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            bindService(new Intent("net.mivorio.dev9576.app166775.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED");
            filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED");
            filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED");
            filter.addAction("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR");
            // The filters add the default category; intents without categories still match them.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast3583$AudioCacheServiceReceiver(this);

            if (audioCacheReceiver != null) {
                this.registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED");
            filter.addAction("net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED");
            filter.addAction("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev9576.app166775.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast3583$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.SetRingtoneService.RINGTONE_SET");
            filter.addAction("net.mivorio.dev9576.app166775.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Podcast3583$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast3583$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable playlists are saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Podcast3583_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinding also covers a bind still in progress, so a later onStart starts again from
        // clear flags.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();

        if (adapter != null) {
            // The adapter loses its cache reference before the cache service is unbound.
            adapter.setCacheSource(null);
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        // The receivers are unregistered and set to null, so onStart registers fresh ones.
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // View references are dropped, and setTrackTitle and the receivers look them up or skip
        // them later.
        trackTitleView = null;
        progressSeekBar = null;

        hideProgress();
        LifecycleHooks.clearState();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Bundle keys for onSaveInstanceState and onCreate; a changed value loses state saved under
     * the old key.
     */
    static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    static final String GETTING_TRACK_INFO = "GettingTrackInfo";

    final static String TRACK_INFO_TITLE = "TrackInfoTitle";
    final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
    final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    final static String TRACK_INFO_YEAR = "TrackInfoYear";
    final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    final static String START_PROGRESS_OPTION = "StartProgressWhenActionReady";
    final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
    final static String EXPANDABLE_PLAYLIST = "PlaylistIsExpandable";
    final static String STATUS_TEXT = "StatusText";

    /**
     * Used for loading in onCreate, for saving, and for saving after expansion, so all three work
     * on the same file.
     */
    private static final String PLAYLIST_FILENAME = "Podcast3583_playlist.json";

    /**
     * Context menu group ids, all distinct (1 to 4, 6, 11 to 19); the item id carries the list
     * position, so the group alone picks the action.
     */
    private static final int MENU_GROUP_DOWNLOAD = 11;
    private static final int MENU_GROUP_DOWNLOAD_ONLY = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;

    private static final int MENU_GROUP_STREAM = 14;
    private static final int MENU_GROUP_PLAY = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_REWIND = 18;

    private static final int MENU_GROUP_DELETE_CACHED = 19;
    private static final int MENU_GROUP_SHARE = 4;

    private static final int MENU_GROUP_TRACK_INFO = 6;


    /**
     * Formats the publication date as an abbreviated date with no time, for share text.
     */
    final static int DATE_FORMATTER_FLAGS = DateUtils.FORMAT_SHOW_DATE
            | DateUtils.FORMAT_ABBREV_ALL;

    /**
     * Dialog ids for showDialog and onCreateDialog; they share no namespace with the menu group
     * ids.
     */
    final static int FILE_NOT_FOUND = 0;

    final static int TRACK_INFO_DIALOG_TYPE = 2;

    final static int GETTING_TRACK_INFO_DIALOG_TYPE = 3;

    private static final int MENU_GROUP_SET_RINGTONE = 1;
    private static final int MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int MENU_GROUP_SET_ALARM = 3;

    private static GalleryHelper galleryHelper = new GalleryHelper();

    /**
     * Static, so every instance shares it; it gates the download menu choices and sets the audio
     * service's cache in syncServicePlaylist.
     */
    static boolean autoFetchEnabled = true;
}
