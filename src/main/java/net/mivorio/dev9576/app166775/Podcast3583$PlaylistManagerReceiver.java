/*
 * Applies the results of the playlist manager service to the activity. After a load or an
 * expansion it takes the manager's current playlist, keeps the activity's play order while setting
 * repeat to OFF, hands the list to the audio service, redraws the list and rebuilds the options
 * menu. A load that finds nothing starts an expansion, whose own broadcast then comes back here,
 * and expansion results or expansion errors hide the refresh progress.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3583$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3583 activity;

    public Podcast3583$PlaylistManagerReceiver(Podcast3583 host) {
        super();
        this.activity = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because it compares the service's
            // list with the old one. The service is re-pointed and reset only if it had no list or
            // was holding this screen's list.
            boolean needToHookServiceAgain = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode newRepeatMode = RepeatMode.OFF;
            // Read before the swap, so the new list takes the old list's order, or else the
            // service's, or else SEQUENTIAL.
            PlayOrder savedOrder = activity.getPlayOrder();
            Playlist newPlaylist = Podcast3583_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(newRepeatMode);
                activity.playlist.setPlayOrder(savedOrder);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the load path saves here; the expand path asks the manager to save after
                // expanding through the SAVE_AFTER_EXPANDING extra that expandPlaylist sets.
                activity.savePlaylist();

                if (needToHookServiceAgain) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }

                activity.invalidateOptionsMenu();
            }
        } else if ("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean needToHookServiceAgain = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode newRepeatMode = RepeatMode.OFF;
            PlayOrder savedOrder = activity.getPlayOrder();
            Playlist newPlaylist = Podcast3583_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(newRepeatMode);
                activity.playlist.setPlayOrder(savedOrder);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());

                if (needToHookServiceAgain) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }

                activity.invalidateOptionsMenu();
            }

            // Runs even when no playlist came back, so the spinner is turned off after every
            // expansion broadcast.
            activity.hideProgress();
        } else if ("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            ;
        } else if ("net.mivorio.dev9576.app166775.Podcast3583.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException when the name is not a LoadStatus
                // constant.
                LoadStatus status = LoadStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
