package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of Podcast3626 to the AudioService.
 */
final class PodcastServiceConnection implements ServiceConnection {
	final Podcast3626 podcast;

	/**
	 * Constructs the callback.
	 * @param podcast Instance of Podcast3626 that owns the callback.
	 */
	PodcastServiceConnection(Podcast3626 podcast) {
		this.podcast = podcast;
	}
	
	/**
	 * Invoked when the AudioService is connected.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Assumes the binder is a ServiceBinder; any other binder throws ClassCastException.
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.audioServiceBound = true;
		
        if (podcast.playlist != null &&	podcast.audioService != null) {
        	Playlist serviceList = podcast.audioService.getPlaylist();
        	// First, check if there is an active playlist.
        	if(serviceList != null && serviceList.size() != 0) {
        		// Check if the audio service and main app are working with the same playlist.
        		if (podcast.playlist.isSameAs(serviceList)) {
        			// Take the service's instance so both sides share one playlist; an active
        			// playlist that doesn't match is left as it is.
        			podcast.playlist = serviceList;
        			podcast.audioService.reset();
        			podcast.audioService.setCacheEnabled(Podcast3626.downloadEnabled);
	                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
	                if (adapter != null) {
	                	// Make sure the adapter knows the items changed.
	                	adapter.setPlaylist(serviceList);
	                }
        		}
        	} else {
        		// There is no active playlist, use the user's last playlist.
				podcast.audioService.setPlaylist(podcast.playlist);
    			podcast.audioService.reset();
    			podcast.audioService.setCacheEnabled(Podcast3626.downloadEnabled);
        	}
			// Runs after either branch, so cache indicators follow the playlist now in use.
			podcast.refreshState();
			// Check if the last state was to jump to the current position.
			if(podcast.needsScrollToCurrent) {
				// Do scroll-to-current operation.
				podcast.getListView().setSelection(podcast.playlist.getCurrentIndex());
				// Play current position.
				podcast.playTrack(podcast.playlist.getCurrentIndex());
			}
        }
	    // Runs even without a local playlist, so the menu reflects the newly bound service.
	    podcast.invalidateOptionsMenu();
	}

	/**
	 * Invoked when the AudioService is disconnected.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still holds its last reference.
		podcast.audioServiceBound = false;
	}

}
