/*
 * An IntentService that loads, expands and saves one shared playlist on its worker thread. It
 * reports progress as a status kept both in a field and in private SharedPreferences, and reports
 * outcomes through broadcasts. onHandleIntent dispatches on the action: LOAD reads a file through
 * PlaylistFileTask and rejects it when it is older than a maximum age; EXPAND rebuilds the current
 * playlist with entries taken from string-array resources through PlaylistBuilder; SAVE writes the
 * current playlist to a file. A loaded or expanded playlist is stored in a static field that other
 * code reads. CANCEL is acted on in onStartCommand, so it can flag the running task while the
 * worker thread is busy.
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

public class Podcast5390_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives any one service instance within the process; LOAD and
     * EXPAND replace it, and SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;
    /**
     * The instance copy of the status; the static query methods read the copy that setStatus
     * writes to preferences, not this field.
     */
    private volatile LoadStatus status = LoadStatus.UNKNOWN;

    /**
     * These are written on the worker thread and read by onStartCommand and onDestroy on the main
     * thread, which is why they are volatile; cancelled is set by CANCEL and checked after a load
     * and before an expansion.
     */
    private volatile PlaylistFileTask fileTask;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;

    public Podcast5390_PlaylistManager() {
        super("Podcast5390_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the task is already
     * cancelled or finished after prepare; the status records which. Example: with maxAge
     * 86,400,000 and a file modified two days earlier, the age is 172,800,000, which exceeds
     * maxAge, so the status becomes STALE and null is returned. A maxAge of zero or less turns the
     * age check off.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAge) {
        Playlist playlist = null;


        // Kept in a field so that CANCEL and onDestroy can mark this task cancelled while it runs.
        fileTask = new PlaylistFileTask();

        if (fileTask != null) {

            try {

                // The time is read before prepare, so the time prepare takes is not added to the
                // file's age.
                long currentTime = System.currentTimeMillis();

                fileTask.prepare(this, playlistFilename);


                // If the task was cancelled or has finished, no status is set here and the status
                // stays LOADING; the caller then checks for cancellation.
                if (!fileTask.isCancelled() && !fileTask.isFinished()) {

                    // A negative age means the modification time is later than now; the next check
                    // treats that as stale too.
                    long ageOfPlaylist = currentTime - fileTask.lastModified;

                    if (maxAge > 0 && (ageOfPlaylist < 0 || ageOfPlaylist > maxAge)) {
                        setStatus(LoadStatus.STALE);
                    } else {
                        playlist = fileTask.read(this);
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
     * The current status name goes into the ERROR broadcast so receivers can tell which failure
     * happened; the filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.STATUS", status.name());
        
        if (filename != null) {
            broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        
        sendBroadcast(broadcastIntent);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Podcast5390_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist and a null or empty filename at once with ERROR_SAVING. On success
     * it sets SAVED, broadcasts PLAYLIST_SAVED and returns; an IOException falls through to the
     * ERROR_SAVING broadcast at the end.
     */
    private void savePlaylist(Playlist theplaylist, String filename) {
        if (theplaylist == null
                || filename == null
                || ("").equals(filename))
        {
            setStatus(LoadStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        else {

            setStatus(LoadStatus.SAVING);

            // Assigned to the field so onDestroy can see it; onDestroy leaves the task alone while
            // the status is SAVING.
            fileTask = new PlaylistFileTask(theplaylist);

            if (fileTask != null) {


                try {

                    fileTask.write(this, filename);
                    setStatus(LoadStatus.SAVED);
                    
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", filename);
                    
                    sendBroadcast(broadcastIntent);

                    // Without this return, a successful save would fall through and also report
                    // ERROR_SAVING.
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        setStatus(LoadStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so a static query from another component sees the new status as
     * soon as this returns.
     */
    private void setStatus(LoadStatus loadStatus) {
        this.status = loadStatus;

        SharedPreferences settings = getSharedPreferences("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", loadStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns true if the PlaylistManager service is currently loading a playlist
     *
     * @param context the caller's context
     * @return true if a playlist is loading, otherwise false
     */
    static boolean isLoading(ContextWrapper context) {
        // EXPANDING also counts as loading here.
        LoadStatus status = getStatus(context);
        if (status == LoadStatus.LOADING || status == LoadStatus.EXPANDING)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true if the PlaylistManager service is currently expanding playlist
     *
     * @param context the caller's context
     * @return true if a playlist is expanding, otherwise false
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == LoadStatus.EXPANDING);
    }

    /**
     * Returns true if the PlaylistManager service is currently saving a playlist
     *
     * @param context the caller's context
     * @return true if a playlist is saving or expanding, otherwise false
     */
    static boolean isSaving(ContextWrapper context) {
        LoadStatus status = getStatus(context);
        if (status == LoadStatus.SAVING || status == LoadStatus.EXPANDING)
            return true;
        return false;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException
     * for a string that is not a LoadStatus name; within this code only setStatus writes the key,
     * using name().
     */
    private static LoadStatus getStatus(ContextWrapper context) {
        LoadStatus status = LoadStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = LoadStatus.valueOf(settings.getString("STATUS", LoadStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A file task is not marked cancelled while the status is SAVING, so a write that is in
        // progress is left alone.
        if (status != LoadStatus.SAVING
                && fileTask != null) {

            if (fileTask.isWaiting() || fileTask.isActive()) {
                fileTask.state = TaskState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isActive())
                expander.cancel();
        }

        super.onDestroy();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();


            if ("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(LoadStatus.LOADING);

                final String playlistFilename = intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME");

                // Defaults to one day, DateUtils.DAY_IN_MILLIS, when the extra is absent.
                final long maxAge = intent.getLongExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                if (playlistFilename == null
                        || ("").equals(playlistFilename))
                {
                    setStatus(LoadStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(playlistFilename, maxAge);

                // Checked after loadPlaylist returns, so a cancel that arrives during loading
                // reports CANCELLED_LOADING even if a playlist was read.
                if (cancelled || (fileTask != null && fileTask.isCancelled())
                        || (expander != null && expander.isCancelled()))
                {
                    setStatus(LoadStatus.CANCELLED_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }

                // The status stays FRESH, as set by loadPlaylist. The playlist is made current
                // before the broadcast goes out, so receivers that call getCurrentPlaylist see the
                // new one.
                if (playlist != null) {


                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", playlistFilename);
                        sendBroadcast(broadcastIntent);
                    }

                } else {

                    // The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                    // apart, or see LOADING when the task ended early.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME", playlistFilename);
                    sendBroadcast(broadcastIntent);
                }

            } else if ("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND needs a current playlist to already be present, such as one set by an
                // earlier LOAD.
                setStatus(LoadStatus.EXPANDING);

                Playlist playlist = null;

                Playlist nontranslatedPlaylist = getCurrentPlaylist();
                String nontranslatedPlaylistId = null;

                if (nontranslatedPlaylist == null) {
                    setStatus(LoadStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                nontranslatedPlaylistId = nontranslatedPlaylist.getId();

                // All four resource IDs default to 0 when missing, and getStringArray throws
                // Resources.NotFoundException for an ID that does not exist, so callers must
                // supply all four.
                int filesResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String saveFilename = intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME");

                // A save follows only when the flag is true and the filename is not empty. A null
                // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(saveFilename)
                        && intent.getBooleanExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                if (cancelled) {
                    setStatus(LoadStatus.CANCELLED_EXPANDING);
                    broadcastError(null, nontranslatedPlaylist.getId());
                    return;
                }


                else if (nontranslatedPlaylist != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        // The builder is stored in the field so that CANCEL and onDestroy can call
                        // cancel on it while it builds.
                        expander = new PlaylistBuilder(nontranslatedPlaylist.getId(), nontranslatedPlaylist.getTitle());

                        if (expander != null) {

                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypeStrings = resources.getStringArray(trackTypesResId);

                            // Only the title, URL, image URL and artist are carried over from the
                            // original playlist; the entries come from the four resource arrays,
                            // passed together.
                            playlist =  expander.setTitle(nontranslatedPlaylist.getTitle()).setUrl(nontranslatedPlaylist.getUrl()).setImageUrl(nontranslatedPlaylist.getImageUrl()).setArtist(nontranslatedPlaylist.getArtist()).setEntries(files, titles, descriptions, trackTypeStrings).build();
                        }
                    }
                }

                // If the builder was cancelled during the build, the result is discarded and
                // CANCELLED_EXPANDING is reported.
                if (expander != null && expander.isCancelled()) {
                    setStatus(LoadStatus.CANCELLED_EXPANDING);
                    broadcastError(null, nontranslatedPlaylistId);
                    return;
                }

                // The expanded playlist replaces the current one before the broadcast. An optional
                // save follows, which moves the status on to SAVING and then SAVED or ERROR_SAVING
                // and sends its own broadcast.
                if (playlist != null) {
                    setStatus(LoadStatus.EXPANDED);

                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(broadcastIntent);
                    }

                    if (saveAfterExpanding) {
                        savePlaylist(playlist, saveFilename);
                    }

                } else {
                    setStatus(LoadStatus.ERROR_EXPANDING);
                    broadcastError(null, nontranslatedPlaylistId);
                }


            } else if ("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.action.SAVE".equals(action)) {


                // Saves whatever playlist is current; savePlaylist turns a null playlist into
                // ERROR_SAVING.
                setStatus(LoadStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();

                String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);


            } else if ("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for every start request, before super queues the intent. This lets
     * CANCEL flag the running work at once instead of waiting behind it; super still queues
     * CANCEL, and it then reaches the empty branch in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // called to cancel all tasks

            final String action = intent.getAction();


            if ("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.action.CANCEL".equals(action)) {

                cancelled = true;

                if (fileTask != null) {
                    fileTask.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
