/*
 * Connects the episode page to the audio service: on connect it stores the service, syncs progress
 * and reconciles the page's playlist with the service's, and on disconnect it clears both fields.
 * With a page playlist, the service takes it over when it has none or is idle on a different one.
 * Without one, the page adopts the service's playlist when it belongs to this page's class.
 */
package net.mivorio.dev9576.app166775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioConnection5390 implements ServiceConnection{
    final net.mivorio.dev9576.app166775.Podcast5390_Episode episode;


    EpisodeAudioConnection5390(net.mivorio.dev9576.app166775.Podcast5390_Episode episode) {
        this.episode = episode;
    }
    public void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            episode.audioBound = true;
            episode.syncProgress();

            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                // A missing or empty service playlist is replaced by the page's and the service is
                // reset.
                if (playlist == null || playlist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.reset();
                } else {
                    // For a matching playlist the page switches to the service's instance, so both
                    // refer to one playlist object and its state.
                    if (episode.playlist.isSameAs(playlist)) {
                        episode.playlist = playlist;
                    } else if (playlist.getState() != PlaybackState.Preparing &&
                            playlist.getState() != PlaybackState.Playing &&
                            playlist.getState() != PlaybackState.Paused)
                    {
                        // A different playlist that is preparing, playing or paused is left in
                        // place, so opening this page does not replace what the service is busy
                        // with.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.reset();
                    }
                }
                episode.invalidateOptionsMenu();

                // The timer starts only when the shown track is the playlist's current index, the
                // service is paused, and that item matches the service's current item.
                if (episode.audioService != null &&
                        episode.playlist.getCurrentIndex() == episode.trackIndex &&
                        episode.audioService.state == PlaybackState.Paused) {

                    AudioItem audioItem = episode.playlist.getCurrentItem();
                    if (audioItem != null && audioItem.isSameAs(episode.audioService.getCurrentItem())) {
                        episode.startTimer();
                    }
                }
            } else {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null &&
                        playlist.size() > 0 &&
                        episode.audioService.getPlayerType() == 2) {

                    String contextClass = episode.getClass().getName();
                    // The playlist belongs here when its activity class name equals this class's
                    // name or this class's name contains its folder; the page then shows the
                    // playlist's current track.
                    if (contextClass.equals(playlist.getActivityClassName()) ||
                            contextClass.contains(playlist.getFolder())) {
                        episode.playlist = playlist;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }
    public void onServiceDisconnected(ComponentName name) {
        episode.audioBound = false;
        episode.audioService = null;
    }
}
