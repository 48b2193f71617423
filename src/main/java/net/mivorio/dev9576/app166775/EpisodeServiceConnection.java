package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of the episode screen to the audio service.
 */
final class EpisodeServiceConnection 
		implements ServiceConnection 
{

	final Podcast3583_Episode episode;

	/**
	 * Constructs the callback.
	 * @param episode Instance of Episode that owns the callback.
	 */
	EpisodeServiceConnection(Podcast3583_Episode episode) {
		this.episode = episode;
	}

	// Runs on the UI thread.
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		// A null service leaves audioBound unchanged and skips all updates.
		if (episode.audioService != null) {
			episode.audioBound = true;
			episode.updateSeekBar();
			if (episode.playlist != null) {
				Playlist serviceList = episode.audioService.getPlaylist();
				if (serviceList != null && serviceList.size() != 0) {
					if (episode.playlist.isSameAs(serviceList)) {
						episode.playlist = serviceList;						
					} else {
						// A different playlist replaces the service's only when the service is not
						// preparing, playing or paused, so active playback is not interrupted.
						PlaybackState audioState = serviceList.getState();
						if (audioState != PlaybackState.Preparing
								&& audioState != PlaybackState.Playing
								&& audioState != PlaybackState.Paused) {
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.reset();
						}
					}
				} else {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.reset();
				}
				// The presence of the audio service also needs 
				// to trigger an update to the menu buttons and settings.
				episode.invalidateOptionsMenu();
				if (episode.audioService != null) {
					int trackIndex = episode.playlist.getCurrentIndex();
					// Resume the indicator when the service is paused on this episode's track with
					// the same item.
					if (trackIndex == episode.trackIndex && episode.audioService.state == PlaybackState.Paused) {
						AudioItem current = episode.playlist.getCurrentItem();
						if (current != null) { 
							if (current.isSameAs(episode.audioService.getCurrentItem()))
								episode.startIndicator();
						}
					}
				}
			} else {
				Playlist serviceList = episode.audioService.getPlaylist();
				if (serviceList != null) {
					// Without a local playlist, adopt and show the service's list only in playback
					// mode 2, and only when its recorded activity matches this class by full name
					// or by contained name.
					if (serviceList.size() > 0 && episode.audioService.getPlayerType() == 2) {
						String episodeClassName = episode.getClass().getName();
						if (episodeClassName.equals(serviceList.getActivityClassName()) || episodeClassName.contains(serviceList.getFolder())) {
							episode.playlist = serviceList;
							episode.showTrack(episode.playlist.getCurrentIndex());
						}
					}
				}
			}
		}
	}

	// Runs on the UI thread.
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		episode.audioBound = false;
		// Clearing the reference makes every null check treat the service as gone.
		episode.audioService = null;
	}

}
