/*
 * A background pass runs on an AsyncTask worker: doInBackground checks each playlist item against
 * the podcast's cache and audio services and returns a Boolean. onPostExecute, on the UI thread,
 * uses that Boolean to decide whether the list adapter must redraw. The playlist and both service
 * fields belong to the podcast and are read from the worker thread.
 */
package net.mivorio.dev9576.app166775;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist. It syncs cache states with the audio service and clears the
 * downloaded mark of completed downloads whose file is gone. Returns whether anything changed.
 */
final class CacheStateUpdateTask extends AsyncTask {
    final net.mivorio.dev9576.app166775.Podcast5390 podcast;

    public CacheStateUpdateTask(net.mivorio.dev9576.app166775.Podcast5390 podcast) {
        this.podcast = podcast;
    }
    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns a non-null Boolean, so unboxing changed here does not
        // fail.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed) {
            // No redraw happens while the activity has no list adapter yet.
            BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service nothing is checked and false is returned.
        if (podcast.playlist != null && podcast.audioCacheService != null) {

            // Storage and network are sampled once before the loop, so every item in one pass is
            // judged against the same snapshot.
            final boolean storageReady = ConnectivityChecker.isExternalStorageAvailable();
            final boolean isOnline = ConnectivityChecker.isConnected();
            if (podcast.audioService != null) {
                final boolean playlistIsPlaying = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
                // When this playlist is not the one the service plays, the service's current item
                // is ignored and AudioItem.empty() is compared instead.
                AudioItem playItem = (playlistIsPlaying) ? podcast.audioService.getCurrentItem() : AudioItem.empty();

                int itemCount = podcast.playlist.size();
                // isCancelled is checked on every step, so a cancelled task stops early and keeps
                // the changes it already made.
                for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUrl();
                        final boolean isCurrentItem = item.isSameAs(playItem);

                        // Items the cache service does not know skip these cache checks but can
                        // still get a play state in the block below.
                        if (podcast.audioCacheService.hasItem(itemId)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(itemId);
                            if (cacheItem.isDownloaded()) {
                                // A finished download stays marked only while storage is available
                                // and its file exists.
                                final boolean mustDelete = !(storageReady && podcast.isCachedFileAvailable(itemId));
                                if (mustDelete) {
                                    podcast.audioCacheService.setDownloaded(itemId, false);
                                    changed = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED item starts downloading only when online, remote and not of
                            // a local track type; starting a download does not set changed.
                            if (isOnline && cacheState == CacheState.QUEUED) {
                                // Download
                                if (item.isRemote()) {
                                    if (!item.getTrackType().isLocal()) {
                                        podcast.audioCacheService.download(item.getUrl(), false, false);
                                    }
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // Handle audio service mismatch
                                if (!playlistIsPlaying || !isCurrentItem) {
                                    podcast.audioCacheService.setState(itemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current item's mark follows the live service: playing and streaming
                        // gives STREAMING, playing alone PLAYING, paused PAUSED, otherwise
                        // nothing. changed is set on each write even if the state was already that
                        // value, so a playing item redraws the list on every pass.
                        if (playlistIsPlaying && isCurrentItem) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setState(itemId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    podcast.audioCacheService.setState(itemId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setState(itemId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only unmark cached files that are gone
                int itemCount = podcast.playlist.size();
                // With no audio service there is no play state to check, so only the unmark rule
                // above applies.
                for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUrl();
                        if (podcast.audioCacheService.hasItem(itemId)) {
                            if (podcast.audioCacheService.getItem(itemId).isDownloaded()) {

                                final boolean mustDelete = !(storageReady && podcast.isCachedFileAvailable(itemId));
                                if (mustDelete) {
                                    podcast.audioCacheService.setDownloaded(itemId, false);
                                    changed = true;
                                }

                            }
                        }
                    }
                }
            }
        }
        // The result is boxed for onPostExecute.
        return new Boolean(changed);
    }
}
