/*
 * Runs in the background over the Podcast3626 playlist and brings each item's cache entry in line
 * with storage, connectivity and the audio service's playback. Without an audio service it only
 * clears downloaded flags. With one it also stops PLAYING or STREAMING entries that are not the
 * current item, starts downloads for QUEUED remote items when online, and marks the current item
 * STREAMING, PLAYING or PAUSED. doInBackground returns whether any flag or state was written, and
 * onPostExecute then has the list adapter redraw. The worker thread reads podcast.playlist,
 * cacheService and audioService directly, so a bound cache service is needed for any work to
 * happen.
 */
package net.mivorio.dev9576.app166775;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * CacheRefreshTask3626 - syncs the cache states of the playlist items
 * with the current playback and refreshes the list when something changed.
 */
final class CacheRefreshTask3626 extends AsyncTask<Object, Boolean, Object> {

    /**
     * Read on the worker thread each time a field is needed; the task keeps no copies of the
     * playlist or services.
     */
    final Podcast3626 podcast;

    public CacheRefreshTask3626(Podcast3626 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Set by each setDownloaded or setState call below; decides whether onPostExecute redraws
        // the list.
        boolean updated = false;
        
        // With no playlist or no bound cache service, nothing is checked and the result is false.
        if (podcast.playlist != null && podcast.cacheService != null) {
            // Both checks run once per execution, so a storage or network change during the loop
            // is seen only on the next run.
            boolean isStorageReady = ConnectivityChecker.isExternalStorageAvailable();
            boolean isOnline = ConnectivityChecker.isConnected();
            
            if (podcast.audioService != null) {
                // When the service holds a different playlist, every PLAYING or STREAMING entry is
                // stopped and no item is marked as playing, whatever isSameAs returns for
                // AudioItem.empty().
                boolean playlistMatches = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
                AudioItem currentItem = playlistMatches ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = podcast.playlist.size();
                
                // count is taken once before the loop, and isCancelled is checked before each
                // item, so cancel(true) ends the sweep between items.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = podcast.playlist.getItem(i);
                    
                    if (item != null) {
                        // The item's URL is the key for every cache service call below.
                        String fileName = item.getUrl();
                        boolean isCurrent = item.isSameAs(currentItem);
                        
                        if (podcast.cacheService.hasItem(fileName)) {
                            CacheItem cacheItem = podcast.cacheService.getItem(fileName);

                            // Reset the downloaded flag unless storage is ready and the file exists
                            if (cacheItem.isDownloaded()) {
                                boolean resetDownloaded = true;
                                if (isStorageReady && podcast.isDownloaded(fileName)) {
                                    resetDownloaded = false;
                                }
                                if (resetDownloaded) {
                                    podcast.cacheService.setDownloaded(fileName, false);
                                    updated = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            
                            // Offline, or when the entry is not QUEUED, a PLAYING or STREAMING
                            // entry is stopped unless it is the current item. Online a QUEUED
                            // entry starts a download instead.
                            if (!isOnline || state != CacheState.QUEUED) {
                                if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    if (!playlistMatches || !isCurrent) {
                                        podcast.cacheService.setState(fileName, CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            } else {
                                SourceType media = item.getTrackType();
                                // Only remote items whose media is not on the device get a
                                // download. This branch never sets updated.
                                if (item.isRemote() && !media.isLocal()) {
                                    podcast.cacheService.download(item.getUrl(), false, false);
                                }
                            }
                        }
                        
                        // Runs even for items with no cache entry. While the service is playing or
                        // paused, the current item's state is written on every run, so updated is
                        // true and the list redraws each time.
                        if (playlistMatches && isCurrent) {
                            if (podcast.audioService.isPlaying()) {
                                // Streaming is tested inside the playing case, so a streamed item
                                // shows STREAMING rather than PLAYING.
                                if (podcast.audioService.isStreaming()) {
                                    podcast.cacheService.setState(fileName, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    podcast.cacheService.setState(fileName, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.cacheService.setState(fileName, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only downloaded flags are checked; PLAYING, STREAMING
                // and QUEUED states are left as they are.
                int count = podcast.playlist.size();
                
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = podcast.playlist.getItem(i);
                    
                    if (item != null) {
                        String fileName = item.getUrl();
                        
                        if (podcast.cacheService.hasItem(fileName)) {
                            CacheItem cacheItem = podcast.cacheService.getItem(fileName);

                            // Reset the downloaded flag unless storage is ready and the file exists
                            if (cacheItem.isDownloaded()) {
                                boolean resetDownloaded = true;
                                if (isStorageReady && podcast.isDownloaded(fileName)) {
                                    resetDownloaded = false;
                                }
                                if (resetDownloaded) {
                                    podcast.cacheService.setDownloaded(fileName, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Boxed to fit the Object result type; onPostExecute casts it back to Boolean.
        return new Boolean(updated);
    }

    /**
     * Cancelling skips the redraw; flags and states already written to the cache service stay
     * written.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        
        // Redraws only when something changed and the task was not cancelled; the adapter may
        // still be null.
        if (!isCancelled() && updated) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
