/*
 * Handles the audio service binding for a Podcast3626_Episode screen and decides which playlist
 * both sides use. With its own playlist, the episode installs it in the service when the service
 * has none or an empty one, and adopts the service's instance when they match. It replaces the
 * service's playlist only when that one is not Preparing, Playing or Paused. Without its own
 * playlist, it takes the service's playlist when the player type is 2 and the playlist names this
 * class or a folder contained in the class name, then changes to that playlist's current track.
 * Disconnect clears the flag and the reference.
 */
package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection3626 implements ServiceConnection {
        final Podcast3626_Episode episode;

        EpisodeServiceConnection3626(Podcast3626_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            episode.audioService = (AudioService) binder.getService();
            
            // serviceBound is set only when the binder yields a service; a null service leaves the
            // flag unchanged.
            if (episode.audioService != null) {
                episode.serviceBound = true;
                episode.updateSeekBar();

                if (episode.playlist != null) {
                    Playlist servicePlaylist = episode.audioService.getPlaylist();
                    
                    // A service with no playlist, or an empty one, takes this episode's playlist.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.reset();
                    } else if (episode.playlist.isSameAs(servicePlaylist)) {
                        // From here on, index reads on episode.playlist go to the service's own
                        // playlist object.
                        episode.playlist = servicePlaylist;
                    } else {
                        // Only a service playlist that is not Preparing, Playing or Paused is
                        // replaced; otherwise the service keeps it and the episode keeps its own.
                        PlaybackState state = servicePlaylist.getState();
                        if (state != PlaybackState.Preparing 
                            && state != PlaybackState.Playing 
                            && state != PlaybackState.Paused) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.reset();
                        }
                    }
                    
                    episode.invalidateOptionsMenu();
                    
                    if (episode.audioService != null) {
                        Playlist playlist = episode.playlist;
                        // The indicator starts only when this playlist's current index is
                        // trackIndex, the service is Paused, and its current item matches.
                        int currentIndex = playlist.getCurrentIndex();
                        
                        // Starts the time blink only when the service is paused on this
                        // very track.
                        if (currentIndex == episode.trackIndex && episode.audioService.state == PlaybackState.Paused) {
                            AudioItem item = playlist.getCurrentItem();
                            if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
                                episode.startIndicator();
                            }
                        }
                    }
                } else {
                    Playlist servicePlaylist = episode.audioService.getPlaylist();
                    
                    if (servicePlaylist != null && servicePlaylist.size() > 0) {
                        int playerType = episode.audioService.getPlayerType();
                        
                        if (playerType == 2) {
                            String className = episode.getClass().getName();
                            
                            if (className.equals(servicePlaylist.getActivityClassName()) 
                                || className.contains(servicePlaylist.getFolder())) {
                                episode.playlist = servicePlaylist;
                                // Passes the adopted playlist's current index, so the screen
                                // follows the track the service is on.
                                Podcast3626_Episode.changeTrack(episode, episode.playlist.getCurrentIndex());
                            }
                        }
                    }
                }
                
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Both are cleared so the runnables and listeners that null-check audioService stop
            // using it.
            episode.serviceBound = false;
            episode.audioService = null;
        }
    }
