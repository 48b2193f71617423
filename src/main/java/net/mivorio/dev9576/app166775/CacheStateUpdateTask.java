package net.mivorio.dev9576.app166775;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist. It syncs cache states with the audio service and deletes
 * completed downloads that may not be kept. Returns whether anything changed.
 */
final class CacheStateUpdateTask extends AsyncTask {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;

    public CacheStateUpdateTask(net.mivorio.dev9576.app166775.Podcast5390 podcast) {
        this.podcast = podcast;
    }
    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or cache service there is nothing to sync, and false is returned.
        if (podcast.playlist != null && podcast.cacheService != null) {

            // Connectivity is read once, so every item in this pass uses the same answer.
            final boolean unmeteredAllowed = ConnectivityChecker.isUnmetered();
            final boolean isOnline = ConnectivityChecker.isOnline();
            if (podcast.audioService != null) {
                final boolean playlistIsPlaying = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
                // When another playlist is playing, AudioItem.empty() is used so that no item here
                // matches as current.
                AudioItem playItem = (playlistIsPlaying) ? podcast.audioService.getCurrentItem() : AudioItem.empty();

                int itemCount = podcast.playlist.getItemCount();
                // isCancelled is checked on every iteration, so cancel(true) stops the loop
                // between items.
                for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getId();
                        final boolean isCurrentItem = item.isSameAs(playItem);

                        if (podcast.cacheService.contains(itemId)) {
                            CacheItem cacheItem = podcast.cacheService.getItem(itemId);
                            if (cacheItem.isComplete()) {
                                // A finished download is kept only when unmetered is allowed and
                                // access$3100 returns true for the item. Otherwise it is deleted.
                                final boolean mustDelete = !(unmeteredAllowed && Podcast5390.access$3100(podcast, itemId));
                                if (mustDelete) {
                                    podcast.cacheService.delete(itemId, false);
                                    changed = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued items start downloading only while online, only if
                            // downloadable, and never for local sources.
                            if (isOnline && cacheState == CacheState.QUEUED) {
                                // Download
                                if (item.isDownloadable()) {
                                    if (!item.getSource().isLocal()) {
                                        podcast.cacheService.download(item.getId(), false, false);
                                    }
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // Handle audio service mismatch
                                if (!playlistIsPlaying || !isCurrentItem) {
                                    // A PLAYING or STREAMING mark is stale when this item is not
                                    // the audio service's current item, so it is reset to STOPPED.
                                    podcast.cacheService.setState(itemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current item mirrors the service: streaming, playing or paused. A
                        // stopped service leaves its state untouched. changed is set even if the
                        // state was already the same, so the list refreshes on every pass while
                        // this item plays.
                        if (playlistIsPlaying && isCurrentItem) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.cacheService.setState(itemId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    podcast.cacheService.setState(itemId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.cacheService.setState(itemId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only remove cached files that may not be kept
                int itemCount = podcast.playlist.getItemCount();
                // With no audio service there is no play state to check, so only the delete rule
                // above applies.
                for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getId();
                        if (podcast.cacheService.contains(itemId)) {
                            if (podcast.cacheService.getItem(itemId).isComplete()) {

                                final boolean mustDelete = !(unmeteredAllowed && Podcast5390.access$3100(podcast, itemId));
                                if (mustDelete) {
                                    podcast.cacheService.delete(itemId, false);
                                    changed = true;
                                }

                            }
                        }
                    }
                }
            }
        }
        // Boxed because this raw AsyncTask returns Object. onPostExecute casts it back.
        return new Boolean(changed);
    }
}
