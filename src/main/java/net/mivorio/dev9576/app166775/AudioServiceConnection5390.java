package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for Podcast5390 and syncs its playlist.
 */
final class AudioServiceConnection5390 implements ServiceConnection {

    final Podcast5390 podcast;

    AudioServiceConnection5390(Podcast5390 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.audioBound = true;
        
        // Hides the progress indicator as soon as the service connects, before any playlist
        // checks.
        podcast.hideRefreshIndicator();
        
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has no playlist, adopt ours
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.reset();
                // The play order is applied after reset() has been called.
                podcast.audioService.setPlayOrder(podcast.getPlayOrder());
            } else if (podcast.playlist.isSameAs(servicePlaylist)) {
                // Same playlist, use the service's instance
                podcast.playlist = servicePlaylist;
                podcast.audioService.reset();
                podcast.audioService.setPlayOrder(podcast.getPlayOrder());
                
                podcast.getPlayOrder();
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                // The adapter must show the service's instance so list updates follow the shared
                // playlist.
                if (adapter != null) {
                    // Update adapter playlist
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            
            podcast.getPlayOrder();
            podcast.startCacheStateTask();
            
            // The list and menus update only when needsSync is set.
            if (podcast.needsSync) {
                podcast.refreshList(podcast.getListView());
                podcast.invalidateOptionsMenu();
            }
        }
        
        // Runs even without a playlist or service, so the menu always reflects the new binding.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the bound flag changes; audioService keeps its last reference.
        podcast.audioBound = false;
    }
}
