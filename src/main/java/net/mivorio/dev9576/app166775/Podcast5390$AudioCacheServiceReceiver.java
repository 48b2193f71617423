/*
 * Turns broadcasts from the audio cache service into updates on the owning Podcast5390 activity.
 * Status changes and a load of the named cache file redraw the list; the load also starts the
 * cache state task first. A finished download, or an item that was already cached, can start
 * playback of that item, but only when the item is in the activity's playlist and the broadcast
 * asked for autoplay. Deletion of an item in the current playlist and any non-empty error message
 * show a long toast. Every branch reads or writes the activity's package-private fields directly,
 * and the activity registers this receiver in onStart and unregisters it in onStop.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast5390$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, audio service, adapter and helper methods every branch of onReceive
     * works on.
     */
    final Podcast5390 activity;

    public Podcast5390$AudioCacheServiceReceiver(final Podcast5390 activity)
    {
        this.activity = activity;
    }

    // Called when the BroadcastReceiver is receiving an Intent broadcast.
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Each action is tested with equals on a constant string, so an intent with a null action
        // matches no branch and is ignored.
        final String action = intent.getAction();

        if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // Refresh the list to show the new download status
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // The adapter is null until refreshList has built the first PlaylistAdapter, so an
            // early status broadcast is dropped.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DOWNLOADED".equals(action))
        {
            final String fromUri = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
            // A missing or empty source URL ends handling here, since it cannot be matched against
            // the playlist.
            if (fromUri != null && fromUri.length() > 0)
            {
                int itemIndex = -1;

                // While the playlist is still loading it is null, so the index stays -1 and
                // nothing is played.
                if (activity.playlist != null)
                    itemIndex = activity.playlist.indexOf(fromUri);

                // Playback needs both a match in the playlist and the autoplay flag, which
                // defaults to false when the extra is absent.
                if (itemIndex != -1 && intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false))
                {
                    // When the service is already bound it is pointed at this playlist before the
                    // play intent arrives, so the track index refers to it; for example, a URL at
                    // playlist index 3 is sent as TRACK_INDEX 3.
                    if (activity.audioService != null)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                        activity.audioService.setActive(true);
                    }

                    final Intent play = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, activity, AudioService.class);
                    play.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", itemIndex);
                    play.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
                    // The play intent is started even when no service is bound; bindAudioService
                    // then binds, and it does nothing if a bind is done or under way.
                    activity.startService(play);
                    activity.bindAudioService();
                }
            }
        }
        else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            // A download request for an item that is already cached gets the same handling as a
            // finished download, including autoplay.
            final String fromUri = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0)
            {
                int itemIndex = -1;

                if (activity.playlist != null)
                    itemIndex = activity.playlist.indexOf(fromUri);

                if (itemIndex != -1 && intent.getBooleanExtra("net.mivorio.dev9576.app166775.extra.AUTOPLAY", false))
                {
                    if (activity.audioService != null)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                        activity.audioService.setActive(true);
                    }

                    final Intent play = new Intent("net.mivorio.dev9576.app166775.audio.action.PLAY", null, activity, AudioService.class);
                    play.putExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", itemIndex);
                    play.putExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 2);
                    activity.startService(play);
                    activity.bindAudioService();
                }
            }
        }
        else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.DELETED".equals(action))
        {
            // The FROM_URI extra carries the item's URL; it is looked up in the playlist the same
            // way as in the download branches.
            final String fileName = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0)
            {
                if (activity.playlist != null)
                {
                    // The toast appears only when the deleted item belongs to the playlist on
                    // screen; deletions of other items are ignored.
                    if (activity.playlist.indexOf(fileName) != -1)
                    {
                        // Current playlist has downloaded file
                        Toast.makeText(activity, net.mivorio.dev9576.app166775.R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.LOADED".equals(action))
        {
            final String filename = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILENAME");
            // Only a load of the cache file with this exact name is acted on; a null or different
            // filename is ignored.
            if (filename != null && filename.equals("Podcast5390_cache.dat"))
            {
                // The cache state task is started before the list is redrawn.
                activity.startCacheStateTask();

                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
        else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.CANCELLED".equals(action))
        {
        }
        else if ("net.mivorio.dev9576.app166775.AudioCache.broadcast.ERROR".equals(action))
        {
            // An empty or missing message shows no toast.
            final String errorMessage = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0)
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
