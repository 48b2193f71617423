/*
 * Reacts to the playlist manager service's results for the podcast list activity. A loaded or
 * expanded playlist is taken from the manager's static current playlist, given repeat off and the
 * activity's play order, pushed to the audio service and shown in the list. If the service had no
 * playlist or was already on this one, it is switched to the new object and reset. A failed load
 * starts an expansion, and a finished or failed expansion hides the refresh spinner.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3626$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast3626 activity;
	public Podcast3626$PlaylistManagerReceiver(Podcast3626 activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String broadcast = intent.getAction();
		if ("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(broadcast)) {

			// wasCurrentPlaylist must be worked out before activity.playlist is replaced, because
			// afterwards the check would compare against the new object. A service with no
			// playlist at all also counts as current.
			boolean wasCurrentPlaylist = false;
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
				wasCurrentPlaylist = true;
			}
			RepeatMode mode = RepeatMode.OFF;
			// getPlayOrder still reads the old playlist here, so the user's shuffle choice carries
			// over to the new playlist.
			PlayOrder order = activity.getPlayOrder();
			Playlist myPlaylist = Podcast3626_PlaylistManager.getCurrentPlaylist();
			if (myPlaylist != null) {
				activity.playlist = myPlaylist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				// Only the load path saves from here; expandPlaylist sends SAVE_AFTER_EXPANDING
				// with its intent.
				activity.savePlaylist();
				if (wasCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.invalidateOptionsMenu();
			}
		} else if ("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(broadcast)) {
			// With no stored playlist, one is expanded from the track resources, which also shows
			// the refresh spinner.
			activity.expandPlaylist();
		} else if ("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(broadcast)) {
			boolean wasCurrentPlaylist = false;
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
				wasCurrentPlaylist = true;
			}
			RepeatMode mode = RepeatMode.OFF;
			PlayOrder order = activity.getPlayOrder();
			Playlist myPlaylist = Podcast3626_PlaylistManager.getCurrentPlaylist();
			if (myPlaylist != null) {
				activity.playlist = myPlaylist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				if (wasCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.invalidateOptionsMenu();
			}
			activity.hideProgress();
		} else if ("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(broadcast)) {
		} else if ("net.mivorio.dev9576.app166775.Podcast3626.PlaylistManager.broadcast.ERROR".equals(broadcast)) {
			String statusMsg = intent.getStringExtra("net.mivorio.dev9576.app166775.PlaylistManager.extra.STATUS");
			if (statusMsg != null) {
				// valueOf throws IllegalArgumentException for a string that is not a LoadStatus
				// name. Only ERROR_EXPANDING has an effect: it hides the spinner that
				// expandPlaylist showed.
				LoadStatus status = LoadStatus.valueOf(statusMsg);
				switch (status) {
				case ERROR_EXPANDING :
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
