/*
 * Turns audio-service broadcasts into updates of the episode screen: play and pause buttons,
 * status text, seek bar, time label and blink timer. A state change is applied only when it
 * concerns the shown track, meaning player type 2, the playlist's current index equal to the
 * screen's trackIndex and a matching current item. Any other state change puts the screen back to
 * its idle look. Position changes are also stored in the cache service so the position can be
 * restored later.
 */
package net.mivorio.dev9576.app166775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver for audio service broadcasts. */
public class Podcast5390_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen whose state is read and updated; onStart creates and registers this receiver and
	 * onStop unregisters it.
	 */
	final Podcast5390_Episode episode;
	
	public Podcast5390_Episode$AudioServiceReceiver(Podcast5390_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("net.mivorio.dev9576.app166775.broadcast.STATE_CHANGED".equals(action)) {
			final String stateExtra = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.STATE");
			final int type = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.PLAYER_TYPE", 0);
			final AudioItem item = intent
					.getParcelableExtra("net.mivorio.dev9576.app166775.extra.CURRENT_ITEM");
			// All four checks must hold; a broadcast from another player type, or for a track the
			// screen no longer shows, falls to the else branch that resets the controls.
			if (type == 2 && episode.playlist != null && item != null
					&& episode.playlist.getCurrentIndex() == episode.trackIndex
					&& item.isSameAs(episode.playlist.getCurrentItem())) {
				final PlaybackState state = PlaybackState.valueOf(stateExtra);
				episode.updateControls(state == PlaybackState.Playing);
				if (state == PlaybackState.Playing) {
					// syncProgress posts the progress updater 1000 ms later while the service
					// plays, and stopTimer shows the time text again in case blinking hid it.
					episode.syncProgress();
					episode.stopTimer();
					// resolveState prefers the state stored in the cache service, so PLAYING
					// appears only when the cache reports NONE or no cache service is bound.
					episode.setStatus(episode.resolveState(episode.getCurrentUri(),
							CacheState.PLAYING));
				} else if (state == PlaybackState.Paused) {
					// The blink timer runs only in the paused state.
					episode.startTimer();
					episode.setStatus(CacheState.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopTimer();
					episode.setStatus(episode.resolveState(episode.getCurrentUri(),
							CacheState.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					episode.stopTimer();
					if (episode.playlist != null) {
						final AudioItem shownItem = episode.playlist.getItem(episode.trackIndex);
						// Buffering is shown only for a remote item that is not yet cached, or
						// when no cache service is bound to tell.
						if (shownItem != null && shownItem.isRemote()
								&& (episode.cacheService == null || !episode.cacheService
								.isCached(shownItem.getUrl())))
							episode.setStatusText(episode.getString(R.string.buffering));
					}
				}
				if (PlaybackState.valueOf(stateExtra) == PlaybackState.Playing)
					episode.updateGotoItem();
			} else {
				episode.resetProgress();
				episode.updateControls(false);
				episode.stopTimer();
			}
		} else if ("net.mivorio.dev9576.app166775.broadcast.POSITION_CHANGED".equals(action)) {
			final String fileUri = intent.getStringExtra("net.mivorio.dev9576.app166775.extra.FILE");
			// isCurrentUri rejects null and empty values, so a broadcast without FILE is ignored.
			if (episode.isCurrentUri(fileUri)) {
				int seekPos = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// getSeekBar stores the view in seekBar, so the field is non-null here; the
					// position is in milliseconds, the same unit as the bar.
					episode.seekBar.setProgress(seekPos);
					episode.setCurrentTime(TimeFormat.formatMillis(seekPos));
				}
				if (episode.cacheService != null)
					episode.cacheService.setProgress(fileUri, seekPos);
			}
		} else if ("net.mivorio.dev9576.app166775.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// ignored
		} else if ("net.mivorio.dev9576.app166775.broadcast.TRACK_CHANGED".equals(action)) {
			final int newIndex = intent.getIntExtra("net.mivorio.dev9576.app166775.extra.TRACK_INDEX", -1);
			// Only a different index redraws the screen, so the track already shown is not
			// rebuilt.
			if (newIndex != episode.trackIndex)
				episode.showTrack(newIndex);
		} else if ("net.mivorio.dev9576.app166775.broadcast.ERROR".equals(action)) {
			// An error is shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
		}
	}
}
