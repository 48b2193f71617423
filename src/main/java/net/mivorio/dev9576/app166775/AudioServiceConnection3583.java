package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of Podcast3583 to the AudioService.
 */
final class AudioServiceConnection3583 implements ServiceConnection 
{
	final Podcast3583 podcast;

	/**
	 * Constructs the callback.
	 * @param podcast Instance of Podcast3583 that owns the callback.
	 */
	AudioServiceConnection3583(Podcast3583 podcast) {
		this.podcast = podcast;
	}
	
	/**
	 * Invoked when the AudioService is connected.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Assumes the binder is a ServiceBinder; any other binder throws ClassCastException.
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.serviceBound = true;
		
        if (podcast.playlist != null &&	podcast.audioService != null) {
        	Playlist serviceList = podcast.audioService.getPlaylist();
        	// First, check if there is an active playlist. If not, use the last playlist.
        	if(serviceList != null && serviceList.size() != 0) {
        		// Check if the audio service and main app are working with the same playlist.
        		if (podcast.playlist.isSameAs(serviceList)) {
        			// Adopt the service's instance so both sides share one playlist; an active
        			// playlist that doesn't match is left untouched.
        			podcast.playlist = serviceList;
        			podcast.audioService.reset();
        			podcast.audioService.setCacheEnabled(Podcast3583.autoFetchEnabled);
	                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
	                if (adapter != null) {
	                	// Make sure the adapter knows the items changed.
	                	adapter.setPlaylist(serviceList);
	                }
        		}
        	} else {
        		// Empty playlist, set the last one in its place.
				podcast.audioService.setPlaylist(podcast.playlist);
    			podcast.audioService.reset();
    			podcast.audioService.setCacheEnabled(Podcast3583.autoFetchEnabled);
        	}
			// Runs after either branch, so cache indicators follow the playlist now in use.
			podcast.startCacheLoadTask();
			// Check if the last state was to jump to the current position.
			if(podcast.pendingPlayback) {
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
	public void onServiceDisconnected(ComponentName arg0) {
		// Only the flag is cleared; audioService keeps its last reference.
		podcast.serviceBound = false;
	}

}
