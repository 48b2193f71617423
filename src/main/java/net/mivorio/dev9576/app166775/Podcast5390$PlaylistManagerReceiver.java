/*
 * Reacts to the results of the playlist manager service for the activity. A loaded or expanded
 * playlist is read from Podcast5390_PlaylistManager's static current playlist and becomes the
 * activity's playlist, with repeat set to OFF and the current play order. It is then synced with
 * the audio service, shown in the list, and the options menu is rebuilt. A loaded playlist is also
 * saved; a playlist that could not be loaded triggers an expansion, whose result comes back as an
 * expanded broadcast. The refresh indicator is hidden when an expansion ends, whether it succeeded
 * or failed with ERROR_EXPANDING.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast5390$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast5390 activity;

    public Podcast5390$PlaylistManagerReceiver(final Podcast5390 activity)
    {
        this.activity = activity;
    }

    // Called when the BroadcastReceiver is receiving an Intent broadcast.
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();

        if ("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Only hand the new playlist to the service if it has no playlist or the same one
            final boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // updateService, above, is computed before activity.playlist is replaced, so it
            // compares the service's playlist with the old one; repeat is reset to OFF on every
            // load.
            final RepeatMode repeatMode = RepeatMode.OFF;
            // Read while the old playlist is still in place, so the order comes from it if one
            // exists, then from the service, else SEQUENTIAL.
            final PlayOrder playOrder = activity.getPlayOrder();
            // The manager hands over its result through this static, not through the intent's
            // extras.
            final Playlist playlist = Podcast5390_PlaylistManager.getCurrentPlaylist();

            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // The sync may move the new playlist's current index to the service's playing
                // track and copy the service's play order.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // Writes the loaded playlist back through the manager's SAVE action.
                activity.savePlaylistFile();

                // set active playlist in service so play operations aren't directed
                // to the old playlist held in service
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }

                // Rebuilds the options menu so the refresh and go-to-current-track items reflect
                // the new playlist.
                activity.invalidateOptionsMenu();
            }
        }
        else if ("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Without a saved playlist, the tracks are expanded from the resource arrays; the
            // result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Only hand the new playlist to the service if it has no playlist or the same one
            final boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlayOrder playOrder = activity.getPlayOrder();
            final Playlist playlist = Podcast5390_PlaylistManager.getCurrentPlaylist();

            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // set active playlist in service so play operations aren't directed
                // to the old playlist held in service
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }

                activity.invalidateOptionsMenu();
            }

            // Hidden even when the manager had no playlist, so the spinner does not stay up after
            // a failed expansion.
            activity.hideRefreshIndicator();
        }
        else if ("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("net.mivorio.dev9576.app166775.Podcast5390.PlaylistManager.broadcast.ERROR".equals(action))
        {
            final String statusName = intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // valueOf throws IllegalArgumentException for a name that is not a LoadStatus
                // constant.
                final LoadStatus status = LoadStatus.valueOf(statusName);
                switch (status)
                {
                // Only a failed expansion needs handling, because it is the only case in which
                // expandPlaylist showed the refresh indicator.
                case ERROR_EXPANDING:
                    activity.hideRefreshIndicator();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
