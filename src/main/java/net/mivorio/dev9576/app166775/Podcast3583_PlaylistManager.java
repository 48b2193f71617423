/*
 * Runs playlist work on a background worker that takes queued intents. LOAD reads a playlist file
 * unless it is older than a maximum age. EXPAND rebuilds the current playlist with entries from
 * string-array resources, and SAVE writes the current playlist to a file. Each step records its
 * LoadStatus in a field and in private SharedPreferences, so the static is* queries can report
 * progress from any component without a service instance. Results go out as broadcasts, and a
 * successful load or expansion replaces the static current playlist before its broadcast is sent.
 * A CANCEL intent is acted on in onStartCommand, so it can flag the file task and builder while
 * the worker is still busy with an earlier intent.
 */
package net.mivorio.dev9576.app166775;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3583_PlaylistManager extends IntentService {

    public Podcast3583_PlaylistManager() {
        super("Podcast3583_PlaylistManager");
    }

    /**
     * Holds the last status set by this instance. broadcastError and the not-loaded broadcast copy
     * its name into their STATUS extra, so setStatus must run before either of them.
     */
    private volatile LoadStatus status = LoadStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared, so once it is set, every later load or expand
     * in the same service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Hold the most recent file task and builder. Each operation replaces them, and the cancel
     * paths in onStartCommand and onDestroy act on whichever one is current.
     */
    private volatile PlaylistFileTask store;
    private volatile PlaylistBuilder expander;

    /**
     * Shared by all instances and callers. LOAD and EXPAND replace it on success, and EXPAND and
     * SAVE read their input from it. An EXPAND or SAVE before any successful LOAD or
     * setCurrentPlaylist therefore reports an error.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These queries read the persisted value rather than the field, so they reflect the last
     * status written under this preferences name, and UNKNOWN before the first write.
     */
    static boolean isExpanding(ContextWrapper context) {
        final LoadStatus status = readStatus(context);
        return status == LoadStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final LoadStatus status = readStatus(context);
        return status == LoadStatus.LOADING || status == LoadStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final LoadStatus status = readStatus(context);
        return status == LoadStatus.SAVING || status == LoadStatus.EXPANDING;
    }

    /**
     * Falls back to UNKNOWN when no STATUS key is stored. A stored string that is not a LoadStatus
     * name makes Enum.valueOf throw IllegalArgumentException.
     */
    private static LoadStatus readStatus(ContextWrapper context) {
        LoadStatus status = LoadStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            final String statusName = prefs.getString("STATUS", LoadStatus.UNKNOWN.name());
            status = LoadStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Checks the FILENAME extra and loads through the file task. It then reports one of four
     * outcomes: an error for a missing name, cancelled, not loaded (with the status that explains
     * why, such as STALE or NOT_FOUND), or loaded.
     */
    private void loadPlaylist(Intent intent) {
        final String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME");
        // Defaults to one day (86,400,000 ms). A value of zero or less turns off the age check in
        // the file-level loadPlaylist.
        final long maxAge = intent.getLongExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
        if (filename == null || "".equals(filename)) {
            setStatus(LoadStatus.ERROR_LOADING);
            broadcastError(filename, null);
        } else {
            final Playlist playlist = loadPlaylist(filename, maxAge);
            // Checked after the load returns, so a playlist read before a cancel arrived is
            // dropped and the current playlist stays unchanged.
            if (this.cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(LoadStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist == null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            } else {
                if (playlist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The current playlist is replaced before sendBroadcast, so a receiver that
                    // calls getCurrentPlaylist sees the new one.
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME",filename);
                    sendBroadcast(broadcastIntent);
                }
            }
        }
    }

    /**
     * Builds a new playlist that keeps the current one's id, name, title, url, image url and
     * artist, with entries taken from four string arrays named by resource ids in the intent. On
     * success it becomes the current playlist and can then be saved to FILENAME.
     */
    private void expandPlaylist(Intent intent) {
        final Playlist expandedPlaylist;
        final Playlist playlist = currentPlaylist;
        if (playlist != null) {
            final String playlistId = playlist.getId();
            // Callers must supply all four ids. getStringArray throws Resources.NotFoundException
            // for an id that names no array, such as the default 0, and nothing here catches it.
            final int filesResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);;
            final String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME");
            // Saving is skipped only for an empty filename. A null filename still reads the flag,
            // and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfter = !"".equals(filename)? intent.getBooleanExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false): false;
            if (!this.cancelled) {
                if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                        if (expander != null) {
                            final String[] filesList = resources.getStringArray(filesResId);
                            final String[] titlesList = resources.getStringArray(titlesResId);
                            final String[] descriptionsList = resources.getStringArray(descriptionsResId);
                            final String[] trackTypesList = resources.getStringArray(trackTypesResId);
                            expandedPlaylist =
                                    expander.setTitle(playlist.getTitle())
                                            .setUrl(playlist.getUrl())
                                            .setImageUrl(playlist.getImageUrl())
                                            .setArtist(playlist.getArtist())
                                            .setEntries(filesList, titlesList, descriptionsList, trackTypesList)
                                            .build();
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                } else {
                    expandedPlaylist = null;
                }
            } else {
                // A cancel that arrived before building starts ends the expansion here, reporting
                // the playlist id without touching the builder.
                setStatus(LoadStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
                expandedPlaylist = null;
                return;
            }
            // A builder cancelled during build outranks its result, so even a non-null playlist is
            // discarded with CANCELLED_EXPANDING.
            if (expander != null && expander.isCancelled()) {
                setStatus(LoadStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist == null) {
                setStatus(LoadStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                setStatus(LoadStatus.EXPANDED);
                if (expandedPlaylist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(expandedPlaylist);
                    broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.PLAYLIST_ID",expandedPlaylist.getId());
                    sendBroadcast(broadcastIntent);
                }
                // Runs on the same worker after the EXPANDED broadcast. The persisted status moves
                // on to SAVING and then SAVED or ERROR_SAVING, and a second broadcast follows.
                if (saveAfter) {
                    // do saving
                    savePlaylist(expandedPlaylist, filename);
                }
            }
        } else {
            setStatus(LoadStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        }
    }

    /**
     * Needs a playlist and a non-empty filename; otherwise it reports ERROR_SAVING at once. A
     * successful write sets SAVED and broadcasts the filename, and an IOException from write sets
     * ERROR_SAVING and broadcasts an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Repeats the SAVING set by onHandleIntent because the save-after-expand path arrives
            // here with EXPANDED. onDestroy spares the file task only while the status is SAVING.
            setStatus(LoadStatus.SAVING);
            store = new PlaylistFileTask(playlist);
            if (store != null) {
                try {
                    store.write(this, filename);
                    setStatus(LoadStatus.SAVED);
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME",filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(LoadStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(LoadStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns a playlist only when the file was prepared and is fresh enough. Otherwise it returns
     * null and leaves the reason in status: STALE, NOT_FOUND or ERROR_LOADING, or the earlier
     * status if prepare left the task cancelled or finished.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist playlist = null;
        store = new PlaylistFileTask();
        if (store != null) {
            try {
                // Taken before prepare, so time spent preparing is not counted in the age.
                final long currentTime = System.currentTimeMillis();
                store.prepare(this, filename);
                if (!store.isCancelled() && !store.isFinished()) {
                    long age = currentTime - store.lastModified;
                    // With the default day, a file modified 30 hours ago gives an age of
                    // 108,000,000 ms, above 86,400,000, so it is STALE and not read. A
                    // modification time in the future gives a negative age and is also STALE.
                    if (maxAgeInMillis > 0 && (age < 0 || age > maxAgeInMillis)) {
                        setStatus(LoadStatus.STALE);
                    } else {
                        playlist = store.read(this);
                        setStatus(LoadStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(LoadStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(LoadStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The STATUS extra is always present. FILENAME and PLAYLIST_ID are added only when non-null,
     * so receivers must allow for either one being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * Updates the field and the persisted copy. commit blocks until the write is done, so a
     * readStatus afterwards sees the new value.
     */
    private void setStatus(LoadStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a save is in progress, the file task is left to finish its write. Otherwise an
        // active or waiting task is marked cancelled by setting its state directly. The builder is
        // cancelled whatever the status.
        if (status != LoadStatus.SAVING) {
            if (store != null) {
                if (store.isActive() || store.isWaiting()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isActive() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(LoadStatus.LOADING);
                loadPlaylist(intent);
            } else if ("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(LoadStatus.EXPANDING);
                expandPlaylist(intent);
            } else if ("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.action.SAVE".equals(action)) {
                // Uses whichever playlist is current when the SAVE intent reaches the front of the
                // queue, not when it was sent.
                setStatus(LoadStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME"));
            } else if ("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.action.CANCEL".equals(action)) {
                // no need to handle - we've already cancelled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (store != null)
                    store.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // CANCEL is still passed on like any other intent; onHandleIntent has nothing left to do
        // for it.
        return super.onStartCommand(intent, flags, startId);
    }

}
