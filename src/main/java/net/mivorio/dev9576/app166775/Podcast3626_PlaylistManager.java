/*
 * Runs playlist work on a background worker under its own action, broadcast and preferences names,
 * while sharing extra keys with PlaylistManager callers. LOAD reads a playlist file if it is
 * within a maximum age, EXPAND rebuilds the current playlist from string-array resources, and SAVE
 * writes the current playlist to a file. Every step stores its LoadStatus in a field and in
 * SharedPreferences, which the static is* queries read back. Outcomes are sent as broadcasts, and
 * the static current playlist is replaced before the broadcast for a successful load or expansion.
 * CANCEL is handled on arrival in onStartCommand so it can reach the running file task or builder.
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

public class Podcast3626_PlaylistManager extends IntentService {

    public Podcast3626_PlaylistManager() {
        super("Podcast3626_PlaylistManager");
    }

    /**
     * The error and not-loaded broadcasts copy this name into STATUS, so every path sets it before
     * broadcasting.
     */
    private volatile LoadStatus status = LoadStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this, and nothing resets it, so later loads and expands in this
     * instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Each load, save or expand overwrites these. onStartCommand and onDestroy cancel whichever
     * task or builder is stored at that moment.
     */
    private volatile PlaylistFileTask store;
    private volatile PlaylistBuilder expander;

    /**
     * Static and shared by all callers. Successful LOAD and EXPAND set it, and EXPAND and SAVE
     * read it, so either one fails with an error status while it is still null.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The static queries read the stored preference, not the field, so they need no running
     * service and give UNKNOWN before any status has been written.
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
     * With no STATUS key the result is UNKNOWN. A stored value that is not a LoadStatus name makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    private static LoadStatus readStatus(ContextWrapper context) {
        LoadStatus status = LoadStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            final String statusName = prefs.getString("STATUS", LoadStatus.UNKNOWN.name());
            status = LoadStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * An empty or missing FILENAME is an immediate ERROR_LOADING. Otherwise the file-level load
     * runs, then a cancel check, a not-loaded broadcast carrying the explaining status, or a
     * loaded broadcast.
     */
    private void loadPlaylist(Intent intent) {
        final String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME");
        // Without the extra, files up to one day old (86,400,000 ms) count as fresh. Zero or a
        // negative value disables the age limit.
        final long maxAge = intent.getLongExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
        if (filename == null || "".equals(filename)) {
            setStatus(LoadStatus.ERROR_LOADING);
            broadcastError(filename, null);
        } else {
            final Playlist playlist = loadPlaylist(filename, maxAge);
            // The cancel check comes after loading, so a playlist read before the cancel is
            // discarded and currentPlaylist keeps its old value.
            if (this.cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(LoadStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist == null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            } else {
                if (playlist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before sending, so receivers that call getCurrentPlaylist get this
                    // playlist.
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME",filename);
                    sendBroadcast(broadcastIntent);
                }
            }
        }
    }

    /**
     * Combines the current playlist's id, name, title, url, image url and artist with entries read
     * from four string-array resources. The result replaces the current playlist and is optionally
     * saved to FILENAME.
     */
    private void expandPlaylist(Intent intent) {
        final Playlist expandedPlaylist;
        final Playlist playlist = currentPlaylist;
        if (playlist != null) {
            final String playlistId = playlist.getId();
            // All four ids must name string-array resources. Resources.getStringArray throws
            // NotFoundException for one that does not, including the default 0, and the exception
            // is not caught here.
            final int filesResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);;
            final String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME");
            // Only an empty filename skips the flag. With a null filename the flag is still read,
            // and savePlaylist answers with ERROR_SAVING.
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
                // If CANCEL arrived before building, the method stops here with the playlist id
                // and no builder is created.
                setStatus(LoadStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
                expandedPlaylist = null;
                return;
            }
            // A cancel that reached the builder during build wins over whatever build returned,
            // giving CANCELLED_EXPANDING.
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
                    broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(expandedPlaylist);
                    broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.PLAYLIST_ID",expandedPlaylist.getId());
                    sendBroadcast(broadcastIntent);
                }
                // Happens after the PLAYLIST_EXPANDED broadcast. The stored status then goes to
                // SAVING and on to SAVED or ERROR_SAVING, with its own broadcast.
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
     * Without a playlist or a non-empty filename this fails at once with ERROR_SAVING. Otherwise
     * write either succeeds, giving SAVED and a PLAYLIST_SAVED broadcast, or throws IOException,
     * giving ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Needed again here because the save-after-expand path arrives with EXPANDED, and
            // onDestroy only leaves the file task running while the status is SAVING.
            setStatus(LoadStatus.SAVING);
            store = new PlaylistFileTask(playlist);
            if (store != null) {
                try {
                    store.write(this, filename);
                    setStatus(LoadStatus.SAVED);
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Gives back a playlist only when it was read. A null result leaves STALE, NOT_FOUND or
     * ERROR_LOADING in status, or the earlier status when prepare left the task cancelled or
     * finished.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist playlist = null;
        store = new PlaylistFileTask();
        if (store != null) {
            try {
                // Read before prepare, so the age is measured from the moment the load began.
                final long currentTime = System.currentTimeMillis();
                store.prepare(this, filename);
                if (!store.isCancelled() && !store.isFinished()) {
                    long age = currentTime - store.lastModified;
                    // With the default limit, a file last modified 25 hours earlier has an age of
                    // 90,000,000 ms, which exceeds 86,400,000, so it is STALE and left unread. A
                    // future modification time makes age negative and is STALE too.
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
     * STATUS is always set. FILENAME and PLAYLIST_ID appear only when their arguments are
     * non-null, and some callers pass null for both.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * Keeps the field and the stored preference in step. commit returns only after the write, so
     * readStatus called afterwards sees this value.
     */
    private void setStatus(LoadStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager", MODE_PRIVATE);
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
        // The file task is spared while a save is in progress. In other states an active or
        // waiting task has its state set to CANCELLED, and the builder is cancelled regardless.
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
            if ("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(LoadStatus.LOADING);
                loadPlaylist(intent);
            } else if ("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(LoadStatus.EXPANDING);
                expandPlaylist(intent);
            } else if ("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.action.SAVE".equals(action)) {
                // currentPlaylist is read when this intent is handled, so a LOAD or EXPAND queued
                // earlier decides what gets saved.
                setStatus(LoadStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME"));
            } else if ("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.action.CANCEL".equals(action)) {
                // no need to handle - we've already cancelled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (store != null)
                    store.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to the superclass; onHandleIntent does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

}
