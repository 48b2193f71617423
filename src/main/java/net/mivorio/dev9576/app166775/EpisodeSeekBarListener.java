package net.mivorio.dev9576.app166775;

import android.widget.SeekBar;

/**
 * Allows the user to drag the play indicator to change position.
 */
final class EpisodeSeekBarListener 
		implements SeekBar.OnSeekBarChangeListener 
{

	final Podcast3583_Episode episode;

	/**
	 * Constructs the listener.
	 * @param episode Instance of Episode that owns the listener.
	 */
	EpisodeSeekBarListener(Podcast3583_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act, and only once the audio service is bound; programmatic setProgress
		// calls are ignored.
		if (fromUser && episode.audioService != null) {
    		// Tell the audio service to jump to the newly set position.
    		boolean isCurrentPlaylist = false;
    		if (episode.playlist != null)
    			isCurrentPlaylist = episode.playlist.isSameAs(episode.audioService.getPlaylist());
    		boolean isCurrentTrack = false;
    		if (isCurrentPlaylist && episode.audioService.getCurrentIndex() == episode.trackIndex)
				isCurrentTrack = true;
    		// The service seeks only when it is on this episode's track in the same playlist; the
    		// time text and the cached progress update regardless.
    		if (isCurrentTrack)
    			episode.audioService.seekTo(progress);
    		// Update the display time indicator.
    		episode.setCurrentTime(TimeFormat.formatMillis(progress));
        	// Remember the new position in the cache.
        	if (episode.audioCache != null)
        		episode.audioCache.setProgress(episode.getCurrentFileUrl(), progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

}
